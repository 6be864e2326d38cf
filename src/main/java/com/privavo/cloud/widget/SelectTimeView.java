/*
 * Round picker with seven meal-time labels placed around a dial, and a pointer aimed at the
 * selected one. The constructor preselects a label from the current hour. A tap selects the label
 * circle it lands in if it is released quickly inside the same circle, and then tells the listener
 * the time point. selectedIndex indexes timeLabels. valueMap turns it into a stored value for
 * getValue and setValue, and getTimePoint turns it into 0, 1 or 2. Geometry and paint are set up
 * on the first onDraw, which also makes the height equal to the width.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

public class SelectTimeView extends View {
	String[] timeLabels = new String[] { "午餐前", "早餐后", "空腹", "睡前", "晚餐后",
			"晚餐前", "午餐后" };
	/**
	 * valueMap[i] is the value for timeLabels[i]. For example, index 2 gives 0 and index 3 gives
	 * 7.
	 */
	int[] valueMap = new int[] { 2, 1, 0, 7, 5, 4, 3 };

	int width;
	int height;
	float textSize = 14;
	double angleStep;
	int outerColor = 0xfff5f5f5;
	int lightColor = 0xffffffff;// 白色
	int selectedColor = 0xff159af3;// 湖蓝
	int textColor = 0xff666666;// 灰色
	int selectedIndex = 0;
	/**
	 * -1 means no label is being pressed.
	 */
	int pressedIndex = -1;
	long touchDownTime=0;
	Paint paint;
	OnTimeChangedListener timeListener;

	public SelectTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses the local hour. For example, 13 fails the checks below 12 and passes "< 15", which
		// selects index 6.
		int time = new Date().getHours();
		if (time < 9) {
			selectedIndex = 2;
		} else if (time < 10) {
			selectedIndex = 1;
		} else if (time < 12) {
			selectedIndex = 0;
		} else if (time < 15) {
			selectedIndex = 6;
		} else if (time < 18) {
			selectedIndex = 5;
		} else if (time < 20) {
			selectedIndex = 4;
		} else {
			selectedIndex = 3;
		}

	}

	/**
	 * An out-of-range index is ignored, but the view is still resized and redrawn.
	 */
	public void setSelect(int s) {
		if (s >= 0 && s < timeLabels.length) {
			selectedIndex = s;
		}
		// width stays 0 until the first onDraw, so before that the layout is not touched.
		if (width > 0) {
			// The height stays equal to the width so the circle fits.
			height = width;
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// A width of 0 marks the first draw. paint is created only here, so all drawing below
		// depends on this block having run. With a width of 400, the text size is 20.
		if (width == 0) {
			width = getWidth();
			height = width;
			paint = new Paint();
			textSize = width / 20;

			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextSize(textSize);
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
			// The seven labels are spaced 2π/7 apart. Index 0 sits at the top, and higher indices
			// go counter-clockwise, because x subtracts the sine.
			angleStep = Math.PI * 2 / timeLabels.length;
		}

		canvas.drawColor(lightColor);
		paint.setColor(outerColor);
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		paint.setColor(lightColor);
		canvas.drawCircle(width / 2, width / 2, width / 2 * 1 / 2, paint);
		paint.setColor(selectedColor);
		canvas.drawCircle(width / 2, width / 2, width / 5, paint);

		paint.setColor(lightColor);
		canvas.drawCircle(width / 2, width / 2, width * 3 / 20, paint);

		// The pointer is a triangle. Its tip is on the inner ring radius at the selected angle,
		// and its base corners sit at radius width/5, π/10 to either side.
		int r = width / 2 * 1 / 2;
		Path path = new Path();
		path.moveTo(width / 2 - (int) (r * Math.sin(selectedIndex * angleStep)),
				width / 2 - (int) (r * Math.cos(selectedIndex * angleStep)));
		int r1 = width / 5;
		path.lineTo(
				width / 2
						- (int) (r1 * Math.sin(selectedIndex * angleStep
								- Math.PI / 10)),
				width / 2
						- (int) (r1 * Math.cos(selectedIndex * angleStep
								- Math.PI / 10)));
		path.lineTo(
				width / 2
						- (int) (r1 * Math.sin(selectedIndex * angleStep
								+ Math.PI / 10)),
				width / 2
						- (int) (r1 * Math.cos(selectedIndex * angleStep
								+ Math.PI / 10)));
		path.close();
		paint.setColor(selectedColor);
		canvas.drawPath(path, paint);

		if (timeLabels != null) {
			if (timeLabels.length > 0) {
				// For a width of 400, label centres are 150 from the middle and each label circle
				// has a radius of 50.
				int r2 = width * 3 / 8;// 按钮中心半径
				int dr = width / 8;// 按钮尺寸
				for (int i = 0; i < timeLabels.length; i++) {
					if (selectedIndex == i) {
						paint.setColor(selectedColor);
					} else {
						paint.setColor(lightColor);
					}
					canvas.drawCircle(
							width / 2 - (int) (r2 * Math.sin(i * angleStep)),
							width / 2 - (int) (r2 * Math.cos(i * angleStep)),
							dr, paint);

					if (selectedIndex == i) {
						paint.setColor(lightColor);
					} else {
						paint.setColor(textColor);
					}
					// Adding half the text size moves the baseline down so the text sits roughly
					// centred in its circle.
					canvas.drawText(timeLabels[i],
							width / 2 - (int) (r2 * Math.sin(i * angleStep)),
							width / 2 - (int) (r2 * Math.cos(i * angleStep))
									+ textSize / 2, paint);
				}
			}

		}
		paint.setColor(textColor);
		canvas.drawText("请选时间段", width / 2, width / 2 + textSize / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This must match the label radius in onDraw, or taps would miss the drawn circles.
		int r2 = width * 3 / 8;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pressedIndex != -1) {
				pressedIndex = -1;
			}

			float x = event.getX();
			float y = event.getY();

			for (int i = 0; i < timeLabels.length; i++) {
				float centerX = width / 2 - (int) (r2 * Math.sin(i * angleStep));
				float centerY = width / 2 - (int) (r2 * Math.cos(i * angleStep));
				// A squared distance below width²/64 means within width/8, the drawn circle
				// radius. For width 400 the limit is 2500, which is a distance of 50.
				if ((x - centerX) * (x - centerX) + (y - centerY)
						* (y - centerY) < width * width / 64) {
					pressedIndex = i;
					break;
				}

			}
			// The press time is stored only when a label was hit.
			if (pressedIndex!=-1){
				touchDownTime = System.currentTimeMillis();
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pressedIndex != -1) {
				// A tap counts only if it is released within 500 ms and still inside the circle
				// that was pressed.
				if (System.currentTimeMillis()-touchDownTime<500){
					float x = event.getX();
					float y = event.getY();
					float centerX = width / 2
							- (int) (r2 * Math.sin(pressedIndex * angleStep));
					float centerY = width / 2
							- (int) (r2 * Math.cos(pressedIndex * angleStep));
					if ((x - centerX) * (x - centerX) + (y - centerY)
							* (y - centerY) < width * width / 64) {
						selectedIndex = pressedIndex;
						if (timeListener != null) {
							timeListener.onTimePointChanged(getTimePoint());
						}
						postInvalidate();
					}
				}
				pressedIndex = -1;
			}
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (pressedIndex != -1) {
				pressedIndex = -1;
			}
		}
		// Returning true keeps the view receiving the rest of each gesture, so ACTION_UP arrives
		// after ACTION_DOWN.
		return true;
	}

	public int getValue() {
		return valueMap[selectedIndex];
	}

	/**
	 * A value that is not in valueMap leaves the selection as it was, but still redraws.
	 */
	public void setValue(int value) {
		for (int i = 0; i < valueMap.length; i++) {
			if (valueMap[i] == value) {
				selectedIndex = i;
				break;
			}
		}
		postInvalidate();
	}

	/**
	 * Index 3 is the only one that gives 2. Indices 1, 4 and 6 give 1, and the rest give 0.
	 */
	public int getTimePoint() {
		switch (selectedIndex) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 0;
		case 3:
			return 2;
		case 4:
			return 1;
		case 5:
			return 0;
		case 6:
			return 1;
		default:
			return 0;
		}
	}

	public OnTimeChangedListener getOnTimeChanged() {
		return timeListener;
	}

	public void setOnTimeChanged(OnTimeChangedListener l) {
		timeListener=l;
	}
}
