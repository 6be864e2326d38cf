// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: shows an image from an http(s) URL or a
// local path in an ImageView. The image is fetched and decoded on a background thread, kept in a
// small memory cache, and set on the main thread if the view still asks for the same image.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });
    /** The image each view was last asked to show. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

    /**
     * The context is ignored and images are kept only in memory; xUtils's BitmapUtils also keeps a
     * disk cache.
     */
    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String uri) {
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        synchronized (WANTED) {
            WANTED.put(view, uri);
        }
        if (cached != null || uri == null) {
            if (cached != null) {
                view.setImageBitmap(cached);
            }
            return;
        }
        EXECUTOR.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(uri, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        synchronized (WANTED) {
                            if (!uri.equals(WANTED.get(view))) {
                                return;
                            }
                        }
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) {
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                try {
                    if (conn.getResponseCode() >= 300) {
                        return null;
                    }
                    InputStream in = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
            return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
        } catch (Exception e) {
            return null;
        }
    }
}
