/*
 * Holds preference key strings for the last refresh time and for whether the splash activity was
 * created.
 */
package com.privavo.cloud;

public class AppKeys {
    public static String LAST_REFRESH_DATE_TIME_KEY = "LastRefreshDateTime";
    public static String HAVE_CREATE_SPLASH_ACTIVITY_KEY = "have_create_splash_activity";
}
