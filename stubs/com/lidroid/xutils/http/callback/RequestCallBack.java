// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: the callbacks of
// HttpUtils.send/download, all called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Progress of a download: bytes expected (-1 when unknown) and bytes received so far. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
