// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform): a share is checked (an image
// share needs its image file, any share some text, title or link) and its outcome reported to the
// listener on the main thread; nothing is posted to any service.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        String get(String key) {
            Object value = values.get(key);
            return value == null ? null : value.toString();
        }
    }

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener target = listener;
        // With no listener, this stub returns at once and checks nothing; ShareSDK's Platform
        // still shares without a listener.
        if (target == null) {
            return;
        }
        Throwable error = null;
        Object type = params.values.get("shareType");
        String imagePath = params.get("imagePath");
        if (Integer.valueOf(SHARE_IMAGE).equals(type) && (imagePath == null || !new File(imagePath).isFile())) {
            error = new FileNotFoundException("image to share not found: " + imagePath);
        } else if (isEmpty(params.get("text")) && isEmpty(params.get("title")) && isEmpty(params.get("url"))
                && isEmpty(imagePath)) {
            error = new IllegalArgumentException("nothing to share");
        }
        final Throwable failure = error;
        final HashMap<String, Object> result = new HashMap<String, Object>(params.values);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    target.onError(Platform.this, ACTION_SHARE, failure);
                } else {
                    target.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
