/*
 * Backs an Android list with a List of models. getView either reuses the recycled row or builds a
 * new one through ItemViewFactory, then passes it the model and its selection state, and can also
 * attach a click listener to one child view. setItems replaces the list and appendItems adds to
 * it, and both then call notifyDataSetChanged.
 */
package com.privavo.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> items = new ArrayList<T>();
    /**
     * No method here assigns this field after start-up, so every row is passed false for
     * selection.
     */
    private int selectedPosition = -1;
    private View.OnClickListener itemClickListener;
    /**
     * A value of -1 means no click target. getView wires a listener only when this is positive, so
     * a viewId of 0 also counts as none.
     */
    private int clickViewId = -1;

    public ModelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = getItem(position);
        // A non-null convertView is cast and reused as it is, whatever model it last showed. Only
        // a null convertView goes through ItemViewFactory.
        ModelItemView view = obtainItemView(convertView, t);
        view.setModel(t);
        view.setIsSelected(position == selectedPosition);
        if (clickViewId > 0) {
            View viewClick = view.findViewById(clickViewId);
            viewClick.setOnClickListener(itemClickListener);
            // The tag holds the row position, so one shared listener can tell which row was
            // clicked.
            viewClick.setTag(position);
        }
        // The view id is overwritten with the row position every time the row is bound.
        view.setId(position);
        return view;
    }

    public void setItems(List<T> items) {
        // A null list becomes a new empty ArrayList. A non-null list is kept by reference, so
        // later appendItems calls add into the caller's own list.
        this.items = items == null ? new ArrayList<T>() : items;
        refresh();
    }

    public void appendItems(List<T> newItems) {
        if (newItems != null) {
            this.items.addAll(newItems);
            refresh();
        }
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    private ModelItemView obtainItemView(View convertView, T t) {
        return (convertView != null) ? (ModelItemView) convertView : ItemViewFactory.create(context, t);
    }

    /**
     *
     * @param viewId item 中的view id
     */
    public void setClickListener(int viewId, View.OnClickListener clickListener) {
        this.clickViewId = viewId;
        this.itemClickListener = clickListener;
    }
}
