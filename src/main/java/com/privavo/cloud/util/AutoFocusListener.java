/*
 * Autofocus callback for a CameraActivity preview that logs and then cancels the focus operation
 * once an attempt succeeds; failed attempts are left alone.
 */
package com.privavo.cloud.util;

import android.hardware.Camera;
import android.util.Log;

/** 自动对焦 */
public class AutoFocusListener implements Camera.AutoFocusCallback{
    /** activity */
    final CameraActivity activity;
    public AutoFocusListener (CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.d("camera", "对焦");
            // 记得调用取消自动对焦，否则之后的自动对焦会失效。
            camera.cancelAutoFocus();
        }
    }
}
