/*
 * SurfaceView that shows a camera preview for a CameraActivity. Construction hands the view's
 * holder to the activity and registers this view as its callback. surfaceCreated then attaches the
 * camera and starts the preview, and surfaceChanged stops, reattaches and restarts it, then
 * requests autofocus again. The camera is passed in and is never opened or released here.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** 相机预览 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /** activity */
    final CameraActivity cameraActivity;
    /** camera */
    private Camera camera;
    /**
     * The holder is stored on the activity and the callback is registered before
     * configureCamera(), so those parameters are in place before surfaceCreated starts the
     * preview.
     */
    public CameraPreview(final CameraActivity cameraActivity, Context context, Camera camera) {
        super(context);
        this.cameraActivity = cameraActivity;
        this.camera = camera;
        //绑定camrea到SurfaceHolder，设置SurfaceHolder的回调
        cameraActivity.surfaceHolder = getHolder();
        // Keeps the display awake while this surface is shown.
        cameraActivity.surfaceHolder.setKeepScreenOn(true);
        cameraActivity.surfaceHolder.addCallback(this);
        cameraActivity.configureCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Log.d("camera", "camera created");
            // Preview failures are logged and swallowed, leaving the surface blank rather than
            // crashing.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e){
            Log.d("camera", "Error setting camera preview: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Change SurfaceHolder invalidate, direct return
        if (cameraActivity.surfaceHolder.getSurface() == null){
            return;
        }

        //停止预览
        try {
            camera.stopPreview();
        }catch (Exception e){
            //预览未启动时忽略
        }

        try {
            // Uses the holder stored on the activity, which is this view's own holder set in the
            // constructor.
            camera.setPreviewDisplay(cameraActivity.surfaceHolder);
            camera.startPreview();
            //再次开启聚焦
            camera.autoFocus(new AutoFocusListener(cameraActivity));
            Log.d("camera", "camera changed");
        } catch (Exception e){
            Log.d("camera", "Error starting camera preview: " + e.getMessage());
        }
    }
}
