package com.im.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Message text as a Spannable. The app has no smiley images, so the text keeps its smiley codes.
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text == null ? "" : text);
	}
}
