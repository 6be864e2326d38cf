/*
 * Full-screen popup with a dimmed backdrop and a numeric wheel anchored at the bottom. Cancel only
 * dismisses. Confirm dismisses and then reports the wheel's value through valueListener.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.widget.wheel.WheelView;

public class WheelPickerPopup extends PopupWindow{
	
	/**
	 * Default listener does nothing. Callers assign this package-visible field to receive
	 * confirmed values.
	 */
	OnValueSelectedListener valueListener = new OnValueSelectedListener() {
		
		@Override
		public void onValueSelected(double value) {
			
		}
	};
	
	private final Context context;
	
	private final RelativeLayout rootLayout;
	
	WheelView wheelView;
	
	final NumericWheelAdapter adapter;
	
	
	public WheelPickerPopup(Context context,int min,int max,double gap,final String unit){
		this.context = context;
		rootLayout = new RelativeLayout(context);
		// Together with the MATCH_PARENT popup height, this places the picker at the screen bottom
		// while the rest of the window shows the backdrop.
		rootLayout.setGravity(Gravity.BOTTOM);
		
		RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		View popupLayout = LayoutInflater.from(context).inflate(R.layout.widget_wheel_picker, null);
		
		rootLayout.addView(popupLayout,lpRoot);
		
		this.setContentView(rootLayout);
		this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimWheelPicker);
		
		// ARGB with alpha 0x7F: black at about half opacity. A background drawable also lets the
		// outside-touch setting below dismiss the popup.
		this.setBackgroundDrawable(new ColorDrawable(0x7F000000));
		
		TextView cancelButtton  = (TextView)popupLayout.findViewById(R.id.btn_cancel);
		TextView confirmButton  = (TextView)popupLayout.findViewById(R.id.btn_confirm);
		
		wheelView = (WheelView)popupLayout.findViewById(R.id.wheel);
		// Shows five rows at once.
		wheelView.setVisibleItems(5);
		wheelView.setWheelForeground(R.mipmap.wv);
		wheelView.setWheelBackground(R.color.picker_bg_color);
		wheelView.setDrawShadows(false);
		// start, end and step come straight from min, max and gap. For example, 0, 10 and 0.5 give
		// 21 entries.
		adapter = new NumericWheelAdapter(this, context, min, max,gap, unit);
		wheelView.setViewAdapter(adapter);
		// Scrolling past the last value wraps to the first.
		wheelView.setCyclic(true);
		
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		
		cancelButtton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WheelPickerPopup.this.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WheelPickerPopup.this.dismiss();
				// The wheel keeps its state after dismiss, so the current item is still readable
				// here.
				valueListener.onValueSelected(adapter.getItemValue(wheelView.getCurrentItem()));
			}
		});
	}
	
}
