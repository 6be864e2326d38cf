/*
 * Overlay view that darkens everything outside a centered rectangle and draws a one-pixel white
 * border around it. setClipFrameShape picks one of three rectangle proportions and triggers a
 * redraw through invalidate.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipImage extends View{

	/**
	 * Selects the proportions used by onDraw; values other than 1, 2 or 3 keep the defaults, which
	 * match shape 1.
	 */
	int frameShape = 1;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		Paint paint = new Paint();
		// Defaults equal shape 1, so any unknown shape still draws a valid frame.
		int top = (height - (width * 9) / 10) / 2;
		int bottom = (height + (width * 9) / 10) / 2;
		int left = width / 20;
		int right = width * 19 / 20;
		// On a 1080-wide view, shape 1 gives a box 972 tall spanning x 54 to 1026, shape 2 a box
		// 486 tall with the same sides, and shape 3 a box 1215 tall spanning x 135 to 945.
		switch (frameShape) {
		case 1:
			top = (height - (width * 9) / 10) / 2;
			bottom = (height + (width * 9) / 10) / 2;
			left = width / 20;
			right = width * 19 / 20;
			break;
		case 2:
			top = (height - (width * 9) / 20) / 2;
			bottom = (height + (width * 9) / 20) / 2;
			left = width / 20;
			right = width * 19 / 20;
			break;
		case 3:
			top = (height - (width * 9) / 8) / 2;
			bottom = (height + (width * 9) / 8) / 2;
			left = width / 8;
			right = width * 7 / 8;
			break;
		}
		// Translucent black, with alpha 0xaa, for the four bands around the box.
		paint.setColor(0xaa000000);
		// Draw top part
		canvas.drawRect(0, 0, width, top, paint);
		// Draw left part
		canvas.drawRect(0, top, left, bottom, paint);
		// Draw right part
		canvas.drawRect(right, top, width, bottom, paint);
		// Draw bottom part
		canvas.drawRect(0, bottom, width, height, paint);

		//Draw the rectangle area
		paint.setColor(0xffffffff);
		// Each border strip lies one pixel outside the box, so the clear area itself is not
		// covered.
		canvas.drawRect(left - 1, top - 1, right + 1, top, paint);
		canvas.drawRect(left - 1, top, left, bottom, paint);
		canvas.drawRect(right, top, right + 1, bottom, paint);
		canvas.drawRect(left - 1, bottom, right + 1, bottom + 1, paint);
	}

	/**
	 * Constructor
	 * @param context
	 */
	public ClipImage(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public ClipImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ClipImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set cut rectangle frame shape
	 * @param flag
	 */
	public void setClipFrameShape(int flag) {
		frameShape = flag;
		invalidate();
	}
	
}
