/*
 * Draws a weekly duty timetable: a grid of 8 columns by 4 rows, with weekday headers, period
 * labels in the first column and a circled type label in each cell that has a duty. setData turns
 * each Duty into three parallel arrays of column, row and label indexes, which onDraw reads. The
 * view's height is set to 3.6 eighths of its width, both on the first draw and in setData. Until
 * data arrives, a loading message is drawn instead of the grid.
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
import android.view.ViewGroup;

import com.privavo.cloud.models.Duty;

import java.util.Date;
import java.util.List;

public class DoctorDutyTable extends View{
	
	/**
	 * Parallel arrays with one entry per duty. weekdays holds 0 for Monday up to 6; timeSlots and
	 * dutyTypes are 0-based.
	 */
	int[] weekdays;
	int[] timeSlots;
	int[] dutyTypes;
	
	Paint paint;
	int width;
	/**
	 * The height of the whole table, not of one row; each row is a quarter of it.
	 */
	int cellHeight;
	float textSize = 14;
	int lineColor = 0xFFD0D0D0;
	int textColor = 0xFF2D2E2E;
	int dutyColor = 0xFF0D7AFF;
	
	
	/**
	 * Monday first, matching the column index computed in setData.
	 */
	String[] weekdayLabels = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	String[] periodLabels = {"上午", "下午", "晚上"};
	String[] dutyTypeLabels = {"专", "普", "特"};
	
	public DoctorDutyTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void setData(List<Duty> data) {
		// A null or empty list is ignored, so any earlier data, or the loading state, stays on
		// screen.
		if(data != null && data.size() > 0){
			int dutyPlanLen = data.size();
			weekdays = new int[dutyPlanLen];
			timeSlots = new int[dutyPlanLen];
			dutyTypes = new int[dutyPlanLen];
			for (int i = 0; i < dutyPlanLen; i ++) {
				Duty duty = data.get(i);
				// column index with Monday first
				weekdays[i] = (new Date(duty.getDuty_date_stamp() * 1000L).getDay() + 6) % 7;
				// The 1-based fields become indexes into periodLabels and dutyTypeLabels, so they
				// must be 1 to 3 for the labels to be found when drawing.
				timeSlots[i] = duty.getDuty_time() - 1;
				dutyTypes[i] = duty.getDuty_type() - 1;
			}
			
			if(width > 0){
				// width / 8 is integer division done first; a width of 800 gives 100 * 3.6 = 360
				// px. If the view is not yet measured, the first onDraw sets the height instead.
				cellHeight = (int) (width / 8 * 3.6f);
				ViewGroup.LayoutParams params = this.getLayoutParams();
				params.height = cellHeight;
				this.setLayoutParams(params);
			}
			
			this.postInvalidate();
		}

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//init paint
		if(width == 0){
			width = getWidth();
			cellHeight = (int) (width / 8 * 3.6f);
			paint = new Paint();
			// Integer division; for example, 800 / 24 = 33.
			textSize = width / 24;
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.CENTER);
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.height = cellHeight;
			this.setLayoutParams(params);
		}
		
		canvas.drawColor(Color.WHITE);
		if (weekdays != null) {
			paint.setStyle(Style.FILL);
			paint.setColor(lineColor);
			// The nine vertical lines bound the label column plus seven day columns; the five
			// horizontal lines bound the header row plus three periods.
			for (int i = 0; i < 9; i ++) {
				canvas.drawLine(width * i / 8, 0, width * i / 8, cellHeight, paint);
			}
			for (int i = 0; i < 5; i ++) {
				canvas.drawLine(0, cellHeight * i / 4, width, cellHeight * i / 4, paint);
			}
			//draw weekday text
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			for (int i = 0; i < weekdayLabels.length; i ++) {
				// Centers each label in column i + 1, after the period-label column. Half the text
				// size lowers the baseline so the text sits near the middle of the header row.
				canvas.drawText(weekdayLabels[i], width * (i + 1.5f) / 8, cellHeight / 8 + textSize / 2, paint);
			}
			for (int i = 0; i < periodLabels.length; i ++) {
				canvas.drawText(periodLabels[i], width * 0.5f / 8, cellHeight * (i + 1.5f) / 4 + textSize / 2, paint);
			}
			//draw duty text
			paint.setTextSize(textSize * 1.5f);
			paint.setColor(dutyColor);
			for (int i = 0; i < weekdays.length; i ++) {
				// Cell center for a width of 800, Monday (0) and the second period (1): x = 800 *
				// 1.5 / 8 = 150 and y = cellHeight * 2.5 / 4.
				canvas.drawText(dutyTypeLabels[dutyTypes[i]], width * (weekdays[i] + 1.5f) / 8, 
						cellHeight * (timeSlots[i] + 1.5f) / 4 + textSize * 1.2f / 2, paint);
			}
			//draw circle
			paint.setStyle(Style.STROKE);
			paint.setColor(dutyColor);
			for (int i = 0; i < weekdays.length; i ++) {
				// Same center as the label, with a radius of 1.15 times the base text size, so the
				// circle surrounds the enlarged label.
				canvas.drawCircle(width * (weekdays[i] + 1.5f) / 8, 
						cellHeight * (timeSlots[i] + 1.5f) / 4, textSize * 1.15f, paint);
			}
			
			
		} else {
			paint.setStyle(Style.FILL);
			paint.setTextSize(textSize * 1.5f);
			paint.setColor(dutyColor);
			canvas.drawText("正在加载数据……", width / 2, cellHeight / 2+ textSize * 1.5f / 2, paint);
		}
		
	}

}
