/*
 * Lets the user crop a picture by moving and zooming it under a fixed frame, and returns the crop
 * as a saved file. The picture is decoded at about screen size and drawn through one shared
 * Matrix. The first layout of the frame view sets that matrix so the picture covers the frame.
 * Each drag or pinch changes the matrix. OK then draws the bitmap through the same matrix onto a
 * canvas the size of the frame, saves it to the cache and returns its path.
 */
package com.privavo.cloud.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;

import java.io.File;

/**
 * Crops the picture at extra "picPath" to the frame of extra "shape" (the frames ClipImage
 * draws). The picture is dragged and pinched under the frame; OK returns the cropped file's
 * path as "picPath".
 */
public class ClipPictureActivity extends CloudBaseActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageView imageView;
	private ClipImage clipView;
	private Bitmap bitmap;
	private int shape;
	/**
	 * Maps bitmap pixels to view pixels. onTouch changes it and the OK crop reads it, so what the
	 * user sees is what gets saved.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Set after the first fit, so later layout passes don't undo the user's drags and zooms.
	 */
	private boolean fitted;
	/**
	 * The last pointer position and finger spacing; each move applies only the change since these.
	 * A lastDistance of 0 means no pinch is running.
	 */
	private float lastX, lastY, lastDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_picture);
		// A missing extra gives 1, which frame() treats as the default square frame.
		shape = getIntent().getIntExtra("shape", 1);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		bitmap = SelectPicActivity.decodeSampledBitmap(getIntent().getStringExtra("picPath"), dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		imageView = (ImageView) findViewById(R.id.clipPicturePage_PicToClip);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(this);
		clipView = (ClipImage) findViewById(R.id.clipPicturePage_clipView);
		clipView.setClipFrameShape(shape);
		// The picture first covers the frame, centred on it.
		clipView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// right > left skips layout passes where the view has no width yet, because the
				// frame would be empty.
				if (!fitted && right > left) {
					Rect f = frame(right - left, bottom - top);
					// Takes the larger ratio so the picture covers the frame in both directions.
					// Example: a 900x900 frame (width 1000, height 1600) and a 2000x1000 bitmap
					// give max(0.45, 0.9) = 0.9, so the picture is 1800x900.
					float scale = Math.max(f.width() / (float) bitmap.getWidth(), f.height() / (float) bitmap.getHeight());
					matrix.setScale(scale, scale);
					// Centres the scaled picture on the frame. With the numbers above the frame
					// centre is (500, 800), so the shift is (500 - 900, 800 - 450) = (-400, 350).
					matrix.postTranslate(f.centerX() - bitmap.getWidth() * scale / 2, f.centerY() - bitmap.getHeight() * scale / 2);
					imageView.setImageMatrix(matrix);
					fitted = true;
				}
			}
		});
		findViewById(R.id.clipPicturePage_back).setOnClickListener(this);
		findViewById(R.id.clipPicturePage_OK).setOnClickListener(this);
	}

	/**
	 * The frame ClipImage draws for this shape in a view of width x height.
	 */
	Rect frame(int width, int height) {
		// In a 1000x1600 view, case 2 gives 50..950 by 575..1025 (2:1), case 3 gives 125..875 by
		// 237..1362 (2:3), and the default gives 50..950 by 350..1250 (square). Any shape other
		// than 2 or 3 falls to the default.
		switch (shape) {
		case 2:
			return new Rect(width / 20, (height - width * 9 / 20) / 2, width * 19 / 20, (height + width * 9 / 20) / 2);
		case 3:
			return new Rect(width / 8, (height - width * 9 / 8) / 2, width * 7 / 8, (height + width * 9 / 8) / 2);
		default:
			return new Rect(width / 20, (height - width * 9 / 10) / 2, width * 19 / 20, (height + width * 9 / 10) / 2);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the picture goes on dragging from where it is.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			// Ends the pinch; a pinch restarts only on the next ACTION_POINTER_DOWN.
			lastDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && lastDistance > 0) {
				float d = distance(event);
				// Scales about the midpoint between the fingers by the ratio of the new spacing to
				// the old. Example: a spacing that grows from 200 to 300 scales by 1.5.
				matrix.postScale(d / lastDistance, d / lastDistance, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDistance = d;
			} else if (event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			imageView.setImageMatrix(matrix);
			break;
		}
		// Returning true keeps the move and pointer events of the gesture coming to this listener.
		return true;
	}

	/**
	 * Measures only pointers 0 and 1, so any third finger is ignored.
	 */
	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clipPicturePage_OK:
			// What lies under the frame, on white where the picture does not reach.
			Rect f = frame(clipView.getWidth(), clipView.getHeight());
			// Math.max keeps each size at least 1, because createBitmap rejects zero sizes.
			Bitmap clipped = Bitmap.createBitmap(Math.max(f.width(), 1), Math.max(f.height(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(clipped);
			canvas.drawColor(Color.WHITE);
			// Shifts the canvas so the frame's top-left corner lands at (0, 0) of the cropped
			// bitmap.
			canvas.translate(-f.left, -f.top);
			// FILTER_BITMAP_FLAG smooths the pixels when the matrix scales the picture.
			canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
			File file = SelectPicActivity.saveBitmapToCache("clip_" + System.currentTimeMillis() + ".jpg", clipped);
			clipped.recycle();
			if (file == null) {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				// The screen stays open on a failed save, so the user can press OK again.
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("picPath", file.getAbsolutePath()));
			finish();
			break;
		default:
			// Back, or any other clicked view, ends the screen with no result path.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers onCreate finishing early when the picture could not be decoded.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
