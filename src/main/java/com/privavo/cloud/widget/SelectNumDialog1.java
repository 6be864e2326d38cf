/*
 * Shows a dialog with a single number picker, a title and a text. Callers store the title, range,
 * start value and text before the dialog is created; onCreate applies them when it inflates the
 * layout. The confirm button hands the picked number to OnResult.setTime and the close button
 * calls OnResult.close; both then dismiss.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

import net.simonvt.numberpicker.NumberPicker;

public class SelectNumDialog1 extends Dialog {

	Context context;
	TextView btn_close,title,content,btn_yes;
	NumberPicker select_num1;
	/**
	 * Picker maximum, minimum and start value; they stay 0 until setContent is called.
	 */
	int _max1,_min1,_num1;
	String _content,_title;
	
	OnResult onResult;
	
	public SelectNumDialog1(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public SelectNumDialog1(Context context) {
		super(context,R.style.Dialog);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_select_num1);
		
		title = (TextView) this.findViewById(R.id.warning_title);
		
		btn_close = (TextView) this.findViewById(R.id.btn_close);
		select_num1 = (NumberPicker) this.findViewById(R.id.select_num1);
		content = (TextView) this.findViewById(R.id.content_text);
		btn_yes = (TextView) this.findViewById(R.id.btn_yes);
		
		// Stored values are read only here, so setContent must come before the dialog is first
		// shown to take effect.
		select_num1.setMaxValue(_max1);
		select_num1.setMinValue(_min1);
		select_num1.setValue(_num1);
		if(_content != null) content.setText(_content);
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
	 * Argument order is max, min, start value, then the text shown above the picker.
	 */
	public void setContent(int max,int min,int num,String s1){
		_content = s1;
		_max1 = max;
		_min1 = min;
		_num1 = num;
	}
	
	/**
	 * Reads the picker directly, so it works only after onCreate has run.
	 */
	public int getValue(){
		return select_num1.getValue();
	}
	
	public void setOnResult(OnResult result){
		onResult = result;
	}
	
	public interface OnResult {
		public void setTime(int v);
		public void close();
	}
}
