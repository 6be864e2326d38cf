/*
 * Draws one filled circle on a white background, colored by a status code given to setValue: 0
 * green, 1 orange, 2 red. The paint and the size are set up in the first onDraw that sees a
 * nonzero width, so setValue may be called before layout.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BloodPressureValueView extends View {

	Paint paint;

	int width;
	int height;
	int radius;

	public BloodPressureValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int colorRed = Color.RED;
	int colorOrange = 0xFFFFB400;
	int colorGreen = 0xFF62AD01;
	int colorBackground = Color.WHITE;

	int value;

	/**
	 * Stores the code and calls postInvalidate, which may be called from any thread.
	 */
	public void setValue(int value) {
		this.value = value;
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// init paint
		if (width == 0) {
			// The size is captured once and kept, so a later resize does not change the radius.
			width = getWidth();
			height = getHeight();

			// Fits the smaller side with a 2 px margin; for example, 100 by 80 gives 80 / 2 - 2 =
			// 38.
			radius = Math.min(width, height) / 2 - 2;

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

		}
		canvas.drawColor(colorBackground);
		// Codes other than 0, 1 and 2 keep whatever color the paint last had.
		switch (value) {
		case 0:
			paint.setColor(colorGreen);
			break;
		case 1:
			paint.setColor(colorOrange);
			break;
		case 2:
			paint.setColor(colorRed);
			break;
		}
		canvas.drawCircle(width / 2, height / 2, radius, paint);
	}

}
