package com.privavo.cloud;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so the screens can host support fragments.
 */
public class CloudBaseActivity extends FragmentActivity {
}
