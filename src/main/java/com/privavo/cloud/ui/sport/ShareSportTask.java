/*
 * Prepares and shares a snapshot off the UI thread. Before the work it shows a loading dialog and,
 * if asked, the activity footer. In the background it asks the activity for a new image path and
 * saves a capture of the activity's share container there. Afterwards it dismisses the dialog and
 * passes the first execute argument, kept in imagePath, to the activity's share().
 */
package com.privavo.cloud.ui.sport;

import android.os.AsyncTask;
import android.view.View;

import com.im.utils.ImageUtils2;
import com.privavo.cloud.util.LoadingDialog;

class ShareSportTask extends AsyncTask<String, Void, Void> {
    final ShareSportRecordActivity activity;
    boolean showProgress;

    public ShareSportTask(ShareSportRecordActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        activity.footerView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        LoadingDialog.show(activity, "正在准备图片");
    }

    @Override
    protected Void doInBackground(String... params) {
        // The Void result is always null and is only passed through to onImageReady.
        return prepareImage(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onImageReady(result);
    }

    // 以下为图片准备
    String imagePath;


    protected Void prepareImage(String... params) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // At least one execute argument is required, or this throws
        // ArrayIndexOutOfBoundsException.
        imagePath = params[0];
        // Called before saveBitmap, which writes to the activity's imagePath field rather than to
        // this task's imagePath.
        activity.newImagePath();
        ImageUtils2.saveBitmap(activity.imagePath,
                ImageUtils2.captureView(activity.shareContainer, 768));
        return null;
    }

    protected void onImageReady(Void nothing) {
        // Runs on the UI thread after doInBackground returns, so the dialog shown in onPreExecute
        // is closed before share is called.
        LoadingDialog.dismiss();
        activity.share(imagePath);
    }
}
