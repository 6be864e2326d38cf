/*
 * Draws a horizontal, scrollable strip of text items, with at most num of them filling the width
 * and the selected one drawn larger in the highlight color. Dragging moves the offset dx directly,
 * clamped to the strip's ends. A short tap selects the item under the finger and calls select(),
 * which sets a target offset movex and starts the update runnable. That runnable steps dx toward
 * movex by 5% of the width every 30 ms. Sizes and the paint are set on the first onDraw.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TextMenuView extends View {

	// 颜色设定
	int cback = 0xFFF2F2F2, ctext = 0xFF666666, cselect = 0xFF569F00;
	// 字体大小设定
	float fsselect = 34.0f, fsun = 28.0f;

	Paint paint;
	int width, height;
	String[] menus = { "正在加载数据……" };
	// 最大显示数量设定
	int num = 3;
	int select = 0;
	// 菜单左边点坐标
	float tx, movex, dx, twidth, sx, sy;
	long start;

	Handler handler = new Handler();
	/**
	 * Step of each animation frame as a fraction of the width, and the delay between frames in ms.
	 */
	float wps = 0.05f;
	int times = 30;
	Runnable update = new Runnable() {
		@Override
		public void run() {
			// Drops any pending post so only one animation chain runs at a time.
			handler.removeCallbacks(update);
			// Snaps to the target once it is closer than one step, so dx never overshoots; with
			// width 600 a step is 30 px.
			if (Math.abs(movex - dx) < width * wps)
				dx = movex;
			else if (dx < movex) {
				dx += width * wps;
				handler.postDelayed(update, times);
			} else if (dx > movex) {
				dx -= width * wps;
				handler.postDelayed(update, times);
			}
			postInvalidate();
		}
	};

	public TextMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenus(String[] menus) {
		if (menus != null) {
			this.menus = menus;
			if (width > 0) {
				// Example: width 600 with 5 items gives 200 per item; with 2 items each gets 300.
				if (menus.length > num - 1)
					twidth = width / num;
				else if (menus.length > 0)
					twidth = width / menus.length;
				else
					twidth = width;
			}
			postInvalidate();
		}
	}

	public void setSelect(int select) {
		if (select < menus.length) {
			this.select = select;
			// With num 3 the bound is 2. For 5 items of 200 px in width 600: selections 0 and 1
			// keep offset 0, 4 aligns right at 600 - 1000 = -400, and 2 is centered at 300 - 500 =
			// -200.
			if (select < num / 2 + 1)
				movex = 0;
			else if (select > menus.length - (num / 2 + 1))
				movex = width - menus.length * twidth;
			else
				movex = width / 2 - (select + 0.5f) * twidth;
			handler.postDelayed(update, times);
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (width == 0) {
			width = this.getWidth();
			height = this.getHeight();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			if (menus.length > num - 1)
				twidth = width / num;
			else if (menus.length > 0)
				twidth = width / menus.length;
			else
				twidth = width;
			// Font sizes follow the width so the text scales with the view.
			fsun = width / 22;
			fsselect = width / 18;
			// Place a selection that was set before the size was known.
			setSelect(select);
		}

		canvas.drawColor(cback);
		// 实际的操作居中按钮，左右移动
		canvas.translate(dx, 0);
		for (int i = 0; i < menus.length; i++) {
			float y;
			// 选中项颜色和字号改变
			if (i == select) {
				paint.setColor(cselect);
				paint.setTextSize(fsselect);
				// Moves the baseline down by half the font size so the text sits roughly centered
				// vertically.
				y = height / 2 + fsselect / 2.0f - 3.0f;
			} else {
				paint.setColor(ctext);
				paint.setTextSize(fsun);
				y = height / 2 + fsun / 2.0f - 3.0f;
			}
			canvas.drawText(menus[i], (i + 0.5f) * twidth, y, paint);
		}
		//无数据提示
		if(menus.length == 0){
			paint.setColor(cselect);
			paint.setTextSize(fsselect);
			float y = height / 2 + fsselect / 2.0f - 3.0f;
			// With no items twidth equals the width, so this hint is centered.
			canvas.drawText("暂无数据", twidth/2.0f, y, paint);
		}
	}

	// 事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			start = System.currentTimeMillis();
			sx = event.getX();
			sy = event.getY();
			// Resets the drag so each gesture is measured from its own press.
			tx = 0;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// < 0.5s and < 5pixel; touch
			if ((System.currentTimeMillis() - start < 500)
					&& (Math.abs(sx - event.getX()) < 5)
					&& (Math.abs(sy - event.getY()) < 5)) {
				for (int i = 0; i < menus.length; i++) {
					// Subtracting dx turns the touch x into strip coordinates before finding the
					// item slot.
					if (event.getX() - dx > i * twidth
							&& event.getX() - dx < (i + 1) * twidth) {
						if (select != i) {
							select = i;
							select();
							postInvalidate();
						}
						break;
					}
				}
			}
			
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// >10pixel
			if (Math.abs(sx - event.getX()) > 10 && menus.length > 0) {
				// Removing the last drag and adding the new one keeps dx equal to the offset at
				// press plus the total drag.
				dx -= tx;
				tx = event.getX() - sx;
				dx += tx;

				// Keeps dx between width - length * twidth and 0, so neither end of the strip
				// leaves its edge.
				if (dx > 0)
					dx = 0;
				else if (dx < width - menus.length * twidth)
					dx = width - menus.length * twidth;
				postInvalidate();
			}
		}
		return true;
	}

	/**
	 * 菜单选中后调用
	 */
	public void select() {
		// Example with 5 items of 200 px in width 600: selection 3 is above 5 - 3 = 2, so the
		// strip aligns right at -400.
		if (select < 3)
			movex = 0;
		else if (select > menus.length - 3)
			movex = width - menus.length * twidth;
		else
			movex = width / 2 - (select + 0.5f) * twidth;
		handler.postDelayed(update, times);
		// The listener fires at once, before the scroll animation has finished.
		if(onSelected != null) onSelected.onSelected(select);
	}
	
	public int getSelect(){
		return select;
	}

	OnSelected onSelected;

	public void setOnSelected(OnSelected onSelected) {
		this.onSelected = onSelected;
	}

	public interface OnSelected {
		public void onSelected(int position);
	}
}
