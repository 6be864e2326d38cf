package com.privavo.cloud.glucosedevice;

import android.view.View;

import com.privavo.cloud.util.CustomDialog;

class DeviceActivity$5 implements View.OnClickListener {
	final DeviceActivity activity;
	final CustomDialog dialog;

	DeviceActivity$5(DeviceActivity activity,
			CustomDialog customdialog) {

		this.activity = activity;
		dialog = customdialog;
	}


	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Quitting ends the page, and onDestroy then stops the meter and the animations.
		activity.finish();
	}
}
