/*
 * Shows a text-only dialog with a confirm button. The content and the confirm listener are stored
 * by setters and applied in onCreate, so both must be set before the dialog is first shown. A null
 * content shows empty text.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

public class TextDialog extends Dialog {

	Context context;
	TextView dialog_content;
	TextView dialog_cancle;
	TextView dialog_confirm;
	View.OnClickListener confirmListener;
	String content;
	
	public TextDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public TextDialog(Context context) {
		super(context,R.style.Dialog);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_text);
		
		dialog_content = (TextView) this.findViewById(R.id.dialog_content);
		dialog_cancle = (TextView) this.findViewById(R.id.dialog_cancle);
		dialog_confirm = (TextView) this.findViewById(R.id.dialog_confirm);
		
		// The click runs the caller's listener as given; nothing in this class dismisses the
		// dialog on confirm.
		dialog_confirm.setOnClickListener(confirmListener);
		
		if(this.content != null)
			dialog_content.setText(content);
		else
			dialog_content.setText("");
	}
	
	public void setConfirmListener(View.OnClickListener listener){
		confirmListener = listener;
	}
	
	public void setContent(String content){
		this.content = content;
	}
}
