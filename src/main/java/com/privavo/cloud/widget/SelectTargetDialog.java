/*
 * Shows a dialog that picks a number with one decimal digit, using two pickers: the whole part
 * from 2 to 32 and the tenths from 0 to 9. The result goes to OnResult.setTime as the string
 * "whole.tenth". A string given through setContent is split at the dot to preselect both pickers;
 * without one the start is 7.0.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

import net.simonvt.numberpicker.NumberPicker;

public class SelectTargetDialog extends Dialog {

	Context context;
	TextView btn_close,title,btn_yes;
	NumberPicker hour,min;
	String _title,_content;
	OnResult onResult;
	public SelectTargetDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public SelectTargetDialog(Context context) {
		super(context,R.style.Dialog);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_select_target);
		
		title = (TextView) this.findViewById(R.id.warning_title);
		
		btn_close = (TextView) this.findViewById(R.id.btn_close);
		hour = (NumberPicker) this.findViewById(R.id.date_year);
		min = (NumberPicker) this.findViewById(R.id.date_month);
		btn_yes = (TextView) this.findViewById(R.id.btn_yes);
		
		hour.setMaxValue(32);
		hour.setMinValue(2);
		min.setMaxValue(9);
		min.setMinValue(0);
		
		if(_content == null){
			hour.setValue(7);
			min.setValue(0);
		}else{
			// Example: "6.5" gives 6 and 5, and "6" gives 6 and 0; a part that is not digits makes
			// parseInt throw.
			String[] str = _content.split("\\.");
			int h = Integer.parseInt(str[0]);
			int m = 0;
			if(str.length > 1)
				m = Integer.parseInt(str[1]);
			hour.setValue(h);
			min.setValue(m);
		}
		if(_title != null) title.setText(_title);
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onResult != null) onResult.close();
				dismiss();
			}
		});
		
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onResult != null) onResult.setTime(getValue());
				dismiss();
			}
		});
	}

	public void setTitle(String s1){
		_title = s1;
	}
	/**
	 * Expects the same "whole.tenth" text that getValue produces, set before the dialog is shown.
	 */
	public void setContent(String num){
		_content = num;
	}
	
	public String getValue(){
		// Example: 6 and 5 give "6.5"; a tenths value of 0 still gives "6.0".
		String value = hour.getValue() + "." + min.getValue();
		return value;
	}
	
	public void setOnResult(OnResult result){
		onResult = result;
	}
	
	public interface OnResult {
		public void setTime(String value);
		public void close();
	}
}
