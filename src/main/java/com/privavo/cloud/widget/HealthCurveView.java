/*
 * Draws a horizontally scrollable chart of values with one curve per key: three coloured meal
 * curves when dataType is 0 or 1, and a single curve under key "7" when it is 2. The constructor
 * builds a HealthCurveData, registers itself with it and derives the top of the scale from the
 * data maximum. The first onDraw fixes the view size and the Paint, and valueToY and every later
 * drawing step depend on that. Each draw paints the legend, then drawChart and drawCurves, then
 * masks the side margins and draws the axes and scale labels. onTouchEvent turns drags into
 * scrollOffset and quick taps into a selection that drawCurves matches to a data point.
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

import com.privavo.cloud.models.Target;
import com.privavo.cloud.util.SessionManager;

import java.text.DecimalFormat;

public class HealthCurveView extends View{
	
	/*以下配置固定，可以参数化*/
	
	//高宽比
	float heightRatio = 1.2f;
	//线宽
	float lineWidth = 3.2f;
	//基本颜色
	int colorRed = 0xFFFF0000;
	int colorOrange = 0xFFFFB400;
	int colorGreen = 0xFF62AD01;
	int colorWhite = 0xFFFFFFFF;
	int colorGray = 0xFF898989;
	int colorLightGray = 0xFFBDBCBC;
	int colorAxis = 0xFFB3B3B3;
	int colorGrid = 0xFFECECEC;
	int colorBreakfast = 0xFF005991;
	int colorLunch = 0xFFAD125E;
	int colorDinner = 0xFFCB01EF;
	int colorSleep = 0xFF12ADA0;
	int colorBand = 0xFFEBFFF0;
	int highlightColorA = 0x6062AD01;
	int highlightColorB = 0x60FF0000;
	int highlightColorC = 0x60FFB400;
	
	/*以下配置固定，可以参数化*/
	
	/*以下配置固定*/
	
	//高亮按钮的触摸处理
	long touchTime = 0;
	
	//横向滚动偏移及触摸起点
	float scrollOffset;
	/**
	 * Touch-down position. Drags are measured from it, and a tap must end within 5 px of it on
	 * both axes.
	 */
	float downX;
	float downY;
	/**
	 * Drag distance already added to scrollOffset during this gesture, so each move can swap the
	 * old distance for the new one instead of piling them up.
	 */
	float lastDeltaX;

	//需要高亮的值X坐标信息
	float selectedX;
	/**
	 * selectedX and selectedY hold the tapped or snapped point in screen coordinates with the
	 * scroll included; 0,0 means nothing is selected.
	 */
	float selectedY;

	//时间坐标项的缓存
	String[] weekdayLabels = {"一", "二", "三","四", "五", "六", "日"};
	
	//页面分辨率
	int viewWidth;
	int viewHeight;
	
	//各类数据最大值，各类范围
	float maxValue = 8.2f;
	/**
	 * midValue and minValue bound the shaded band, and together with maxValue they are the three
	 * labelled scale values.
	 */
	float midValue = 8.2f;
	float minValue = 3.3f;
	/**
	 * Prints at most one decimal, so 9.0 shows as "9".
	 */
	DecimalFormat valueFormat = new DecimalFormat("0.#");
	
	//数据类型 0、1为三餐数据，2为睡前数据
	int dataType = 0;
	String[] keyGroupZero = {"0", "2", "4"};
	String[] keyGroupOne = {"1", "3", "5"};
	/**
	 * Chosen from the two groups inside drawCurves by dataType. It stays at the last group used
	 * while dataType is 2, and it is null until a draw has run.
	 */
	String[] currentKeys;
	
	HealthCurveData dataSource;
	Paint paint;
	
	Target userTarget;
	SessionManager cacheManager = SessionManager.getInstance();
	/*以下配置固定*/
	
	
	public HealthCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//数据源
		dataSource = new HealthCurveData(context);
		dataSource.setCurveView(this);
		// Top of the scale is the data maximum plus 0.3, but never below 9.0; e.g. a maximum of
		// 10.0 gives 10.3, and a maximum of 7.5 gives 9.0.
		maxValue = dataSource.getMaxValue() + 0.3f;
		if(maxValue  < 9.0f){
			maxValue = 9.0f;
		}
		
		if(cacheManager.get("user_target") != null){
			userTarget = (Target)cacheManager.get("user_target");
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) { // override onDraw
		super.onDraw(canvas);
		// Sizing happens here because getWidth is only known after layout; the forced height is
		// then applied through setLayoutParams, which requests a new layout.
		if (viewWidth == 0) {
			// 画布
			viewWidth = getWidth();
			viewHeight = (int)(viewWidth * heightRatio);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.height = viewHeight;
			this.setLayoutParams(params);
		}
		canvas.drawColor(colorWhite);
		if(dataType != 2){
			float strokeWidth = paint.getStrokeWidth();
			// The three legend items take 115 px each (345 px in all), and the rest is split into
			// four equal gaps; e.g. width 720 gives (720-345)/4 = 93 px per gap.
			int separateWidth = (viewWidth - 345) / 4;
			paint.setStrokeWidth(lineWidth);
			paint.setTextSize(28);
			paint.setColor(colorBreakfast);
			canvas.drawLine(separateWidth, 28, separateWidth + 50, 28, paint);
			canvas.drawCircle(separateWidth + 25, 28, 3, paint);
			paint.setColor(colorLunch);
			canvas.drawLine(separateWidth * 2 + 115, 28, separateWidth * 2 + 165, 28, paint);
			canvas.drawCircle(separateWidth * 2 + 140, 28, 3, paint);
			paint.setColor(colorDinner);
			canvas.drawLine(separateWidth * 3 + 230, 28, separateWidth * 3 + 280, 28, paint);
			canvas.drawCircle(separateWidth * 3 + 255, 28, 3, paint);
			paint.setColor(colorGray);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawText("早餐", separateWidth + 87, 38, paint);
			canvas.drawText("午餐", separateWidth * 2 + 202, 38, paint);
			canvas.drawText("晚餐", separateWidth * 3 + 317, 38, paint);
		}else{//睡眠
			float strokeWidth = paint.getStrokeWidth();
			int separateWidth = (viewWidth - 345) / 4;
			paint.setStrokeWidth(lineWidth);
			paint.setColor(colorSleep);
			// The single sleep entry reuses the middle slot, so it is centred like the lunch
			// entry.
			canvas.drawLine(separateWidth * 2 + 115, 28, separateWidth * 2 + 165, 28, paint);
			canvas.drawCircle(separateWidth * 2 + 140, 28, 3, paint);
			paint.setColor(colorGray);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawText("睡前", separateWidth * 2 + 202, 38, paint);
		}
		drawChart(canvas);
		//遮挡
		paint.setColor(colorWhite);
		// Curves are drawn shifted by scrollOffset, so anything scrolled into the 60 px side
		// margins is covered with white before the axes and scale labels go on top.
		canvas.drawRect(0, 60, 60, viewHeight - 60, paint);
		canvas.drawRect(viewWidth - 60, 60, viewWidth, viewHeight - 60, paint);
		paint.setColor(colorAxis);
		canvas.drawLine(60, 60, 60, viewHeight - 60, paint);
		canvas.drawLine(viewWidth - 60, 60, viewWidth - 60, viewHeight - 60, paint);
		canvas.drawLine(0, viewHeight - 60, viewWidth, viewHeight - 60, paint);
		paint.setColor(colorGray);
		paint.setTextSize(28);
		// Scale labels are drawn in both margins at the height of their values, with the baseline
		// pushed 10 or 14 px below the value's line.
		canvas.drawText(valueFormat.format(maxValue), 30, valueToY(maxValue) + 10, paint);
		canvas.drawText(valueFormat.format(maxValue), viewWidth - 30, valueToY(maxValue) + 10, paint);
		canvas.drawText(valueFormat.format(midValue), 30, valueToY(midValue) + 14, paint);
		canvas.drawText(valueFormat.format(midValue), viewWidth - 30, valueToY(midValue) + 14, paint);
		canvas.drawText(valueFormat.format(minValue), 30, valueToY(minValue) + 14, paint);
		canvas.drawText(valueFormat.format(minValue), viewWidth - 30, valueToY(minValue) + 14, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			touchTime = System.currentTimeMillis();
			downX = event.getX();
			downY = event.getY();
			// A new touch clears any selection, so every tap starts with nothing highlighted.
			selectedX = 0;
			selectedY = 0;
			lastDeltaX = 0;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// A tap is an up event within 500 ms that moved under 5 px in both directions. Only
			// then is the point stored for drawCurves to match.
			if(System.currentTimeMillis() - touchTime < 500 && Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5){
				selectedX = event.getX();
				selectedY = event.getY();
				invalidate();
			}
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Scrolling starts only after more than 10 px of horizontal drift, so small jitters
			// still count as taps.
			if(Math.abs(downX - event.getX()) > 10){
				// Remove the previous drag distance and add the new total, so scrollOffset equals
				// its touch-down value plus the current drag. Dragging right reveals columns
				// further left.
				scrollOffset -= lastDeltaX;
				lastDeltaX = event.getX() - downX;
				scrollOffset += lastDeltaX;
				if(scrollOffset < 0){
					scrollOffset = 0;
				} else {
					// The point count comes from the first key of the current group, or from key
					// "7" in sleep mode. currentKeys must already have been set by a draw.
					int count = dataType == 2 ? 0 : dataSource.getPointCount(currentKeys[0]);
					if(dataType == 2){
						count = dataSource.getPointCount("7");
					}
					// Content is one column, (viewWidth - 120)/7, per point; e.g. 20 points at
					// width 720 give 20*600/7 = 1714, so the offset is capped at 1714 - 600 =
					// 1114. Fewer than 7 points allow no scrolling.
					int contentWidth = count * (viewWidth - 120) / 7;
					if(contentWidth < (viewWidth - 120)){
						scrollOffset = 0;
					}else if(scrollOffset > contentWidth - viewWidth + 120){
						scrollOffset = contentWidth - viewWidth + 120;
					}
				}
				selectedX = 0;
				selectedY = 0;
				invalidate();
			}
		}
		return true;
	}
	
	/**
	 * 画图表
	 */
	public void drawChart(Canvas canvas) {
		//正常区间
		paint.setColor(colorBand);
		// The band is drawn before the translate, so it stays fixed while the curves scroll. It
		// spans midValue down to minValue.
		canvas.drawRect(60, valueToY(midValue), viewWidth - 60, valueToY(minValue), paint);
		//数据曲线
		canvas.translate(scrollOffset, 0);
		drawCurves(canvas);
		// Undo the shift so the red maximum line, and everything onDraw draws afterwards, stays
		// fixed on screen.
		canvas.translate(-scrollOffset, 0);
		paint.setColor(colorRed);
		canvas.drawLine(60, valueToY(maxValue), viewWidth - 60, valueToY(maxValue), paint);
	}
	
	/**
	 * 画3条曲线
	 */
	public void drawCurves(Canvas canvas){
		// Label text is 1/24 of the plot width, e.g. 600/24 = 25 px at width 720.
		paint.setTextSize((viewWidth - 120) / 24);
		float strokeWidth = paint.getStrokeWidth();
		HealthCurvePoint selected = null;
		//X坐标偏移
		int start = 0;
		if(scrollOffset > 0){
			// The first column drawn is the one scrolled past the right edge, minus three spare
			// columns; 13 columns then cover the 7 visible plus the margins. E.g. scrollOffset 500
			// at width 720 gives 500*7/600 = 5, so columns 2 to 14 are drawn.
			start = (int)(scrollOffset * 7 / (viewWidth - 120));
			if(start > 3){
				start -= 3;
			}else{
				start = 0;
			}
		}
		// For each series, the x and point plotted last, so each new point can draw its segment
		// back to it. An x of 0 means no earlier point in this pass, and columns without data are
		// bridged to the last point that had data.
		float leftX[] = {0, 0, 0};
		HealthCurvePoint leftPoints[] = {null, null, null};
		int[] colors = {colorBreakfast, colorLunch, colorDinner};
		// Column k's centre is at viewWidth - 60 - (k + 0.5) column widths, so k = 0 is rightmost
		// and higher k lie further left; e.g. at width 720, column 0 centres at 660 - 42.9 ≈ 617.
		for (int k = start; k < start + 13; k++) {
			//网格
			paint.setColor(colorGrid);
			canvas.drawLine(viewWidth - 60 - (viewWidth - 120) * k / 7, 60, viewWidth - 60 - (viewWidth - 120) * k / 7, viewHeight - 60, paint);		
			//时间标签
			String time = "…";
			paint.setStrokeWidth(2);
			// The key group follows dataType; in sleep mode currentKeys is left as it was.
			if(dataType == 0){
				currentKeys = keyGroupZero;
			}else if(dataType == 1){
				currentKeys = keyGroupOne;
			}
			paint.setStrokeWidth(lineWidth);
			if(dataType != 2){
				for(int i = 0; i < 3; i++){
					//获取点
					HealthCurvePoint point = dataSource.getPoint(currentKeys[i], k);
					// Missing or empty points are skipped. The column label stays "…" unless some
					// series has data there, and the last series with data names the column.
					if(point == null || !point.hasData()){
						continue;
					}
					//数据项
					time =  point.getLabel();
				
					//曲线
					if(leftX[i] != 0 && k > 0){
						// After the segment, the previous point's dot is redrawn in its level
						// colour so it sits on top of the line end.
						paint.setColor(colors[i]);
						canvas.drawLine(leftX[i], valueToY(leftPoints[i].getValue()), viewWidth - 60 - (viewWidth - 120) * (k +	 0.5f) / 7, valueToY(point.getValue()), paint);
						if(leftPoints[i].getLevel() == 0){//数值范围 绿
							paint.setColor(colorGreen);
						}else if(leftPoints[i].getLevel() == 1){//橙
							paint.setColor(colorOrange);
						}else if(leftPoints[i].getLevel() == 2){//红
							paint.setColor(colorRed);
						}
						canvas.drawCircle(leftX[i], valueToY(leftPoints[i].getValue()), 3, paint);
					}
					//数据点
					leftX[i] = viewWidth - 60 - (viewWidth - 120) * (k + 0.5f) / 7;
					// value is the dot's y. The tap is shifted into content coordinates by
					// subtracting scrollOffset, and it hits the dot when it is within 15 px on
					// both axes.
					float value = valueToY(point.getValue());
					//小球高亮显示处理
					if (selectedX - scrollOffset > leftX[i] - 15 && selectedX - scrollOffset < leftX[i] + 15 && selectedY > value - 15 && selectedY < value + 15){
						if(point.getLevel() == 0){//数值范围 绿
							paint.setColor(highlightColorA);
						}else if(point.getLevel() == 1){//橙
							paint.setColor(highlightColorC);
						}else if(point.getLevel() == 2){//红
							paint.setColor(highlightColorB);
						}
						canvas.drawCircle(leftX[i], value, 8, paint);
						// Snap the selection to the dot's centre, stored back in screen
						// coordinates, so later redraws keep matching the same point. If several
						// dots are hit, the last one drawn wins.
						selectedX = leftX[i] + scrollOffset;
						selectedY = value;
						selected = point;
					}
					if(point.getLevel() == 0){//数值范围 绿
						paint.setColor(colorGreen);
					}else if(point.getLevel() == 1){//橙
						paint.setColor(colorOrange);
					}else if(point.getLevel() == 2){//红
						paint.setColor(colorRed);
					}
					canvas.drawCircle(leftX[i], value, 3, paint);
					leftPoints[i] = point;
				}
			}else{//睡眠
				// Sleep mode plots one series and reuses slot 1 of the per-series arrays,
				// following the same segment, highlight and dot steps as the meal branch.
				HealthCurvePoint point = dataSource.getPoint("7", k);
				if(point != null && point.hasData()){
					//数据项
					time =  point.getLabel();
				
					//曲线
					if(leftX[1] != 0 && k > 0){
						paint.setColor(colorSleep);
						canvas.drawLine(leftX[1], valueToY(leftPoints[1].getValue()), viewWidth - 60 - (viewWidth - 120) * (k + 0.5f) / 7, valueToY(point.getValue()), paint);
						if(leftPoints[1].getLevel() == 0){//数值范围 绿
							paint.setColor(colorGreen);
						}else if(leftPoints[1].getLevel() == 1){//橙
							paint.setColor(colorOrange);
						}else if(leftPoints[1].getLevel() == 2){//红
							paint.setColor(colorRed);
						}
						canvas.drawCircle(leftX[1], valueToY(leftPoints[1].getValue()), 3, paint);
					}
					//数据点
					leftX[1] = viewWidth - 60 - (viewWidth - 120) * (k + 0.5f) / 7;
					float value = valueToY(point.getValue());
					//小球高亮显示处理
					if (selectedX - scrollOffset > leftX[1] - 15 && selectedX - scrollOffset < leftX[1] + 15 && selectedY > value - 15 && selectedY < value + 15){
						if(point.getLevel() == 0){//数值范围 绿
							paint.setColor(highlightColorA);
						}else if(point.getLevel() == 1){//橙
							paint.setColor(highlightColorC);
						}else if(point.getLevel() == 2){//红
							paint.setColor(highlightColorB);
						}
						canvas.drawCircle(leftX[1], value, 8, paint);
						selectedX = leftX[1] + scrollOffset;
						selectedY = value;
						selected = point;
					}
					if(point.getLevel() == 0){//数值范围 绿
						paint.setColor(colorGreen);
					}else if(point.getLevel() == 1){//橙
						paint.setColor(colorOrange);
					}else if(point.getLevel() == 2){//红
						paint.setColor(colorRed);
					}
					canvas.drawCircle(leftX[1], value, 3, paint);
					leftPoints[1] = point;
				}
			}
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(colorLightGray);
			// The column label sits just below the x axis at viewHeight - 60, offset by one text
			// height.
			canvas.drawText(time, viewWidth - 60 - (viewWidth - 120) * (k + 0.5f) / 7, viewHeight - 55 + (viewWidth - 120) / 24, paint);
		}
		// The bubble is drawn after every column so it lies over all the curves: a 45 px circle
		// centred 55 px above the point, a small triangle pointing down to it, then the value and
		// unit in white.
		if(selected != null){
			if(selected.getLevel() == 0){//数值范围 绿
				paint.setColor(colorGreen);
			}else if(selected.getLevel() == 1){//橙
				paint.setColor(colorOrange);
			}else if(selected.getLevel() == 2){//红
				paint.setColor(colorRed);
			}
            canvas.drawCircle(selectedX - scrollOffset, selectedY - 55, 45, paint);
            Path path = new Path();
            path.moveTo(selectedX - scrollOffset, selectedY - 2);
            path.lineTo(selectedX - scrollOffset - 5, selectedY - 12);
            path.lineTo(selectedX - scrollOffset + 5, selectedY - 12);
            path.close();
            canvas.drawPath(path, paint);
			paint.setColor(colorWhite);
			paint.setTextSize(42);
			canvas.drawText(valueFormat.format(selected.getValue()), selectedX - scrollOffset, selectedY - 46, paint);
			paint.setTextSize(16);
			canvas.drawText("mmol/L", selectedX - scrollOffset, selectedY - 28, paint);
    	}
	}
	
	/**
	 * Applies the constructor's scale rule to the current data, then redraws.
	 */
	public void updateMaxValue() {
		// 数据绑定以后更新最大值
		maxValue = dataSource.getMaxValue() + 0.3f;
		if(maxValue  < 9.0f){
			maxValue = 9.0f;
		}
		invalidate();
	}
	
	public void setDataType(int type) {//数据类型 0、1为三餐数据，2为睡前数据
		// Only a real change resets the view: the data source's mode is switched, scrolling
		// returns to the start, and the scale is recomputed, which also redraws.
		if(dataType != type){
			dataType = type;
			dataSource.mode = type;
			scrollOffset = 0;
			updateMaxValue();
		}
	}
	
	/************************************* 以下为内部辅助接口 *************************************/

	/**
	 * 把数值换算到Y坐标值
	 */
	public float valueToY(float value) {
		// Maps 0 to the x axis at viewHeight - 60 and maxValue to 105 px from the top; e.g. height
		// 864 and maxValue 9 put 4.5 at 804 - 699*4.5/9 = 454.5. It needs viewHeight from the
		// first onDraw.
		return viewHeight - 60 - (viewHeight - 165) * value / maxValue;
	}
	
	//设置监听器
	public void setOnDataChanged(HealthCurveListener l) {
		dataChangedListener = l;
	}

	HealthCurveListener dataChangedListener;
	
}
