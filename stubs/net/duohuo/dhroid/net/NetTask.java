// Stand-in for DHroid's net.duohuo.dhroid.net.NetTask: the callbacks of a DhNet request.
// doInBackground runs on the request's thread and may pass a tag to doInUI with transfer();
// doInUI runs on the main thread for every reply, followed by onErray when the reply is no success;
// a request that gets no reply calls onErray alone.
package net.duohuo.dhroid.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class NetTask {
    protected final Context context;
    private Integer transferTag;

    public NetTask(Context context) {
        this.context = context;
    }

    public void doInBackground(Response response) {
    }

    public abstract void doInUI(Response response, Integer transfer);

    public void onErray(Response response) {
        Log.w("NetTask", "request failed: " + response.getMsg());
    }

    /** Called from doInBackground: the tag doInUI receives for this response. */
    public void transfer(Response response, Integer tag) {
        transferTag = tag;
    }

    /** Runs on the request's thread: doInBackground, then doInUI (and onErray) on the main thread. */
    void deliver(final Response response) {
        transferTag = null;
        doInBackground(response);
        final Integer tag = transferTag;
        post(new Runnable() {
            public void run() {
                doInUI(response, tag);
                if (!response.isSuccess()) {
                    onErray(response);
                }
            }
        });
    }

    void fail(final Response response) {
        post(new Runnable() {
            public void run() {
                onErray(response);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
