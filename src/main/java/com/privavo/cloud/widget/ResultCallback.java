/*
 * Generic callback that receives a result object and a message.
 */
package com.privavo.cloud.widget;

public interface ResultCallback {
    void onResult(Object result, String message);
}
