// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): no analytics service; events
// only go to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static long sessionContinueMillis = 30000;

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId + " (session continue " + sessionContinueMillis + " ms)");
    }
}
