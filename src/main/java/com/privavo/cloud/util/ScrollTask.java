package com.privavo.cloud.util;

import android.os.Handler;

import java.util.TimerTask;

/**
 * One step of PickerView's snap-back: each run asks the view's handler to move the offset on
 * the main thread.
 */
class ScrollTask extends TimerTask {
	final Handler handler;

	ScrollTask(PickerView pickerView, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendMessage(handler.obtainMessage());
	}
}
