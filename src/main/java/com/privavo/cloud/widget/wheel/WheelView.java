/*
 * Rebuilds its children from the adapter whenever the adapter, the window size, cycling or the
 * current item changes. Touch moves add up vertical distance and turn each full item height into a
 * one-item step, which triggers a rebuild. Drawing then places the foreground and the two shades
 * around the middle child.
 */
package com.privavo.cloud.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privavo.cloud.widget.wheel.adapter.BaseWheelTextAdapter;

/**
 * A column of the adapter's items with the current one in the middle. Dragging by one item's
 * height moves to the next or previous item; a cyclic wheel wraps around at its ends.
 */
public class WheelView extends LinearLayout {
	private BaseWheelTextAdapter adapter;
	/**
	 * Child visibleItems/2 always shows currentItem; with 5, children 0 to 4 show currentItem-2 to
	 * currentItem+2.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private boolean cyclic;
	private boolean drawShadows = true;
	private Drawable foreground;
	private float lastY;
	/**
	 * Vertical distance moved since the last item step, carried across move events so that slow
	 * drags still add up to a step.
	 */
	private float dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	/** Drawn over the middle item. */
	public void setWheelForeground(int resource) {
		foreground = getResources().getDrawable(resource);
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** Shades above and below the middle item. */
	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void setViewAdapter(BaseWheelTextAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		for (int i = 0; i < visibleItems; i++) {
			int index = currentItem + i - visibleItems / 2;
			if (cyclic && count > 0) {
				// The double modulo keeps a negative index in range: with count 10, index -2
				// becomes (-2 % 10 + 10) % 10 = 8.
				index = (index % count + count) % count;
			}
			boolean exists = index >= 0 && index < count;
			// A place past a non-cyclic end keeps its height but shows nothing.
			View item = adapter.getItem(exists ? index : 0, null, this);
			item.setVisibility(exists ? VISIBLE : INVISIBLE);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void step(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int next = currentItem + delta;
		// A cyclic wheel wraps, so with count 10 item 9 plus 1 gives 0; otherwise the index stops
		// at 0 or count-1, and an unchanged index skips the rebuild.
		next = cyclic ? (next % count + count) % count : Math.max(0, Math.min(count - 1, next));
		if (next != currentItem) {
			currentItem = next;
			rebuild();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged += event.getY() - lastY;
			lastY = event.getY();
			// The item height is taken from the first child; before layout it is 0, so the wheel's
			// height is shared out instead (500 px over 5 items gives 100), and the floor of 1
			// stops the loops below from running forever.
			int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (itemHeight <= 0) {
				itemHeight = Math.max(getHeight() / Math.max(visibleItems, 1), 1);
			}
			// Dragging down brings the earlier items into the middle.
			while (dragged >= itemHeight) {
				dragged -= itemHeight;
				step(-1);
			}
			while (dragged <= -itemHeight) {
				dragged += itemHeight;
				step(1);
			}
			break;
		}
		// Every event is consumed, including up and cancel, so the wheel keeps the whole gesture.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View middle = getChildAt(visibleItems / 2);
		if (middle == null) {
			return;
		}
		if (foreground != null) {
			foreground.setBounds(0, middle.getTop(), getWidth(), middle.getBottom());
			foreground.draw(canvas);
		}
		if (drawShadows) {
			// The top shade fades from the first colour at the top edge to the second next to the
			// middle item; the bottom shade is its mirror image.
			int[] shade = new int[] { 0xAA111111, 0x00AAAAAA };
			GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shade);
			top.setBounds(0, 0, getWidth(), middle.getTop());
			top.draw(canvas);
			GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shade);
			bottom.setBounds(0, middle.getBottom(), getWidth(), getHeight());
			bottom.draw(canvas);
		}
	}
}
