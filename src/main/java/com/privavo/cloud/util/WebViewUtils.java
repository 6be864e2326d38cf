/*
 * Calls a public no-argument WebView method by name through reflection. A null view does nothing,
 * and lookup, access and invocation failures go to LogUtil.log instead of being thrown.
 */
package com.privavo.cloud.util;

import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;

public class WebViewUtils {
    public static void invokeWebViewMethod(WebView webView, String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException nsme) {
                LogUtil.log("No such method: " + methodName, nsme.getMessage());
            } catch (IllegalAccessException iae) {
                LogUtil.log("Illegal Access: " + methodName, iae.getMessage());
            } catch (InvocationTargetException ite) {
                LogUtil.log("Invocation Target Exception: " + methodName, ite.getMessage());
            }
        }
    }
}
