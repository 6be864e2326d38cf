// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the result handed to
// RequestCallBack.onSuccess (the body text for send, the written File for download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
