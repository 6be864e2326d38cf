/*
 * Draws a circular progress ring: a full circle as the track, then an arc that starts at twelve
 * o'clock (270°) and sweeps progress/max of a full turn clockwise. Style 0 draws a stroked arc
 * with round ends, style 1 a filled wedge, and any other value only the track. Colours, sizes, max
 * and style come from styled attributes in the constructor. setProgress validates and clamps the
 * value, then calls postInvalidate so it can be called off the UI thread.
 */
package com.privavo.cloud.ui.sport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valvidor.tangguoyun.R;

public class RoundProgressBar extends View {

	private Paint paint = new Paint();
	private int stepCount = 0;     //定义万步中的步数
    private double kmCount = 0;     //定义里程数
    private int cricleColor;
	private int cricleProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;

	private float progress;
	private int max;
	private int style;
	private boolean displayPercent;


	/**
	 * The one- and two-argument constructors delegate here; unset attributes default to opaque
	 * green colours, text size 15, ring width 5, max 100 and style 0.
	 */
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The ring colour is fixed grey and is not read from attributes.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		cricleColor = Color.rgb(238, 238, 238);
		cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);

		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		displayPercent = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);

		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

		// Must follow every attribute read; the TypedArray cannot be used after recycling.
		mTypedArray.recycle();
	}
    //设置步数
    public void setStepCount(int stepCount){
        this.stepCount = stepCount;
    }
    //设置里程
    public void setKmCount(double kmCount){
        this.kmCount = kmCount;
    }
	public void setRoundProgressColor(int color) {
		this.cricleProgressColor = color;
	}
	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only the width is used, so the ring assumes a square view; getWidth()/2 is integer
		// division, so a width of 101 gives centre 50.
		float centre = getWidth() / 2; // 获取圆心的x坐标
		// Half the stroke is subtracted so the ring stays inside the view: width 100 and
		// roundWidth 10 give radius 45, a stroke from 40 to 50 out from the centre.
		float radius = centre - roundWidth / 2; // 圆环的半径
		new Paint().setColor(cricleProgressColor);
        paint.setColor(cricleColor);//设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE);   //设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 设置抗锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        Log.e("log","" + centre);
	    paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// The Paint is shared, so stroke width and colour go back to ring values before the arc is
		// drawn.
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
			case 0:
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeCap( Paint.Cap.ROUND);
				// Sweep is progress*360/max: progress 25 with max 100 gives 90°, a quarter turn
				// clockwise from the top.
				canvas.drawArc(oval, 270, progress * 360 / max, false, paint); // 根据进度画圆弧
				break;
			case 1:
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// A zero sweep draws no wedge in fill mode.
				if(progress!=0)
				canvas.drawArc(oval, 270, progress * 360 / max, true, paint); // 根据进度画圆弧
				break;
		}


	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted; existing progress is not re-clamped to the new max.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized float getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(float progress) {
		// Negative values throw; values above max are clamped to max, so 150 with max 100 stores
		// 100.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCricleColor() {
		return cricleColor;
	}

	/**
	 * Colour and size setters do not invalidate; changes show only at the next redraw.
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
