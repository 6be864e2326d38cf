package com.privavo.cloud.glucosedevice;

import android.view.View;

import com.privavo.cloud.util.CustomDialog;

class DeviceActivity$4 implements View.OnClickListener {
	final DeviceActivity activity;
	final CustomDialog dialog;

	DeviceActivity$4(DeviceActivity activity,
			CustomDialog customdialog) {

		this.activity = activity;
		dialog = customdialog;
	}


	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Searches again with a fresh not-found count.
		activity.notFoundCount = 0;
		activity.glucoseMeter.reconnect();
	}
}
