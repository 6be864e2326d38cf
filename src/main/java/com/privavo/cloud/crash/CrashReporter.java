/*
 * Sets up Sentry crash reporting. init first registers a capture listener that adds device, app
 * and user details to each event's extra data. It then starts Sentry with the server and DSN
 * values that AppUtils.getMetaDataString returns for the keys CRASH_SERVER and CRASH_DSN. Any
 * exception during setup is printed and swallowed, so init never throws to its caller.
 */
package com.privavo.cloud.crash;

import android.content.Context;
import android.os.Build;

import com.joshdholtz.sentry.Sentry;
import com.joshdholtz.sentry.Sentry.SentryEventBuilder;
import com.joshdholtz.sentry.Sentry.SentryEventCaptureListener;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;

import org.joda.time.DateTime;
import org.json.JSONException;

public class CrashReporter {
    public static void init(Context context){
        try {
            Sentry.setCaptureListener(new SentryEventCaptureListener() {

                @Override
                public SentryEventBuilder beforeCapture(SentryEventBuilder builder) {
                    try {
                        LogUtil.debug("SentryReport", "sentry" + DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
                        // The keys are sent exactly as written, and the device id always has the
                        // "_ID" suffix appended.
                        builder.getExtra().put("DevieID", AppUtils.getDeviceId(CloudApplication.getInstance()) + "_ID");
                        builder.getExtra().put("VersionName", AppUtils.getVersionName(CloudApplication.getInstance()));
                        builder.getExtra().put("MODEL", Build.MODEL);
                        builder.getExtra().put("Product MANUFACTURER", Build.MANUFACTURER);
                        builder.getExtra().put("SDK", Build.VERSION.SDK);
                        builder.getExtra().put("RELEASE", Build.VERSION.RELEASE);
                        builder.getExtra().put("SCREEN_PIX", AppUtils.getScreenWidth() + "*" + AppUtils.getScreenHeight());
                        User user = SessionManager.getInstance().getCurrentUser();
                        // When no user is logged in, the phone field is sent as an empty string
                        // instead of being left out.
                        builder.getExtra().put("UserPhone", user == null ? "" : user.getMobile());
                    } catch (JSONException e) {
                        // A JSONException from any put skips the fields after it, but the builder
                        // is still returned with whatever was already added.
                        e.printStackTrace();
                    }
                    return builder;
                }
            });
            Sentry.init(context, AppUtils.getMetaDataString(context, "CRASH_SERVER"), AppUtils.getMetaDataString(context, "CRASH_DSN"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
