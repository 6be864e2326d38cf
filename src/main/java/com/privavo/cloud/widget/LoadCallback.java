package com.privavo.cloud.widget;

/**
 * Callback for a load that reports success, or failure with a message.
 */
public interface LoadCallback {
    public void onSuccess();
    public void onError(String info);
}
