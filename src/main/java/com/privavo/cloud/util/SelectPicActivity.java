/*
 * Runs a photo request from onCreate through onActivityResult. onCreate reads the isNeedCut and
 * shape extras, recovers any URI kept over a configuration change, and writes a placeholder image;
 * if that write fails it closes. The camera (request 1006) writes to a timestamped file under
 * cacheDir, while the gallery (1007) returns a content URI. Both go through handlePickResult,
 * which resolves a file path through the MediaStore DATA column and rewrites rotated images into
 * "rotate.jpg". The path is then returned, or passed on for clipping as request 1008. needCut,
 * shape, picPath and photoUri are saved to the instance bundle so they survive a recreated
 * activity while the other app is open.
 */
package com.privavo.cloud.util;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Takes or picks a photo, turns it upright from EXIF, and optionally passes it to
 * ClipPictureActivity. It returns the path as "photo_path" and "image_path" on the launching intent.
 */
public class SelectPicActivity extends CloudBaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * 照片缓存路径
	 */
	private static String cacheDir = getAppRootPath() + "Cache/";

	private LinearLayout backLayout;

	private Button takePhotoButton;

	private Button pickPhotoButton;

	private Button cancelButton;

	private Uri photoUri;

	/**
	 * From the isNeedCut extra, default true; decides whether handlePickResult starts
	 * ClipPictureActivity or returns the path directly.
	 */
	boolean needCut = true;

	/**
	 * From the shape extra, default 1, and forwarded unchanged to ClipPictureActivity.
	 */
	int shape = 1;

	private Uri outputUri;

	/**
	 * Kept in a field so onDestroy can close the cursor from the last MediaStore lookup.
	 */
	Cursor cursor;

	private Intent requestIntent;

	private String picPath;

	public static boolean isSdcardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses external storage while it is mounted, otherwise a path under the data directory;
	 * cacheDir is built from this once, when the class loads.
	 */
	public static String getAppRootPath() {
		if (isSdcardMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/zkycloudhealthp/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath()
					+ "/data/zkycloudhealthp/";
		}
	}

	/**
	 * Creates the directory if needed and overwrites any file of the same name as a quality-100
	 * JPEG. A null bitmap still yields an empty file, and an IOException yields null.
	 */
	public static File saveBitmapToCache(String savePictureName, Bitmap bm) {
		File dirFile = new File(getAppRootPath() + "Cache/img_cache/");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(dirFile.getAbsolutePath()
				+ File.separator + savePictureName);
		try {
			myCaptureFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
			fos.close();
			return myCaptureFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		backLayout = (LinearLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(this);
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(this);
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
		pickPhotoButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		requestIntent = getIntent();
		needCut = requestIntent.getBooleanExtra("isNeedCut", true);
		shape = requestIntent.getIntExtra("shape", 1);
		// Restores the camera target URI if it was handed over by
		// onRetainCustomNonConfigurationInstance.
		photoUri = (Uri) getLastCustomNonConfigurationInstance();
		File aotoFile = saveBitmapToCache("upload.jpg", BitmapFactory
				.decodeResource(getResources(), R.drawable.add_img_normal));
		// A null result means the cache directory could not be written, so the activity closes
		// with a toast instead of continuing.
		if (aotoFile != null) {
			outputUri = Uri.fromFile(aotoFile);
		} else {
			this.finish();
			ToastUtils.getInstance(getApplicationContext()).showTipToast(
					Gravity.CENTER_VERTICAL, "SD卡不可用");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		// The cancel button and any other id end up here.
		default:
			this.finish();
			break;
		}
	}

	/**
	 * 调用拍照得到图片
	 */
	private void takePhoto() {
		Log.i("SelectPicActivity", "takePhoto");
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			picPath = null;
			String fileName = DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA))
					+ ".jpg";
			File dirFile = new File(cacheDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// The camera writes its full-size image to this path; picPath is set before launch, so
			// the camera result path can fall back on it.
			picPath = cacheDir + fileName;
			photoUri = Uri.fromFile(new File(picPath));
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(getImageByCamera, 1006);
		} else {
			ToastUtils.getInstance(getApplicationContext()).showTipToast(
					Gravity.CENTER_VERTICAL, "内存卡不存在");
		}
	}

	/**
	 * 从相册得到图片
	 */
	private void pickPhoto() {
		Log.i("SelectPicActivity", "pickPhoto");
		Intent getImage = null;
		// Below API 19 a generic image content picker is used; from API 19 on, the picker opens
		// the external MediaStore images collection directly.
		if (Build.VERSION.SDK_INT < 19) {
			getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.setType("image/*");
		} else {
			getImage = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(getImage, 1007);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, outside the buttons, closes it.
		finish();
		return super.onTouchEvent(event);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isNeedCut", needCut);
		outState.putInt("shape", shape);
		outState.putString("picPath", picPath);
		outState.putParcelable("photoUri", photoUri);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		needCut = savedInstanceState.getBoolean("isNeedCut", true);
		shape = savedInstanceState.getInt("shape", 1);
		picPath = savedInstanceState.getString("picPath");
		photoUri = savedInstanceState.getParcelable("photoUri");
	}

	public Object onRetainCustomNonConfigurationInstance() {
		return photoUri;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or clip closes the activity; other non-OK codes leave it
		// open.
		if (resultCode == RESULT_CANCELED) {
			this.finish();
			return;
		}
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1006:
			Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO");
			handlePickResult(requestCode, data);
			break;
		case 1007:
			Log.i("SelectPicActivity", "SELECT_PIC_BY_PICK_PHOTO");
			handlePickResult(requestCode, data);
			break;
		case 1008:
			Log.i("SelectPicActivity", "IMAGE_CUT");
			try {
				if (photoUri != null) {
					// ClipPictureActivity returns the clipped file path in its picPath extra,
					// which is copied under both result keys.
					picPath = data.getStringExtra("picPath");
					requestIntent.putExtra("photo_path", picPath).putExtra("image_path", picPath);
					setResult(RESULT_OK, requestIntent);
				}
				finish();
				Log.i("SelectPicActivity", "IMAGE_CUT 进来Dfinish");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("SelectPicActivity", "IMAGE_CUT Exception =" + e.toString());
			}
			break;
		}
	}

	/**
	 * An angle of 0 returns the same bitmap object; otherwise a new filtered bitmap is created.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return resizedBitmap;
		}
		return bitmap;
	}

	private void handlePickResult(int requestCode, Intent data) {
		Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO A");
		// Only the gallery result carries the URI in the intent; for the camera, photoUri was set
		// before launch.
		if (requestCode == 1007) {
			Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO B");
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			} else {
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO C");
		String[] pojo = { MediaStore.Images.Media.DATA };
		if (photoUri != null) {
			// Looks up the file path for the URI. If no cursor comes back, picPath keeps whatever
			// was set earlier, such as the camera target.
			cursor = managedQuery(photoUri, pojo, null, null, null);
			if (cursor != null) {
				Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO C1");
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
			}
			Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO D");
			if (picPath != null) {
				Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO E");
				int digree = readPictureDegree(picPath);
				// Only images whose EXIF says they are rotated are decoded, turned upright and
				// saved again; the rest keep their own path.
				if (digree != 0) {
					Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO F");
					int screenWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
					int screenHeight = getWindowManager().getDefaultDisplay()
							.getHeight();
					// Decodes at roughly screen resolution to limit memory before rotating.
					Bitmap temp = SelectPicActivity.decodeSampledBitmap(
							picPath, screenWidth, screenHeight);
					Bitmap rotateBitmap = SelectPicActivity.rotateBitmap(
							digree, temp);
					File aotoFile = SelectPicActivity.saveBitmapToCache(
							"rotate.jpg", rotateBitmap);
					// Each rotation overwrites the same cached "rotate.jpg".
					picPath = aotoFile.getAbsolutePath();
					temp.recycle();
					rotateBitmap.recycle();
					System.gc();
				}
				Log.i("SelectPicActivity", "SELECT_PIC_BY_TACK_PHOTO G");
				Log.i("SelectPicActivity", "处理照片A");
				// Clipping hands the path to ClipPictureActivity; the result comes back as request
				// 1008.
				if (needCut) {
					Log.i("SelectPicActivity", "处理照片 剪切照片");
					Intent intent = new Intent(this,
							ClipPictureActivity.class);
					intent.putExtra("shape", shape);
					intent.putExtra("picPath", picPath);
					startActivityForResult(intent, 1008);
				} else {
					requestIntent.putExtra("photo_path", picPath).putExtra("image_path", picPath);
					setResult(RESULT_OK, requestIntent);
					finish();
				}
			} else {
				Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;

		}
	}

	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Every other value, including flips, undefined
	 * and an unreadable file, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exifInterface != null) {
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		Log.i("checkPicIsVertical", "digree=" + degree);
		return degree;
	}

	public static Bitmap decodeSampledBitmap(String picPath, int destWidth,
			int destHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(picPath, options);
		// The second pass decodes for real with the chosen subsample factor in RGB_565, which uses
		// 2 bytes per pixel.
		options.inSampleSize = calculateInSampleSize(options, destWidth,
				destHeight);
		options.inJustDecodeBounds = false;
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(picPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int destWidth, int destHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles the factor while half of both dimensions, divided by it, still exceeds the
		// target. For a 4000×3000 image and a 500×500 target: 2000/1 and 1500/1 are both over 500,
		// giving 2; 1000 and 750 are both over, giving 4; 375 is not, so 4 is returned (about
		// 1000×750). If either half-dimension already fits, it stays 1.
		if (height > destHeight || width > destWidth) {
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			while ((heightRatio / inSampleSize) > destHeight
					&& (widthRatio / inSampleSize) > destWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 以JPEG质量20压缩图片；压缩失败时逐步降低质量，直到不超过photoAmt KB
	 * 
	 * @param image
	 * @param photoAmt
	 * @return
	 */
	public static Bitmap compressBitmap(Bitmap image, int photoAmt) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean compressResult = image.compress(Bitmap.CompressFormat.JPEG, 20,
				baos);
		// When compression at quality 20 succeeds, that result is decoded and returned straight
		// away, and photoAmt is not used.
		if (compressResult) {
			return BitmapFactory
					.decodeStream(new ByteArrayInputStream(baos.toByteArray()),
							null, new BitmapFactory.Options());
		}
		int options = 100;
		// Only reached when the first compress fails. It retries at quality 90, 80, down to 40
		// while the buffer exceeds photoAmt KB, and stops when the quality reaches 30 without
		// compressing again.
		while (baos.toByteArray().length / 1024 > photoAmt) {
			baos.reset();
			options = options - 10;
			if (options == 30) {
				break;
			}
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(
				new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
	}

}
