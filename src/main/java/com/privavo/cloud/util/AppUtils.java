/*
 * Static Android helpers that read package details, device services and display metrics, most of
 * them through the CloudApplication singleton rather than a passed context. The pixel conversions
 * and screen sizes all come from the application's current display metrics.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.privavo.cloud.CloudApplication;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * 获取当前应用程序版本名
     */
    public static String getVersionName(Context context) {
        // Stays empty when the package manager can't find this package.
        String version = "";
        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyMgr.getDeviceId();
    }

    public static int dpToPx(float dpValue) {
        final float scale = CloudApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: at density 1.5, 3dp gives 4.5 + 0.5 = 5
        // pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return the width of screen
     */
    public static int getScreenWidth() {
        return CloudApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the height of screen
     */
    public static int getScreenHeight() {
        return CloudApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return whether the screen is on
     */
    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) CloudApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public static int spToPx(int spValue) {
        // Unlike dpToPx, the float result is truncated by the cast rather than rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spValue, CloudApplication.getInstance().getResources().getDisplayMetrics());
    }


    public static String getMetaDataString(Context context, String dataName) {
        // Returns empty when the package isn't found, and Bundle.getString gives null when the key
        // is absent from the manifest meta-data.
        String string = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            string = appInfo.metaData.getString(dataName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return string;
    }
}
