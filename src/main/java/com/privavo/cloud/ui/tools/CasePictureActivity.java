/*
 * Shows one picture full-screen and lets the user drag it and pinch-zoom it. With no "picture"
 * extra, the user picks an image by camera or gallery through ClipPicture, then picks a date, then
 * saves. Saving copies the file under a date-based name and returns it with result code 104. With
 * a "picture" extra, the image is only loaded for viewing. The touch listener keeps scale and
 * offset in fields across events and re-renders a view-sized bitmap through ImageResource on each
 * move.
 */
package com.privavo.cloud.ui.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.util.ClipPicture;
import com.privavo.cloud.util.FileHandler;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.util.Date;

public class CasePictureActivity extends Activity {
	Session session = Session.getSession();
	ImageResource ir = ImageResource.instance();
	ImageView back;
	TextView title;
	TextView right;
	LinearLayout select_pic;
	LinearLayout pic_camera;
	LinearLayout pic_pictures;
	ImageView image;
	String picture;
	File pic;
	String cache;
	String filename;
	/**
	 * Pointer positions from the previous handled event; each move is measured against them, so
	 * they are reset whenever the finger count changes.
	 */
	float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
	/**
	 * Scale from bitmap pixels to view pixels; it is raised back to the fit scale for type
	 * whenever zooming would go below it.
	 */
	float size = 1;
	Bitmap bitmap;
	/**
	 * View-space position of the scaled bitmap's top-left corner.
	 */
	float tx = 0, ty = 0;
	/**
	 * Distance between the two pointers at the last pinch event; the zoom ratio is the new
	 * distance divided by this.
	 */
	float length;
	/**
	 * True while a two-finger gesture is in progress.
	 */
	boolean dou = false;
	int mdr_id;
	ClipPicture clip;
	/**
	 * Stays -1 until the first touch, then 0 when the bitmap is fitted to the view width, or 1
	 * when it is fitted to the height.
	 */
	int type = -1;
	/**
	 * Step of the pick flow that decides what the right-hand button does: 0 nothing picked, 1
	 * picture ready but no date, 2 ready to save.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mc_picture);
		init();
	}

	public void init() {
		picture = getIntent().getStringExtra("picture");
		// 0 means picture is used as the image key as given; any other value puts the domain
		// string in front of it.
		mdr_id = getIntent().getIntExtra("mdr_id", 0);
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		
		right = (TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
		image = (ImageView) findViewById(R.id.picture);
		select_pic = (LinearLayout) findViewById(R.id.select_pic);
		pic_camera = (LinearLayout) findViewById(R.id.pic_camera);
		pic_pictures = (LinearLayout) findViewById(R.id.pic_pictures);
		back.setOnClickListener(listener);
		right.setOnClickListener(listener);
		if (StringHandler.isEmpty(picture)) {
			title.setText("上传图片");
			pic_camera.setOnClickListener(listener);
			pic_pictures.setOnClickListener(listener);
			flag = 0;
			right.setText("");
			// Once clipping ends, the cache name replaces picture, so the touch listener looks up
			// the bitmap under that name. The date picker then opens straight away.
			clip = new ClipPicture(this, null,1) {
				@Override
				public void onFinish(Bitmap bitmap, File picture,
						String cache_name) {
					pic = picture;
					cache = cache_name;
					CasePictureActivity.this.picture = cache_name;
					select_pic.setVisibility(View.GONE);
					image.setImageBitmap(bitmap);
					image.setOnTouchListener(touchListener);
					right.setText("选择时间");
					flag = 1;
					selectDate();
				}
			};
		} else {
			select_pic.setVisibility(View.GONE);
			if (mdr_id == 0)
				ir.getBitmap(image, picture);
			else
				ir.getBitmap(image, getString(R.string.domain) + picture);
			image.setOnTouchListener(touchListener);
			title.setText("查看大图");
			right.setVisibility(View.GONE);
		}
	}

	// 选择日期并命名文件
	public void selectDate() {
		Date date = new Date();
		DatePickerDialog pickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Builds year_month_day_seconds.jpg; the picker's month is zero-based, so
						// 1 is added, and the current epoch seconds make names differ on the same
						// day.
						filename = new StringBuilder().append(year).append("_")
								.append(monthOfYear + 1).append("_")
								.append(dayOfMonth).append("_")
								.append(date.getTime() / 1000).append(".jpg")
								.toString();
						right.setText("保存");
						flag = 2;
					}
				}, date.getYear() + 1900, date.getMonth(), date.getDate());
		pickerDialog.show();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The argument passed to clipPicture is 1 for the camera button and 0 for the gallery
			// button.
			case R.id.pic_camera:
				clip.clipPicture(1);
				break;
			case R.id.pic_pictures:
				clip.clipPicture(0);
				break;
			case R.id.left_image:
				finish();
				break;
			case com.valvidor.tangguoyun.R.id.right_text:
				// While flag is 0 the right-hand button has no action.
				if (flag == 1) {
					selectDate();
				} else if (flag == 2) {
					FileHandler fh = new FileHandler(CasePictureActivity.this);
					// The name returned by copy replaces the date-based name, and that returned
					// name is what the caller gets.
					filename = fh.copy(pic, filename);
					getIntent().putExtra("filename", filename);
					getIntent().putExtra("cache", cache);
					// Results are put on this activity's own launching intent, and it is returned
					// under code 104.
					setResult(104, getIntent());
					finish();
					// finish does not stop the method, so the picked temporary file is still
					// deleted after the result is set.
					pic.delete();
				}
			}
		}
	};

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Bitmap bit;
			// The gesture bitmap is cached under the key with "00" appended; until it exists,
			// touches are consumed and nothing moves.
			if (mdr_id == 0) {
				if (ir.getBitmap(picture + "00") == null)
					return true;
				bit = ir.getBitmap(picture + "00");
			} else {
				if (ir.getBitmap(getString(R.string.domain) + picture + "00") == null)
					return true;
				bit = ir.getBitmap(getString(R.string.domain) + picture + "00");
			}

			// Fit decided once from aspect ratios, e.g. a 2000x1000 bitmap in a 1000x1000 view: 2
			// > 1, so type 0, size 0.5, ty (1000-500)/2 = 250, centred vertically.
			if (type == -1) {
				if (bit.getWidth() * 1f / image.getWidth() > bit.getHeight()
						* 1f / image.getHeight()) {
					type = 0;
					size = image.getWidth() * 1f / bit.getWidth();
					ty = (image.getHeight() - size * bit.getHeight()) / 2f;
				} else {
					type = 1;
					size = image.getHeight() * 1f / bit.getHeight();
					// 高度铺满时水平居中
					tx = (image.getWidth() - size * bit.getWidth()) / 2f;
				}
			}
			if (bit == null)
				;
			else if (event.getPointerCount() >= 2) {
				// When the second finger lands mid-gesture, the baseline is taken from this event
				// so the zoom ratio starts at 1.
				if (!dou) {
					x1 = event.getX(0);
					y1 = event.getY(0);
					x2 = event.getX(1);
					y2 = event.getY(1);
					length = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
							* (y1 - y2));
					dou = true;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX(0);
					y1 = event.getY(0);
					x2 = event.getX(1);
					y2 = event.getY(1);
					length = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
							* (y1 - y2));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float len = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
							+ (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
					size = size * len / length;
					if (type == 0 && size < image.getWidth() * 1f / bit.getWidth()) {
						size = image.getWidth() * 1f / bit.getWidth();
						ty = (image.getHeight() - size * bit.getHeight()) / 2f;
					}else if (type == 1 && size < image.getHeight() * 1f / bit.getHeight()) {
						size = image.getHeight() * 1f / bit.getHeight();
						tx = (image.getWidth() - size * bit.getWidth()) / 2f;
					}
					// Keeps the content under the pinch midpoint fixed: new offset = new midpoint
					// + (old offset − old midpoint) × zoom ratio.
					tx = (event.getX(0) + event.getX(1)) / 2 + (tx - (x1 + x2) / 2)
							* len / length;
					ty = (event.getY(0) + event.getY(1)) / 2 + (ty - (y1 + y2) / 2)
							* len / length;

					// If the scaled width fills the view, tx is kept between view − scaled width
					// and 0 so no gap shows; otherwise tx is kept between 0 and view − scaled
					// width so the image stays fully inside.
					if (type == 0 || size >= image.getWidth() * 1f / bit.getWidth()) {
						if (tx > 0) {
							tx = 0;
						} else if (tx < image.getWidth() - bit.getWidth() * size) {
							tx = image.getWidth() - bit.getWidth() * size;
						}
					} else {
						if (tx > image.getWidth() - bit.getWidth() * size) {
							tx = image.getWidth() - bit.getWidth() * size;
						} else if (tx < 0) {
							tx = 0;
						}
					}
					// Same rule on the vertical axis for ty.
					if (type == 1 || size >= image.getHeight() * 1f / bit.getHeight()) {
						if (ty > 0) {
							ty = 0;
						} else if (ty < image.getHeight()
								- bit.getHeight() * size) {
							ty = image.getHeight() - bit.getHeight() * size;
						}
					} else {
						if (ty > image.getHeight() - bit.getHeight() * size) {
							ty = image.getHeight() - bit.getHeight() * size;
						} else if (ty < 0) {
							ty = 0;
						}
					}

					// The old rendered bitmap is kept until the new one is set on the view, and
					// only then recycled.
					Bitmap temp = bitmap;
					bitmap = ir.getBitmap(bit, image.getWidth(),
							image.getHeight(), size, tx, ty);
					image.setImageBitmap(bitmap);
					x1 = event.getX(0);
					y1 = event.getY(0);
					x2 = event.getX(1);
					y2 = event.getY(1);
					if (temp != null)
						temp.recycle();
					// The current spread becomes the baseline, so the next move scales by its own
					// ratio and not from the pinch start.
					length = len;
				}
			} else {
				// Coming back from two fingers, the baseline is moved to the remaining pointer so
				// the image does not jump.
				if (dou) {
					x1 = event.getX();
					y1 = event.getY();
					dou = false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (type == 0 && size < image.getWidth() * 1f / bit.getWidth()) {
						size = image.getWidth() * 1f / bit.getWidth();
						ty = (image.getHeight() - bit.getHeight()) / 2;
					} else if (type == 1 && size < image.getHeight() * 1f / bit.getHeight()) {
						size = image.getHeight() * 1f / bit.getHeight();
						tx = (image.getWidth() - bit.getWidth()) / 2;
					}
					// Panning adds the pointer movement since the last event to the offset.
					tx += event.getX() - x1;
					ty += event.getY() - y1;

					if (type == 0 || size >= image.getWidth() * 1f / bit.getWidth()) {
						if (tx > 0) {
							tx = 0;
						} else if (tx < image.getWidth() - bit.getWidth() * size) {
							tx = image.getWidth() - bit.getWidth() * size;
						}
					} else {
						if (tx > image.getWidth() - bit.getWidth() * size) {
							tx = image.getWidth() - bit.getWidth() * size;
						} else if (tx < 0) {
							tx = 0;
						}
					}
					if (type == 1 || size >= image.getHeight() * 1f / bit.getHeight()) {
						if (ty > 0) {
							ty = 0;
						} else if (ty < image.getHeight()
								- bit.getHeight() * size) {
							ty = image.getHeight() - bit.getHeight() * size;
						}
					} else {
						if (ty > image.getHeight() - bit.getHeight() * size) {
							ty = image.getHeight() - bit.getHeight() * size;
						} else if (ty < 0) {
							ty = 0;
						}
					}

					Bitmap temp = bitmap;
					bitmap = ir.getBitmap(bit, image.getWidth(),
							image.getHeight(), size, tx, ty);
					image.setImageBitmap(bitmap);
					x1 = event.getX();
					y1 = event.getY();
					if (temp != null)
						temp.recycle();
				}
			}
			return true;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// clip exists only in pick mode; camera and gallery results are passed to it so it can
		// finish clipping.
		if (clip != null)
			clip.dealPictureResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last rendered bitmap, which the touch handler made and so is owned here.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
}
