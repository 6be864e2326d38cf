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
		// Restarts the device manager. notFoundCount is not reset here, so the next not-found
		// report reopens this dialog.
		activity.glucoseMeter.start(activity.getApplicationContext());
	}
}
