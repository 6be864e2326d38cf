// Stand-in for ShareSDK's one-click share panel (cn.sharesdk.onekeyshare.OnekeyShare, in the form
// the app calls it): show() lists the platforms not hidden in a plain dialog and shares the title,
// link and text on the one picked through its Platform, which reports the outcome to the
// callback; closing the dialog (or nothing to pick) reports a cancel. The two numbers show()
// takes are the app's share code and item id, which its callback reads from its own fields.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private final List<String> hidden = new ArrayList<String>();
    private String title;
    private String titleUrl;
    private String url;
    private String text;
    private String notificationTitle;
    private PlatformActionListener callback;

    /** Single sign-on, silent mode, dialog mode: ways of the vendor's panel the stand-in has not. */
    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void setDialogMode() {
    }

    /** The stand-in posts no notification; the title heads its dialog. */
    public void setNotification(int icon, String title) {
        notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context, int shareCode, int itemId) {
        final List<String> names = new ArrayList<String>(ShareSDK.PLATFORM_NAMES);
        names.removeAll(hidden);
        if (names.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(notificationTitle)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(names.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .show();
    }

    private void cancel() {
        if (callback != null) {
            callback.onCancel(null, Platform.ACTION_SHARE);
        }
    }

    private void share(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setUrl(url);
        params.setText(text);
        params.setShareType(url != null ? Platform.SHARE_WEBPAGE : Platform.SHARE_TEXT);
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
