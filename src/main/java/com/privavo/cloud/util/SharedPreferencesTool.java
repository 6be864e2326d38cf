package com.privavo.cloud.util;

import android.content.Context;

/**
 * The older name of PreferenceHelper: the same settings file.
 */
public class SharedPreferencesTool extends PreferenceHelper {

    public SharedPreferencesTool(Context context) {
        super(context);
    }
}
