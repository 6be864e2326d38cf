package com.im.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.SelectPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files: shrinking a photo in place, saving a bitmap, drawing a view into a bitmap.
 */
public class ImageUtils2 {
	private static ImageUtils2 instance;

	public static ImageUtils2 getInstance() {
		if (instance == null) {
			instance = new ImageUtils2();
		}
		return instance;
	}

	public Bitmap readBitmap(Resources resources, int resId) {
		return ImageResource.instance().getBitmap(resources, resId);
	}

	/**
	 * The folder for pictures the app makes, created if needed.
	 */
	public static String getImageDir() {
		File dir = new File(SelectPicActivity.getAppRootPath() + "Cache/img_cache");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Decodes the photo at about maxWidth x maxHeight and writes it back to the same path as a
	 * JPEG. False when it cannot be read or written.
	 */
	public static boolean compressImage(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = SelectPicActivity.decodeSampledBitmap(path, maxWidth, maxHeight);
		if (bitmap == null) {
			return false;
		}
		boolean saved = saveBitmap(path, bitmap);
		bitmap.recycle();
		return saved;
	}

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The view as drawn on screen, scaled to width.
	 */
	public static Bitmap captureView(View view, int width) {
		int viewWidth = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight() * width / viewWidth, 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(width / (float) viewWidth, width / (float) viewWidth);
		view.draw(canvas);
		return bitmap;
	}
}
