/*
 * Draws a gauge for one glucose reading: a scaled background bitmap, a needle rotated by where the
 * value falls between min and max, a circle showing the value and its unit, and min/max labels
 * underneath. The constructor decodes the three bitmaps and runs calculate(), which derives the
 * needle angle and color from the value and test time point. setData replaces those inputs,
 * resizes the view height and recomputes. Width, scale, paint and matrix are only set up on the
 * first onDraw, so setData can resize the view only after a draw has happened.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privavo.cloud.models.GlucoseValue;
import com.valvidor.tangguoyun.R;

import java.text.DecimalFormat;

public class MeasureResultView extends View {
	
	private Context context;
	private float r;
	/**
	 * Needle rotation in degrees; 0 to 180 while value lies between min and max.
	 */
	double angle;
	int width;
	int height;
	
	//背景，指针圆，数值圆，指针颜色，前景色，字体颜色, 最小值，最大值
	Bitmap bg, cir1,cir2;
	int cfore = 0xFFFFFFFF, ctext = 0xFF999999;
	Paint paint;
	float value = 3.2f,min = 1.1f,max = 33.3f,tmin = 4.0f,tmax = 8.2f;
	String state ="";
	/**
	 * Needle and value-text color, taken from the glucose level of value at testtime_point.
	 */
	int  cpoint;
	/**
	 * Factor that shrinks the background to fit the view width; it never enlarges, so it stays at
	 * most 1.
	 */
	float scale;
	Matrix matrix;
	
	private int testtime_point; // 测量时间点
	
	public MeasureResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bg = BitmapFactory.decodeResource(getResources(), R.drawable.measure_result_tu_bg);
		cir1 = BitmapFactory.decodeResource(getResources(), R.drawable.measure_result_tu_circular);
		cir2 = BitmapFactory.decodeResource(getResources(), R.drawable.measure_result_tu_circular2);
		Log.i("image", bg.getWidth()+"");
		calculate();
	}
	
	public void setData(float value, float min, float max ,float tmin ,float tmax, int testtime_point){
		this.value = value;
		this.min = min;
		this.max = max;
		this.testtime_point = testtime_point;
		// width stays 0 until the first onDraw, so before that the height is left for onDraw to
		// set.
		if(width > 0){
			//背景色等比缩放
			if(bg.getWidth() > width){
				scale = width * 1.0f / bg.getWidth();
			}else{
				scale = 1.0f;
			}
			//调整高度
			height = (int) ((bg.getHeight() * 0.95f + cir2.getHeight()/2) * scale);
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.height = height;
			setLayoutParams(layoutParams);
		}
		// A value of 0 or less keeps the previous angle and color, and onDraw then shows the empty
		// circle cir2 instead of needle and number.
		if(value > 0.0f){
			calculate();
		}
		postInvalidate();
	}
	
	DecimalFormat format = new DecimalFormat("0.#");
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One-time setup on the first draw, when the real width is known.
		if(width == 0){
			width = this.getWidth();
			matrix = new Matrix();
			if(bg.getWidth() > width){
				scale = width * 1.0f / bg.getWidth();
			}else{
				scale = 1.0f;
			}
			height = (int) ((bg.getHeight() * 0.95f + cir2.getHeight()/2) * scale);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(false);
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.height = height;
			setLayoutParams(layoutParams);
		}
		
		//填满背景
		canvas.drawColor(cfore);
		
		
		
		matrix.setScale(scale, scale);
		// Centers the scaled background horizontally at the top of the view.
		matrix.postTranslate(width/2 - bg.getWidth()*scale/2, 0);
		
		canvas.drawBitmap(bg, matrix, paint); // 画背景
		
		if(value > 0.0f){
			
			paint.setColor(cpoint);  // 画指针
			// Pivot of the needle, at 90% of the scaled background height.
			float y = bg.getHeight()*0.90f*scale;
			canvas.rotate((float)angle, width/2,y);
			// Fifteen lines from (50, y) to the center with end offsets -7 to 7 fan into a wedge,
			// thin at the tip and wide at the pivot; a positive canvas rotation is clockwise, so 0
			// degrees points left toward the min label, 90 up and 180 right toward max.
			for(int i=-7;i<8;i++){
				canvas.drawLine(50, y, width/2, y+i, paint);
			}
			// Undoes the rotation so the circle and text below are drawn upright.
			canvas.rotate(-(float)angle, width/2,y);
			
			//画圆圈
			matrix.setScale(scale, scale);
			matrix.postTranslate(width/2 - cir1.getWidth()*scale/2, (bg.getHeight()*0.9f - cir1.getHeight()/2)*scale);
			canvas.drawBitmap(cir1, matrix, paint);
			
			paint.setTextSize(cir1.getWidth()*scale/3);
			paint.setColor(cpoint);
			float tempy = bg.getHeight()*scale*0.95f;
			canvas.drawText(format.format(value),width/2, tempy, paint);
			//单位
			paint.setTextSize(cir1.getWidth()*scale/8);
			paint.setColor(ctext);
			canvas.drawText("mmol/L",width/2, tempy+ cir1.getWidth()*scale/5, paint);
			
		}else{
			matrix.setScale(scale, scale);
			matrix.postTranslate(width/2 - cir2.getWidth()*scale/2, (bg.getHeight()*0.9f - cir2.getHeight()/2)*scale);
			canvas.drawBitmap(cir2, matrix, paint);
			
		}
		//左右底部
		paint.setTextSize(cir1.getWidth()*scale/5);
		paint.setColor(ctext);
		// Min and max labels sit at 1/9 and 8/9 of the width, under the left and right ends of the
		// arc.
		canvas.drawText(format.format(min),width/9, bg.getHeight()*scale + cir1.getWidth()*scale/4 - 10, paint);
		canvas.drawText(format.format(max),width*8/9, bg.getHeight()*scale + cir1.getWidth()*scale/4 - 10, paint);
		paint.setTextSize(cir1.getWidth()*scale/9);
		canvas.drawText("最低值",width/9, bg.getHeight()*scale + cir1.getWidth()*scale*3/8, paint);
		canvas.drawText("最高值",width*8/9, bg.getHeight()*scale + cir1.getWidth()*scale*3/8, paint);
		
	}
	
	public static float px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Divides pixels by display density to get dp, then adds 0.5.
		return pxValue / scale + 0.5f;
	}
	
	public void calculate(){
		state = GlucoseValue.getValueLevelStr(value, testtime_point);
		
		r = px2dip(context, bg.getWidth())/2.0f;
		// The radius cancels out: angle = 180 * (value - min) / (max - min). With the defaults
		// 3.2, 1.1 and 33.3 this is about 11.7 degrees; a value of 17.2 gives 90.
		double l = Math.PI *r * ((value - min)/(max - min)); 
		//弧度
		double al = l/r;
		//弧度制 转换为角
		angle = (al / Math.PI) * 180;
		Log.d("Angle", angle+"度");
		
		cpoint = GlucoseValue.getColor(GlucoseValue.getValueLevel(value, testtime_point));
	}
	public String getState() {
		return state;
	}
	
	public int getColor(){
		return cpoint;
	}
	
	
}
