/*
 * Button layouts for CustomDialog.applyStyle, each giving the positive, negative and button-bar
 * visibilities and then the positive and negative background drawables, in that order.
 */
package com.privavo.cloud.util;

import android.view.View;

import com.valvidor.tangguoyun.R;

public enum DialogButtonStyle {
	/**
	 * A background of 0 tells applyStyle to clear that button's background instead of setting a
	 * resource.
	 */
	POSITIVE(View.VISIBLE, View.GONE, View.GONE, R.drawable.common_line, 0),
	NEGATIVE(View.GONE, View.VISIBLE, View.GONE, 0, R.drawable.common_line),
	POSITIVE_AND_NEGATIVE(View.VISIBLE, View.VISIBLE, View.VISIBLE, R.drawable.common_line_left, R.drawable.common_line_right);

	/**
	 * These defaults are always overwritten by the constructor.
	 */
	public int positiveVisibility = View.VISIBLE;
	public int negativeVisibility = View.VISIBLE;
	public int buttonBarVisibility = View.VISIBLE;
	public int positiveBackground;
	public int negativeBackground;

	private DialogButtonStyle(int positiveVisibility, int negativeVisibility,int buttonBarVisibility, int positiveBackground, int negativeBackground) {
		this.positiveVisibility = positiveVisibility;
		this.negativeVisibility = negativeVisibility;
		this.buttonBarVisibility = buttonBarVisibility;
		this.positiveBackground = positiveBackground;
		this.negativeBackground = negativeBackground;
	}
}
