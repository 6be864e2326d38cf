/*
 * Compresses the photo at imagePath off the UI thread, sized against the display's width and
 * height. Back on the UI thread it dismisses the loading dialog, then either calls
 * activity.uploadFood or shows a failure toast and re-enables the submit controls.
 */
package com.privavo.cloud.ui.food;

import android.os.AsyncTask;

import com.im.utils.ImageUtils2;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.ToastUtils;

class ImageCompressTask extends AsyncTask<String, Void, Boolean> {
    final AddFoodActivity activity;
    private final String imagePath;

    public ImageCompressTask(AddFoodActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    protected Boolean doInBackground(String... filePaths) {
        //压缩前先等待50毫秒
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait counts as a failed compression, so onCompressed shows the
            // failure toast.
            return false;
        }
        int pxWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int pxHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The path used is the one given to the constructor, not the execute arguments.
        return ImageUtils2.compressImage(imagePath, pxWidth, pxHeight);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onCompressed(result);
    }

    protected void onCompressed(Boolean result) {
        LoadingDialog.dismiss();
        if (result) {
            activity.uploadFood();
        } else {
            ToastUtils.showShortToast("压缩照片失败");
            // Re-enabling both controls lets the user submit again after a failure.
            activity.submitButton.setEnabled(true);
            activity.saveText.setEnabled(true);
        }
    }
}
