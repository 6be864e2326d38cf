/*
 * Draws a glucose reading as a colored circle with the value and "mmol/L" in white. setGlucose
 * stores the value and a status (0 green, 1 orange, 2 red) and schedules a redraw. A glucose of
 * exactly 0 means no reading: it overrides the status with gray and shows "N/A". The paint and the
 * radius are set up on the first draw with a nonzero width.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class GlucoseValueView extends View{

	Paint paint;

	int width;
	int height;
	float glucose;
	int radius;
	int status;

	public GlucoseValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int colorRed = Color.RED;
	int colorOrange = 0xFFFFB400;
	int colorGreen = 0xFF62AD01;
	int colorWhite = Color.WHITE;
	int colorGray = 0xFFF2F2F2;

	/**
	 * At most one decimal: 5.63 shows as "5.6" and 7.0 shows as "7".
	 */
	DecimalFormat format = new DecimalFormat("0.#");

	public void setGlucose(float g, int status) {
		this.glucose = g;
		this.status = status;
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// init paint
		if(width == 0){
			width = getWidth();
			height = getHeight();

			radius = Math.min(width,height)/2-2;

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.CENTER);
			paint.setStyle(Style.FILL_AND_STROKE);
			
		}
		canvas.drawColor(colorWhite);
		switch (status) {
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
		// Applies whatever the status is.
		if(glucose == 0)
			paint.setColor(colorGray);
		canvas.drawCircle(width/2, height/2, radius, paint);

		if(glucose == 0){
			paint.setColor(colorWhite);
			// Text size is 0.8 of the radius, drawn just below center; a radius of 50 gives 40 px
			// text.
			paint.setTextSize(radius*0.8f);
			canvas.drawText("N/A", width/2, height/2+radius*0.3f, paint);
		}else{
			paint.setColor(colorWhite);
			paint.setTextSize(radius*0.8f);
			canvas.drawText(format.format(glucose), width/2, height/2+radius*0.25f, paint);
			// For a radius of 50, the unit is 17.5 px text with its baseline 34 px below center,
			// under the number.
			paint.setTextSize(radius*0.35f);
			canvas.drawText("mmol/L", width/2, height/2+radius*0.68f, paint);
		}
	}


}
