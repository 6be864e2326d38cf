package com.privavo.cloud.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time: show replaces the one still open, dismiss closes it.
 */
public class LoadingDialog {
	private static ProgressDialog dialog;

	public static void show(Context context, String message) {
		show(context, message, false);
	}

	public static void show(Context context, String message, boolean cancelable) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
