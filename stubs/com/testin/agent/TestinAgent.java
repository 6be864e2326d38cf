// Stand-in for the Testin crash and usage agent (com.testin.agent.TestinAgent): no reporting
// service; the screens' resume and stop calls are taken and nothing is sent.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void onResume(Context context) {
    }

    public static void onStop(Context context) {
    }
}
