/*
 * Shows one string in a single centred text view built in code; setValue may be called before or
 * after show().
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

/**
 * Shows one target value.
 */
public class ValueDialog extends Dialog {

	TextView valueText;

	public ValueDialog(Context context) {
		super(context, R.style.Dialog);
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER);
		valueText.setTextSize(30);
		valueText.setBackgroundColor(0xFFFFFFFF);
		valueText.setTextColor(0xFF333333);
		// Padding is in pixels, while the text size of 30 is in scaled pixels.
		valueText.setPadding(60, 40, 60, 40);
		setContentView(valueText);
	}

	public void setValue(String value) {
		valueText.setText(value);
	}
}
