package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privavo.cloud.models.GlucoseValue;

/**
 * Horizontal ruler in steps of 0.1: the value sits under the centre line and a sideways drag
 * moves the scale under it.
 */
public class RulerWheel extends View {

	/** Value and bounds, in tenths. */
	int value, min, max = 333;
	int period;
	float step;
	float lastX;
	ValueChangeListener listener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RulerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		step = 8 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setValueChangeListener(ValueChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * A value of 0 or below starts at the default; the value is kept within min..max.
	 */
	public void setRange(float value, float min, float max, float defaultValue, int period) {
		this.min = Math.round(min * 10);
		this.max = Math.round(max * 10);
		this.period = period;
		this.value = clamp(Math.round((value > 0 ? value : defaultValue) * 10));
		invalidate();
	}

	public float getValue() {
		return value / 10f;
	}

	/** The colour of the value's level in the glucose sections of the period. */
	public int getGlucoseLevelColor() {
		return GlucoseValue.getColor(GlucoseValue.getValueLevel(getValue(), period));
	}

	private int clamp(int v) {
		return Math.max(min, Math.min(max, v));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int steps = (int) ((lastX - event.getX()) / step);
			if (steps != 0) {
				lastX -= steps * step;
				int v = clamp(value + steps);
				if (v != value) {
					value = v;
					invalidate();
					if (listener != null)
						listener.onValueChanged(getValue());
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		int h = getHeight();
		paint.setColor(0xFF999999);
		for (int v = min; v <= max; v++) {
			float x = cx + (v - value) * step;
			if (x < 0 || x > getWidth())
				continue;
			boolean whole = v % 10 == 0;
			canvas.drawLine(x, 0, x, whole ? h / 2f : h / 4f, paint);
			if (whole)
				canvas.drawText(String.valueOf(v / 10), x, h * 0.8f, paint);
		}
		paint.setColor(getGlucoseLevelColor());
		paint.setStrokeWidth(3);
		canvas.drawLine(cx, 0, cx, h * 0.6f, paint);
		paint.setStrokeWidth(0);
	}
}
