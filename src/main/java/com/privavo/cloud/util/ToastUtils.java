/*
 * Toast and progress-dialog helpers that keep their state in static fields: one current Toast, one
 * ProgressDialog, the Context from the latest getInstance call and the time of the last throttled
 * toast. Instance methods cancel the current toast before showing a new one, so only one shows at
 * a time. They use the stored Context, so getInstance must be called first. showShortToast instead
 * uses the application context, and its toast is not tracked for cancelling.
 */
package com.privavo.cloud.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;

import java.util.Date;

public class ToastUtils {

    private static Context context;
    private static ToastUtils instance;
    private static Toast toast;
    private static ProgressDialog progressDialog;

    /**
     * 每条Toast显示的时间间隔
     */
    private static long TOAST_INTERVAL = 2000;
    private static long lastToastTime = 0;

    private ToastUtils(Context context) {
    }

    public static ToastUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtils(context);
        }
        // Every call replaces the shared context, even though the instance is created only once.
        ToastUtils.context = context;
        return instance;
    }

    public void showToast(String message, int duration) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * 显示加金币的toast
     *
     * @param gravity 浮出的位置
     * @param title   浮出的标题
     * @param content 浮出的内容
     */
    public void showCoinToast(int gravity, String title, String content) {
        if (toast != null)
            toast.cancel();
        LayoutInflater inflate = LayoutInflater.from(context);
        View layout = inflate.inflate(R.layout.coin_toast, null);
        TextView titleTv = (TextView) layout.findViewById(R.id.coin_toast_title_tv);
        TextView contentTv = (TextView) layout.findViewById(R.id.coin_toast_content_tv);
        // The fixed suffix is appended after the caller's title.
        title = title + "成功！您的金币";
        titleTv.setText(title);
        contentTv.setText(content);
        toast = new Toast(context);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(2000);
        toast.setView(layout);
        toast.show();
    }

    public void showTipToast(int gravity, String title) {
        if (toast != null) {
            toast.cancel();
        }
        LayoutInflater inflate = LayoutInflater.from(context);
        View layout = inflate.inflate(R.layout.coin_toast, null);
        TextView titleTv = (TextView) layout.findViewById(R.id.coin_toast_title_tv);
        TextView contentTv = (TextView) layout.findViewById(R.id.coin_toast_content_tv);
        ImageView imageView = (ImageView) layout.findViewById(R.id.coin_toast_image_view);
        // Reuses the coin layout but hides the image and the content, leaving only the title at
        // 18sp.
        imageView.setVisibility(View.GONE);
        titleTv.setText(title);
        contentTv.setVisibility(View.GONE);
        titleTv.setTextSize(18.0f);
        toast = new Toast(context);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 显示Toast信息
     * 若显示的时间间隔小于设置的时间间隔，则不显示
     *
     * @param message
     * @return 若调用此函数太过于频繁，则返回true
     */
    public boolean showToastThrottled(String message) {
        // The current toast is cancelled even when the call is throttled, so a busy call still
        // hides the previous message.
        if (toast != null)
            toast.cancel();
        boolean busy = false;
        long currentTime = new Date().getTime();
        // With a toast shown at 10000 ms, a call at 11500 is busy and shows nothing, while a call
        // at 12000 shows and resets the timer.
        if (currentTime < lastToastTime + TOAST_INTERVAL) {
            // 调用弹出操作过于频繁
            busy = true;
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            lastToastTime = currentTime;
        }
        return busy;

    }

    public void cancel() {
        if (toast != null)
            toast.cancel();
    }

    public static void showProgress(Activity activity, String msg) {
        // One dialog is reused, bound to the first activity passed in, until dismissProgress
        // clears it; later activities only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgress build a fresh dialog for its
            // activity.
            progressDialog = null;
        }
    }

    public static void showShortToast(String msg) {
        Toast.makeText(CloudApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastResource(int msg) {
        showShortToast(CloudApplication.getInstance().getString(msg));
    }
}
