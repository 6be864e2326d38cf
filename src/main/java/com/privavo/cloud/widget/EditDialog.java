/*
 * A dialog holding one editable text field. Its title, hint, initial value and click listener must
 * be set before the dialog is first shown, because onCreate reads those fields once while it
 * builds the views. One exact hint string switches to a centred layout with a tip, a second button
 * and extra dividers; any other hint shows the single plain divider. The typed text is read back
 * with getValue once the views exist.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class EditDialog extends Dialog {
	Context context;
	EditText content;
	TextView title, btn_close,tip,cancle;
	View divider,h_devider,v_devider;
	String _title;
	String _content,value;
	public View.OnClickListener listener;
	
	public EditDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	public EditDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit);

		title = (TextView) findViewById(R.id.warning_title);
		content = (EditText) findViewById(R.id.waring_content);
		btn_close = (TextView) findViewById(R.id.btn_close);
		divider = findViewById(R.id.divider);
		tip=(TextView) findViewById(R.id.tv_tip);
		v_devider=findViewById(R.id.v_devider);
		cancle=(TextView) findViewById(R.id.btn_quit);
		h_devider=findViewById(R.id.h_devider);
		
		if (_title != null) {
			title.setText(_title);
		}
		// Only an exact match of this hint selects the centred layout; a null hint goes to the
		// else branch.
		if(_content!=null && _content.equals("请输入血糖仪SN序列号")){
			content.setHint(_content);
			tip.setVisibility(View.VISIBLE);
			cancle.setVisibility(View.VISIBLE);
			v_devider.setVisibility(View.VISIBLE);
			h_devider.setVisibility(View.VISIBLE);
			
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
		}else{
			divider.setVisibility(View.VISIBLE);
			content.setHint(_content);
		}
		
		if(value!=null){
			content.setText(value);
		}
		
		// The same listener object is attached to both buttons; it stays null unless
		// setBothListener ran before creation.
		btn_close.setOnClickListener(listener);
		cancle.setOnClickListener(listener);
		// Clears the hint while the field has focus and puts the stored hint back when focus
		// leaves.
		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et=(EditText) v;
				if(hasFocus)
					et.setHint("");
				else
					et.setHint(_content);
			}
		});
	}

	public void setBothListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setContent(String hint,String value) {
		_content = hint;
		this.value=value;
	}

	/**
	 * Reads the live field text, so it works only after onCreate has bound the content view.
	 */
	public String getValue() {
		return content.getText().toString();
	}
}
