/*
 * Wraps one EditText and gets the InputMethodManager from its context to raise or drop the soft
 * keyboard. showKeyboard and hideKeyboard only call show and hide.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows or hides the soft keyboard for one input field.
 */
public class KeyboardHelper {
	private final EditText editText;

	public KeyboardHelper(EditText editText) {
		this.editText = editText;
	}

	private InputMethodManager manager() {
		return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void show() {
		// The field takes focus first because showSoftInput acts on the focused view.
		editText.requestFocus();
		manager().showSoftInput(editText, 0);
	}

	public void hide() {
		// Hides by the field's window token, so the field need not have focus.
		manager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showKeyboard() {
		show();
	}

	public void hideKeyboard() {
		hide();
	}
}
