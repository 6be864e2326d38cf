/*
 * Draws a vertical six-level scale, lowest level at the bottom, with a coloured bar per level and
 * a triangle marker beside the level computed by setData. The width is derived from the height on
 * the first onDraw and pushed into the layout params, and setData repeats that push later.
 * getColor and getState return the current level's colour and name.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PressureResultView extends View {
	// 尺寸
	int viewWidth;
	int viewHeight;

	// 颜色
	int backgroundColor = 0xffffffff;
	int textColor = 0xff999999;
	int[] levelColors = { 0xff1fd7e2, 0xff40db1b, 0xffccff00, 0xffffb400,
			0xffff6406, 0xfff70426 };

	String[] levelNames = { "低血压", "理想", "正常", "轻度", "中度", "重度" };

	// 宽度
	float labelWidth;

	// 数据
	Paint paint;
	/**
	 * Index into levelNames and levelColors, 0 to 5. It is kept as it was when setData gets null.
	 */
	int level = 1;
	/**
	 * The height is divided by this to size the text, bar width and marker, e.g. a 600 px height
	 * gives 30.
	 */
	int sections = 20;
	int[] values;

	public PressureResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(int[] values) {
		this.values = values;
		if (values != null) {
			// Level is 0 unless values[0] + values[1] is at least 90 and values[1] at least 60.
			// Otherwise the first pair of limits exceeded decides; e.g. {70, 75} sums to 145,
			// which is within 179/109 and 159/99 but over 139, so level 3.
			if (values[0] + values[1] >= 90 && values[1] >= 60) {
				if (values[0] + values[1] <= 179 && values[1] <= 109) {
					if (values[0] + values[1] <= 159 && values[1] <= 99) {
						if (values[0] + values[1] <= 139 && values[1] <= 89) {
							if (values[0] + values[1] <= 119 && values[1] <= 79) {
								level = 1;
							} else {
								level = 2;
							}
						} else {
							level = 3;
						}
					} else {
						level = 4;
					}
				} else {
					level = 5;
				}
			} else {
				level = 0;
			}
		}
		// Before the first draw, viewWidth is 0 and the width is left to onDraw.
		if (viewWidth > 0) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = viewWidth;
			setLayoutParams(params);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewWidth == 0) {
			viewHeight = this.getHeight();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextSize(viewHeight / sections);
			// The label column is as wide as the first name; e.g. height 600 gives text size 30
			// and a width of labelWidth + 10 + 60.
			labelWidth = paint.measureText(levelNames[0]);
			viewWidth = (int) (labelWidth + 10 + viewHeight * 2
					/ sections);
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = viewWidth;
			setLayoutParams(params);
		}
		// background
		canvas.drawColor(backgroundColor);
		// content
		for (int i = 0; i < levelNames.length; i++) {
			paint.setColor(textColor);
			// Row i spans h*(5-i)/6 to h*(6-i)/6, so row 0 is at the bottom. The label baseline
			// sits half a section below the row centre, e.g. 565 for row 0 at height 600.
			canvas.drawText(levelNames[i],
					labelWidth,
					viewHeight * (levelNames.length - i - 0.5f)
							/ levelNames.length + viewHeight / sections
							/ 2, paint);
			paint.setColor(levelColors[i]);
			// The bottom and top rows end in a half-disc of radius h/sections/2, so the six bars
			// form one rounded column. Middle rows are plain rectangles with 2 px gaps.
			if (i == 0) {
				canvas.drawRect(labelWidth + 5, viewHeight
						* (levelNames.length - i - 1) / levelNames.length
						+ 2, labelWidth + 5 + viewHeight / sections,
						viewHeight * (levelNames.length - i)
								/ levelNames.length - 2 - viewHeight
								/ sections / 2, paint);
				canvas.drawCircle(labelWidth + 5 + viewHeight / sections
						/ 2, viewHeight * (levelNames.length - i)
						/ levelNames.length - 2 - viewHeight / sections
						/ 2, viewHeight / sections / 2, paint);
			} else if (i == levelNames.length - 1) {
				canvas.drawRect(labelWidth + 5, viewHeight
						* (levelNames.length - i - 1) / levelNames.length
						+ 2 + viewHeight / sections / 2, labelWidth + 5
						+ viewHeight / sections, viewHeight
						* (levelNames.length - i) / levelNames.length - 2,
						paint);
				canvas.drawCircle(labelWidth + 5 + viewHeight / sections
						/ 2, viewHeight * (levelNames.length - i - 1)
						/ levelNames.length + 2 + viewHeight / sections
						/ 2, viewHeight / sections / 2, paint);
			} else {
				canvas.drawRect(labelWidth + 5, viewHeight
						* (levelNames.length - i - 1) / levelNames.length
						+ 2, labelWidth + 5 + viewHeight / sections,
						viewHeight * (levelNames.length - i)
								/ levelNames.length - 2, paint);
			}
		}
		Path path = new Path();
		// The marker is a triangle pointing left at the bar. Its tip is 3 px right of the bar and
		// centred on the level's row, and it is 3/4 of a section long.
		path.moveTo(labelWidth + 8 + viewHeight / sections,
				viewHeight
						* (levelNames.length - level - 0.5f)
						/ levelNames.length);
		path.lineTo((labelWidth + 8 + 7 * viewHeight / sections / 4),
				viewHeight
						* (levelNames.length - level - 0.5f)
						/ levelNames.length - 0.45f * viewHeight / sections);
		path.lineTo((labelWidth + 8 + 7 * viewHeight / sections / 4),
				viewHeight
						* (levelNames.length - level - 0.5f)
						/ levelNames.length + 0.45f * viewHeight / sections);
		path.close();
		paint.setColor(levelColors[level]);
		canvas.drawPath(path, paint);
	}

	public int getColor(){
		return levelColors[level];
	}
	
	public String getState(){
		return levelNames[level];
	}
}
