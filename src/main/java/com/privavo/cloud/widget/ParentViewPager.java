/*
 * A ViewPager that never reacts to touch. It neither intercepts nor consumes events, so they reach
 * its children, and pages change only when code sets them. canScroll also reports that no child
 * can scroll.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ParentViewPager extends ViewPager {
	
	PointF downPoint = new PointF();
	PointF lastPoint = new PointF();
	boolean dragging = false;
	
	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentViewPager(Context context) {
		super(context);
	}

	@Override
	protected boolean canScroll(View view, boolean checkView, int dx, int x,
			int y) {
		return false;
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		super.setOffscreenPageLimit(limit);
	}

	public static int activeCount = 0;
	/** Written by DoctorFragment as its inner pager turns; nothing reads it. */
	public static int state = 0;
	
	// 不响应滑动翻页
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
	
	
}
