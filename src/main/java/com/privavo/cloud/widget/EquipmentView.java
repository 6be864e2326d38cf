/*
 * A selectable equipment tile with a name, a picture, a remark and an on/off icon. init inflates
 * equipment_view and reads title, image and select from the m styleable, so the tile can be set up
 * in XML. setSelected later switches the background and icon the same way.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class EquipmentView extends RelativeLayout {
	RelativeLayout root;
	ImageView icon;
	TextView name;
	ImageView image;
	private TextView remark;
	public EquipmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public EquipmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EquipmentView(Context context) {
		super(context);
		init(context, null);
	}

	public void init(Context context, AttributeSet attrs) {
		root = (RelativeLayout) inflate(context, R.layout.equipment_view, this);
		icon = (ImageView) root.findViewById(R.id.equipment_item_selected);
		name = (TextView) root.findViewById(R.id.equipment_name);
		image = (ImageView) root.findViewById(R.id.equipment_image);
		remark = (TextView) root.findViewById(R.id.equipment_remark);

		// With null attrs, as from the one-argument constructor, every attribute takes its
		// default: no title, no image and unselected.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.m);
		String text = ta.getString(R.styleable.m_title);
		// A null title is shown as empty text.
		if(text != null)
			name.setText(text);
		else
			name.setText("");
		Drawable src = ta.getDrawable(R.styleable.m_image);
		image.setImageDrawable(src);
		boolean selected = ta.getBoolean(R.styleable.m_select, false);
		// Recycled after the last read, because TypedArray instances are pooled and reused.
		ta.recycle();
		if(selected){
			root.setBackgroundResource(R.drawable.equipment_view_item_shape_selected);
			icon.setImageResource(R.drawable.equipment_item_on);
		}else{
			root.setBackgroundResource(R.drawable.equipment_view_item_shape_unselected);
			icon.setImageResource(R.drawable.equipment_item_off);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			root.setBackgroundResource(R.drawable.equipment_view_item_shape_selected);
			icon.setImageResource(R.drawable.equipment_item_on);
		} else {
			root.setBackgroundResource(R.drawable.equipment_view_item_shape_unselected);
			icon.setImageResource(R.drawable.equipment_item_off);
		}
	}
	public void setRemark(String s) {
		remark.setText(s);
	}
}
