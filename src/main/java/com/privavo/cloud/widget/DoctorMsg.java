/*
 * A message row with an icon, a title and an info line inflated from msgitem_view. Every
 * constructor runs init, and the setters forward straight to those child views.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class DoctorMsg extends RelativeLayout{

	RelativeLayout layout;
	ImageView icon;
	TextView title;
	TextView info;
	
	public DoctorMsg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public DoctorMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DoctorMsg(Context context) {
		super(context);
		init();
	}

	public void init(){
		// With this view as root, inflate attaches the layout and returns this view itself, so the
		// cast holds and the lookups search this view's children.
		layout = (RelativeLayout) inflate(getContext(), R.layout.msgitem_view, this);
		icon = (ImageView)layout.findViewById(R.id.msg_icon);
		title = (TextView)layout.findViewById(R.id.msg_title);
		info = (TextView)layout.findViewById(R.id.msg_info);
	}
	
	public void setIconResource(int id){
		this.icon.setImageResource(id);
	}
	
	public void setTitle(String str){
		this.title.setText(str);
	}
	
	public void setInfomation(String str){
		this.info.setText(str);
	}
	
	public void setTitleColor(int color) {
		this.title.setTextColor(color);
	}
}
