/*
 * Subclasses give the item count and each item's text; getItem writes them, with the unit, into
 * the views whose ids were set beforehand, so the three resource setters have to be called before
 * the wheel first asks for an item.
 */
package com.privavo.cloud.widget.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView: each item is the item layout with the item's text and the unit put into
 * their text views.
 */
public abstract class BaseWheelTextAdapter {
	protected final Context context;
	private int itemResource;
	private int itemTextResource;
	private int unitTextResource;

	protected BaseWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setUnitTextResource(int unitTextResource) {
		this.unitTextResource = unitTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Null by default, which leaves the unit view blank.
	 */
	protected CharSequence getUnitText() {
		return null;
	}

	public abstract int getItemsCount();

	public View getItem(int index, View convertView, ViewGroup parent) {
		// A given convertView is refilled, but WheelView always passes null, so each call inflates
		// a new view.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
		((TextView) view.findViewById(itemTextResource)).setText(getItemText(index));
		TextView unit = (TextView) view.findViewById(unitTextResource);
		// A layout without the unit view just skips the unit; the item text view, by contrast, has
		// to exist.
		if (unit != null) {
			unit.setText(getUnitText());
		}
		return view;
	}
}
