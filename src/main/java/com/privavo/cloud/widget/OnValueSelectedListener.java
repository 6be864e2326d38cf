/*
 * Callback that WheelPickerPopup invokes with the value confirmed on the wheel.
 */
package com.privavo.cloud.widget;

public interface OnValueSelectedListener {

	void onValueSelected(double value);

}
