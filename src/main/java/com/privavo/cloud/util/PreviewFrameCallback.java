/*
 * One-shot capture of a camera preview frame into CameraActivity. The NV21 frame is compressed to
 * JPEG and decoded into the activity's bitmap. The camera is then stopped and released, the result
 * layout and view are shown, and the bitmap is replaced by a copy rotated for the camera facing.
 * Every exception is caught and logged, so a failure leaves whatever bitmap had been assigned up
 * to that point.
 */
package com.privavo.cloud.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvidor.tangguoyun.R;

import java.io.ByteArrayOutputStream;

/**
 * Capture the preview frame
 **/
class PreviewFrameCallback implements Camera.PreviewCallback {
    /** cameraActivity */
    final CameraActivity activity;
    PreviewFrameCallback(CameraActivity cameraActivity) {
        this.activity = cameraActivity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frame dimensions come from the camera's current preview size, which the NV21 buffer must
        // match.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            //将data转换成位图
            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            if (image != null) {
                ByteArrayOutputStream st = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, st);
                //对图片进行压缩，80表示质量，这里就是摄像头的预览画面，也就是窗口大小了。
                activity.bitmap = BitmapFactory.decodeByteArray(st.toByteArray(), 0, st.size());
                st.close();
            }
            //拍摄后立即停止屏幕预览
            activity.camera.stopPreview();
            // After release the activity's camera can't be used again, so this callback handles a
            // single frame for each opened camera.
            activity.camera.release();
            //控制layout 的显示和隐藏
            RelativeLayout linearLayout = (RelativeLayout) activity.findViewById(R.id.layout);
            linearLayout.setVisibility(View.VISIBLE);
            activity.resultView.setVisibility(View.VISIBLE);
            //对拍摄的图片进行旋转处理
            Matrix matrix = new Matrix();
            //对于后置摄像头来说，拍摄的图像默认是逆向旋转90度的，所以需要根据拍摄的方向进行匹配不同的旋转调整
            if (activity.cameraFacing == 0) {
                // A cameraFacing of 0 rotates by 270 degrees; any other value rotates by 90.
                matrix.postRotate(270);
            } else {
                matrix.postRotate(90);
            }
            // If decoding produced null, this throws and the exception is only logged, leaving
            // bitmap null.
            activity.bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, activity.bitmap.getWidth(), activity.bitmap.getHeight(), matrix, true);

        } catch (Exception ex) {
            Log.e("Sys", "Error:" + ex.getMessage());
        }

    }
}
