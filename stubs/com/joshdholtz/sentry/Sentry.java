// Stand-in for the Sentry-Android client (com.joshdholtz.sentry.Sentry, not served by Maven
// Central): init keeps the server and DSN and the capture listener is kept; no crash report is
// sent anywhere.
package com.joshdholtz.sentry;

import android.content.Context;

import org.json.JSONObject;

public class Sentry {

    public interface SentryEventCaptureListener {
        SentryEventBuilder beforeCapture(SentryEventBuilder builder);
    }

    public static class SentryEventBuilder {

        private final JSONObject extra = new JSONObject();

        public JSONObject getExtra() {
            return extra;
        }
    }

    private static SentryEventCaptureListener captureListener;
    private static String server;
    private static String dsn;

    public static void setCaptureListener(SentryEventCaptureListener listener) {
        captureListener = listener;
    }

    public static void init(Context context, String baseUrl, String dsnValue) {
        server = baseUrl;
        dsn = dsnValue;
    }
}
