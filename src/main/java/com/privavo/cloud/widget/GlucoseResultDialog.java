/*
 * Fills a dialog from one layout: the constructor looks up the value, title, message and two
 * button views once, and setData and the setters only write into those stored references, so any
 * of them may be called before or after show().
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privavo.cloud.models.GlucoseLevel;
import com.valvidor.tangguoyun.R;

/**
 * Shows a measured glucose value with a title and message; the value takes its level's colour.
 */
public class GlucoseResultDialog extends Dialog {

	TextView valueText;
	TextView titleText;
	TextView msgText;
	Button positiveButton;
	Button negativeButton;

	public GlucoseResultDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.view_save_glucose_dialog);
		valueText = (TextView) findViewById(R.id.glucose_value);
		titleText = (TextView) findViewById(R.id.dialog_title);
		msgText = (TextView) findViewById(R.id.dialog_content);
		positiveButton = (Button) findViewById(R.id.btn_positive);
		negativeButton = (Button) findViewById(R.id.btn_negative);
	}

	/**
	 * A null level keeps the layout's text colour.
	 */
	public void setData(float value, String title, String msg, GlucoseLevel level) {
		// String.valueOf prints the float the way Java does, so 5.6f shows as 5.6 and 6f as 6.0;
		// nothing is rounded here.
		valueText.setText(String.valueOf(value));
		if (level != null)
			valueText.setTextColor(level.getColor());
		titleText.setText(title);
		msgText.setText(msg);
	}

	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	/**
	 * The negative button has no text setter; its label is whatever the layout gives it.
	 */
	public void setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
