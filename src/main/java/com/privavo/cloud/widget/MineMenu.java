/*
 * Builds a menu row by inflating a layout into itself. The row's icon, title and background are
 * filled from the view's styleable attributes, and every constructor ends in init.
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

public class MineMenu extends RelativeLayout {
	RelativeLayout rootView;
	ImageView iconView;
	TextView titleView;
	
	
	public MineMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public MineMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MineMenu(Context context) {
		super(context);
		init(context,null);
	}
	
	public void init(Context context,AttributeSet attrs){
		// With this view as root, the layout is attached inside it and this view is returned, so
		// rootView is the row itself.
		rootView = (RelativeLayout)inflate(context, R.layout.include_mine_menu, this);
		iconView = (ImageView)rootView.findViewById(R.id.menu_icon);
		titleView = (TextView)rootView.findViewById(R.id.menu_title);
		
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.m);
		// A missing title shows as empty text, replacing whatever the layout set.
		String title = array.getString(R.styleable.m_text);
		if (title != null)
			titleView.setText(title);
		else
			titleView.setText("");
		
		Drawable iconDrawable = array.getDrawable(R.styleable.m_icon);
		if(iconDrawable != null){
			iconView.setImageDrawable(iconDrawable);
		}
		
		// 背景样式：0 上，1 中，2 下
		int bcg = array.getInteger(R.styleable.m_position, -1);
		
		// Position 0, 1 or 2 picks the top, middle or bottom background. The default -1, or any
		// other value, keeps the layout's own background.
		if(bcg == 0){
			rootView.setBackgroundResource(R.drawable.mine_menu_bg_top);
		}else if(bcg == 1){
			rootView.setBackgroundResource(R.drawable.mine_menu_bg_middle);
		}else if(bcg == 2){
			rootView.setBackgroundResource(R.drawable.mine_menu_bg_bottom);
		}
		// Hands the TypedArray back; it must not be read after this.
		array.recycle();
		
		
	}
}
