package com.privavo.cloud.util;

import android.content.Context;

/**
 * The older name of ToastUtils: its task toast and its plain message.
 */
public class ToastTool {
	private final ToastUtils toast;

	private ToastTool(ToastUtils toast) {
		this.toast = toast;
	}

	public static ToastTool getToast(Context context) {
		return new ToastTool(ToastUtils.getInstance(context));
	}

	public void showTaskInfo(int gravity, String title, String reward) {
		toast.showCoinToast(gravity, title, reward);
	}

	public void showMessage(String message, int duration) {
		toast.showToast(message, duration);
	}
}
