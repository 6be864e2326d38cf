/*
 * Draws a vertical wheel of strings centred on the selected entry, shrinking and fading each row
 * as it moves away from the centre. Dragging changes scrollOffset. When the offset passes half a
 * row pitch, the list is rotated one place in place, so selectedIndex stays put while the items
 * cycle past it. On release, a ScrollTask is scheduled on the Timer every 10 ms. SnapBackHandler
 * then walks the offset back to zero and reports the centred string to the listener. setData keeps
 * the caller's list, so these rotations change that same list.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PickerView extends View {
	
	/**
	 * 选中项文字大小
	 */
	private float itemHeight = 60;
	
	/**
	 * 最小文字大小，也是项间距的基准
	 */
	private float itemSpacing = 30;
	
	/**
	 * 选中项透明度
	 */
	private float maxAlpha = 255;
	
	/**
	 * 非选中项透明度
	 */
	private float minAlpha = 120;
	
	private Paint paint;
	
	private int textColor = 0x333333;
	
	/**
	 * Non-null only while a snap-back is scheduled; touch-down, release, detach and the handler
	 * each cancel and clear it, so at most one task runs at a time.
	 */
	ScrollTask scrollTask;
	/**
	 * A cancelled Timer accepts no new tasks, so detach clears it and onAttachedToWindow creates a
	 * fresh one.
	 */
	private Timer timer;
	
	/**
	 * 绘制的项
	 */
	private List<String> items;
	
	/**
	 * 中间选中的位置
	 */
	private int selectedIndex;
	
	/**
	 * 滚动的偏移位移
	 */
	float scrollOffset = 0;
	
	private int viewHeight;
	private int viewWidth;
	/**
	 * onDraw draws nothing until onMeasure has set the sizes from the view height.
	 */
	private boolean measured = false;
	private float lastTouchY;
	
	/**
	 * 选择项选定监听
	 */
	private OnSelectListener listener;
	
	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	} 
	
	/**
	 * 触发选择项选定事件
	 */
	final void notifySelected() {
		if (listener != null) {
			listener.onSelect(items.get(selectedIndex));
		}
	}
	
	public void setData(List<String> items) {
		this.items = items;
		// Starts the selection in the middle of the list so rows can be drawn on both sides of it.
		selectedIndex = items.size() / 2;
		invalidate();
	}
	
	/**
	 * 设置选中项
	 * @param selected
	 */
	public void setSelected(int selected) {
		selectedIndex = selected;
		// Rotates the list until the chosen item sits in the middle slot; e.g. [a,b,c,d,e] with
		// selected 4 gives distance -2, two first-to-end moves give [c,d,e,a,b], and index 2 is e.
		int distance = items.size() / 2 - selectedIndex;
		if (distance < 0) {
			for (int i = 0; i < -distance; i++) {
				moveFirstToEnd();
				selectedIndex --;
			}
		} else if (distance > 0) {
			for (int i = 0; i < distance; i++) {
				moveLastToFront();
				selectedIndex ++;
			}
		}
		invalidate();
	}
	
	/**
	 * 设置选中项的文字
	 * @param selectedItem
	 */
	public void setSelected(String selectedItem) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(selectedItem)) {
				setSelected(i);
				break;
			}
		}
	}
	
	/**
	 * 把首项移到尾部
	 */
	private void moveFirstToEnd() {
		String first = items.get(0);
		items.remove(0);
		items.add(first);
	}
	
	/**
	 * 把尾项移到头部
	 */
	private void moveLastToFront() {
		String last = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, last);
	}
	
	public PickerView(Context context) {
		super(context);
		initView();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// For a 400 px tall view: itemHeight 100 (the centred text size) and itemSpacing 50
		// (smallest size), so one row pitch is 2.8 × 50 = 140 px.
		itemHeight = viewHeight / 4f;
		itemSpacing = itemHeight / 2f;
		measured = true;
		invalidate();
	}
	
	private void initView() {
		timer = new Timer();
		items = new ArrayList<String>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured) {
			drawWheel(canvas);
		}
	}
	
	/**
	 * 绘制轮盘
	 * @param canvas	
	 */
	private void drawWheel(Canvas canvas) {
		float scale = computeScale(viewHeight / 4f, scrollOffset);
		float pickSize = itemSpacing + (itemHeight - itemSpacing) * scale;
		paint.setTextSize(pickSize);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		float x = (float) (viewWidth / 2.0);
		float y = (float) (viewHeight / 2.0 + scrollOffset);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		// FontMetricsInt top is negative, so subtracting the mean of bottom and top centres the
		// glyphs vertically on y.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex), x, baseline, paint);
		
		// Draws every item above, then every item below, the selection, including rows far outside
		// the view.
		for (int i = 1; selectedIndex - i >= 0; i++) {
			drawItem(canvas, i, -1);
		}
		
		for (int i = 1; selectedIndex + i < items.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}
	
	/**
	 * 绘制选中上方或局下方的文字
	 * @param canvas
	 * @param i
	 * @param up
	 */
	private void drawItem(Canvas canvas, int i, int up) {
		// Row i sits i pitches from the centre; up is -1 above and 1 below, so a positive
		// scrollOffset moves the rows above closer to the centre and the rows below further away.
		float offset = i * 2.8f * itemSpacing + up * scrollOffset;
		float scale = computeScale(viewHeight / 4f, offset);
		float pickSize = itemSpacing + (itemHeight - itemSpacing) * scale;
		paint.setTextSize(pickSize);
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		float y = (float) (viewHeight / 2.0 + offset * up);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex + up * i),
				(float) (viewWidth / 2.0), baseline, paint);
	}
	
	private float computeScale(float harfHeight, float offset) {
		// Falls off with the square of the distance from the centre: with half-height 100, offset
		// 0 gives 1, offset 50 gives 0.75, and offset 140 gives -0.96, clamped to 0 (smallest
		// size, alpha 120).
		float scale = (float) (1 - Math.pow(offset / harfHeight, 2));
		return scale < 0 ? 0 : scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
		}
		// Consumes every event so the view keeps receiving MOVE and UP after DOWN.
		return true;
	}
	
	private void onTouchDown(MotionEvent event) {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}
	
	private void onTouchMove(MotionEvent event) {
		scrollOffset += event.getY() - lastTouchY;
		// Rotates at most one item per move event: past +70 px (with pitch 140) the last item
		// moves to the front and the offset drops by 140, leaving about -70.
		if (scrollOffset > itemSpacing * 2.8f / 2) {
			moveLastToFront();
			scrollOffset -= itemSpacing * 2.8f;
		} else if (scrollOffset < - itemSpacing * 2.8f / 2) {
			moveFirstToEnd();
			scrollOffset += itemSpacing * 2.8f;
		}
		lastTouchY = event.getY();
		invalidate();
	}
	
	private void onTouchUp(MotionEvent event) {
		// An offset that is already essentially zero needs no animation, so no task runs and the
		// listener is not called.
		if (Math.abs(scrollOffset) < 1e-4) {
			scrollOffset = 0;
			return;
		}
		if (scrollTask!= null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new ScrollTask(this, handler);
		timer.schedule(scrollTask, 0, 10);
	}
	
	/**
	 * 回弹动画：每次消息把偏移向0靠近，归零后触发选定事件
	 */
	Handler handler = new SnapBackHandler(this);
	
	static class SnapBackHandler extends Handler
	{
					
					SnapBackHandler(PickerView pickerview)
					{
					 	super();
					 	pickerView = pickerview;
					}
					@Override
					public void handleMessage(Message msg)
					{
									// Offsets under 2 px snap to zero; only then is the task
									// cancelled and the listener told, and only if a task is still
									// active.
									if (Math.abs(pickerView.scrollOffset) < 2.0F)
									{
													pickerView.scrollOffset = 0.0F;
													if (pickerView.scrollTask != null)
													{
																	pickerView.scrollTask.cancel();
																	pickerView.scrollTask = null;
																	pickerView.notifySelected();
													}
									} else
									{
													// Moves the offset 2 px toward zero in the direction
													// of its sign, e.g. 7 → 5 → 3 → 1, after which the
													// branch above sets it to 0.
													pickerView.scrollOffset = pickerView.scrollOffset - pickerView.scrollOffset / Math.abs(pickerView.scrollOffset) * 2.0F;
									}
									pickerView.invalidate();
					}
					
					final PickerView pickerView;
	}
	
	
	
	
}
