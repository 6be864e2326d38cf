package com.privavo.cloud.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Takes a photo with the camera or picks one from the gallery, lets the user crop it in
 * ClipPictureActivity to the frame of shape, and hands the result to onFinish. The host passes
 * its activity results to dealPictureResult.
 */
public abstract class ClipPicture {
	static final int TAKE_PHOTO = 1101;
	static final int PICK_PHOTO = 1102;
	static final int CLIP_PHOTO = 1103;

	private final Activity activity;
	private final Fragment fragment;
	private final int shape;
	private String photoPath;

	/**
	 * With a fragment, the pictures are asked for from it, so the results reach the fragment.
	 */
	public ClipPicture(Activity activity, Fragment fragment, int shape) {
		this.activity = activity;
		this.fragment = fragment;
		this.shape = shape;
	}

	/**
	 * The cropped picture, its file, and the name it is kept under in ImageResource.
	 */
	public abstract void onFinish(Bitmap bitmap, File picture, String cacheName);

	/**
	 * 1 takes a photo with the camera, anything else picks one from the gallery.
	 */
	public void clipPicture(int source) {
		if (source == 1) {
			File dir = new File(SelectPicActivity.getAppRootPath() + "Cache/");
			dir.mkdirs();
			photoPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			start(intent, TAKE_PHOTO);
		} else {
			start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
		}
	}

	private void start(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public void dealPictureResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case TAKE_PHOTO:
			clip(photoPath);
			break;
		case PICK_PHOTO:
			if (data != null && data.getData() != null) {
				clip(pathOf(data.getData()));
			}
			break;
		case CLIP_PHOTO:
			String path = data == null ? null : data.getStringExtra("picPath");
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				// Kept under the key ImageResource.getBitmap(view, path) looks up first.
				ImageResource.instance().putBitmap(path + 0 + 0, bitmap);
				onFinish(bitmap, new File(path), path);
			}
			break;
		}
	}

	private String pathOf(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private void clip(String path) {
		if (path == null) {
			return;
		}
		Intent intent = new Intent(activity, ClipPictureActivity.class);
		intent.putExtra("shape", shape);
		intent.putExtra("picPath", path);
		start(intent, CLIP_PHOTO);
	}
}
