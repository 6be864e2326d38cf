// Stand-in for the swipe-menu list view the chat tab uses (its library is not on Maven Central):
// a ListView whose row, dragged to the left, shows the menu the creator fills (drawn at the row's
// right edge). A drag past half the menu's width leaves it open; a tap on an item then reports
// the row's position and the item's index to the listener; any touch closes an open menu.
package com.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    /** Told the list position of the row and the index of the menu item tapped. */
    public interface OnMenuItemClickListener {

        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    /** The row whose menu is dragged or open, its menu, and how far the row is moved left. */
    private int menuPosition = INVALID_POSITION;
    private SwipeMenu menu;
    private int menuWidth;
    private float offset;
    private boolean dragging, open, closing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                closing = open;
                if (closing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (closing) {
                    return true;
                }
                if (!dragging && startDrag(x, y)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    moveTo(Math.max(-menuWidth, Math.min(0, x - downX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (closing) {
                    closing = false;
                    boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop;
                    int index = tap ? menuIndexAt(x, y) : -1;
                    int position = menuPosition;
                    SwipeMenu tapped = menu;
                    closeMenu();
                    if (index >= 0 && menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, tapped, index);
                    }
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    if (offset < -menuWidth / 2f) {
                        open = true;
                        moveTo(-menuWidth);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A drag to the left, more sideways than up or down, on a row of the adapter. */
    private boolean startDrag(float x, float y) {
        float dx = x - downX;
        if (menuCreator == null || dx > -touchSlop || Math.abs(dx) <= Math.abs(y - downY)) {
            return false;
        }
        int position = pointToPosition((int) downX, (int) downY);
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        SwipeMenu created = new SwipeMenu(getContext());
        // The menu is built anew by the creator each time a drag starts, so the creator runs once
        // per swipe. In the public SwipeMenuListView library, the adapter wrapper calls the
        // creator once when it first builds a row's view, and that menu stays with the recycled
        // view.
        menuCreator.create(created);
        if (created.width() <= 0) {
            return false;
        }
        menu = created;
        menuWidth = created.width();
        menuPosition = position;
        dragging = true;
        return true;
    }

    private View rowView() {
        int i = menuPosition - getFirstVisiblePosition();
        return menuPosition == INVALID_POSITION || i < 0 || i >= getChildCount() ? null : getChildAt(i);
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        View row = rowView();
        if (row != null) {
            row.setTranslationX(offset);
        }
        invalidate();
    }

    private void closeMenu() {
        View row = rowView();
        if (row != null) {
            row.setTranslationX(0);
        }
        open = false;
        dragging = false;
        menuPosition = INVALID_POSITION;
        menu = null;
        offset = 0;
        invalidate();
    }

    private int menuIndexAt(float x, float y) {
        View row = rowView();
        if (row == null || menu == null || y < row.getTop() || y >= row.getBottom()) {
            return -1;
        }
        float left = row.getRight() + offset;
        for (int i = 0; i < menu.items.size(); i++) {
            int width = menu.items.get(i).width;
            if (x >= left && x < left + width) {
                return i;
            }
            left += width;
        }
        return -1;
    }

    /** Recycled rows lose any shift; the row with the menu keeps it, or the menu closes. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
        }
        if (menuPosition != INVALID_POSITION) {
            if (rowView() != null && menuPosition < getCount()) {
                rowView().setTranslationX(offset);
            } else if (!dragging) {
                closeMenu();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View row = rowView();
        if (row == null || menu == null || offset >= 0) {
            return;
        }
        int left = (int) (row.getRight() + offset);
        int top = row.getTop(), bottom = row.getBottom();
        for (SwipeMenuItem item : menu.items) {
            if (item.background != null) {
                item.background.setBounds(left, top, left + item.width, bottom);
                item.background.draw(canvas);
            }
            Drawable icon = item.icon;
            if (icon != null) {
                int side = Math.min(item.width, bottom - top) / 2;
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : side;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : side;
                int l = left + (item.width - w) / 2, t = top + (bottom - top - h) / 2;
                icon.setBounds(l, t, l + w, t + h);
                icon.draw(canvas);
            }
            left += item.width;
        }
    }
}
