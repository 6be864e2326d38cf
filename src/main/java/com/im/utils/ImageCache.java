package com.im.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails of chat messages kept in memory, keyed by file path, within an eighth of the heap.
 */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
