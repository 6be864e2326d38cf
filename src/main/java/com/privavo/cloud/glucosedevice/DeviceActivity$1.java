package com.privavo.cloud.glucosedevice;

import android.content.Intent;
import android.widget.Toast;

import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.ToastUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Device manager callbacks that move the screen between searching, waiting for blood, and
 * analysing.
 */
class DeviceActivity$1 implements GlucoseListener {
	final DeviceActivity activity;

	DeviceActivity$1(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void showTurnOnPrompt() {
		// The prompt appears only once measuring has begun.
		if (activity.measuring) {
			Toast.makeText(activity, "请确认血糖仪已经打开", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDeviceNotFound() {
		LogUtil.info(BluetoothLeService.TAG, "onNotFindDevice");
		// Retries the read nine times. The tenth consecutive report opens the not-found dialog.
		activity.notFoundCount++;
		if (activity.notFoundCount < 10) {
			activity.glucoseMeter.reconnect();
		} else {
			activity.showNotFoundDialog();
		}
	}

	@Override
	public void onIdle() {
	}

	@Override
	public void retryScan() {
		activity.glucoseMeter.reconnect();
	}

	@Override
	public void onMeasurementReady() {
		// The device answered, so the not-found streak starts over.
		activity.notFoundCount = 0;
		if (!activity.measuring) {
			activity.handler.removeCallbacks(activity.searchFrameTask);
			activity.iconImage.setImageResource(activity.iconResIds[1]);
			activity.animationImage.setImageResource(activity.imageResIds[0]);
			activity.statusText.setText(activity.messages[1]);
		}
		// The meter clock is set from the phone each time it reports ready.
		activity.glucoseMeter.syncTime(DateTime.now());
	}

	@Override
	public void onReadyToMeasure() {
		if (!activity.measuring) {
			activity.iconImage.setImageResource(activity.iconResIds[2]);
			activity.animationImage.setImageResource(activity.imageResIds[0]);
			activity.frameIndex = 0;
			activity.handler.removeCallbacks(activity.searchFrameTask);
			activity.handler.postDelayed(
					activity.measureFrameTask,
					activity.frameDelayMs);
			activity.statusText.setText(activity.messages[2]);
			activity.measuring = true;
		}
		// Keeps reading only while the page is not finishing.
		if (!activity.isFinishing()) {
			activity.glucoseMeter.reconnect();
		}
	}

	@Override
	public void onError(String message) {
		// Any device error shows its message and ends the page.
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		activity.finish();
	}

	@Override
	public void onWaitingForBlood() {
		activity.handler.removeCallbacks(activity.searchFrameTask);
		activity.iconImage.setImageResource(activity.iconResIds[1]);
		activity.animationImage.setImageResource(activity.imageResIds[0]);
		activity.statusText.setText(activity.messages[1]);
	}

	@Override
	public void onBeginMeasure() {
		// Unlike the ready and started callbacks, this one switches to the analysing step even
		// when measuring is already true, and it restarts the frame counter.
		LogUtil.info(BluetoothLeService.TAG, "onBeginMeasure");
		activity.iconImage.setImageResource(activity.iconResIds[2]);
		activity.animationImage.setImageResource(activity.imageResIds[0]);
		activity.frameIndex = 0;
		activity.handler.removeCallbacks(activity.searchFrameTask);
		activity.handler.removeCallbacks(activity.measureFrameTask);
		activity.handler.postDelayed(activity.measureFrameTask,activity.frameDelayMs);
		activity.statusText.setText(activity.messages[2]);
		activity.measuring = true;
	}

	@Override
	public void onMeasureStarted() {
		if (!activity.measuring) {
			activity.iconImage.setImageResource(activity.iconResIds[2]);
			activity.animationImage.setImageResource(activity.imageResIds[0]);
			activity.frameIndex = 0;
			activity.handler.removeCallbacks(activity.searchFrameTask);
			activity.handler.postDelayed(activity.measureFrameTask,activity.frameDelayMs);
			activity.statusText.setText(activity.messages[2]);
			activity.measuring = true;
		}
	}

	@Override
	public void finishWithResult(float resultValue) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("testValue", resultValue);
		// -1 is Activity.RESULT_OK. The caller reads the reading under "testValue".
		activity.setResult(-1, resultIntent);
		activity.finish();
	}

	@Override
	public void onDataList(List<String> dataList) {
	}

	@Override
	public void onCalibrationResult(boolean success) {
		if (success) {
			ToastUtils.showShortToast("设置校正码成功");
		} else {
			ToastUtils.showShortToast("设置校正码失败");
		}
	}

	@Override
	public void onMessage(String message) {
	}
}
