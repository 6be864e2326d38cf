package com.privavo.cloud.widget;

/**
 * Told each time a drag moves RulerWheel to another value.
 */
public interface ValueChangeListener {
	void onValueChanged(float value);
}
