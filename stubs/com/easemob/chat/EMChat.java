// Stand-in for the Easemob chat SDK's entry point (com.easemob.chat.EMChat): init(Context) hands
// the SDK the application context that its message broadcasts go out from.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
