package com.privavo.cloud.util;

import android.widget.EditText;

/**
 * The older name of KeyboardHelper.
 */
public class SoftKeyboardManager extends KeyboardHelper {
	public SoftKeyboardManager(EditText editText) {
		super(editText);
	}
}
