// Stand-in for the Easemob chat SDK's result callback of login and send (com.easemob.chat.EMCallBack).
package com.easemob.chat;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);
}
