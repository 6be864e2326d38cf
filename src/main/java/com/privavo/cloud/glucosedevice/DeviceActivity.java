/*
 * Drives the screen shown while searching for a glucose meter and measuring with it. onCreate
 * picks one of two controller singletons: GlucoseDeviceManager only when the isSupport extra is
 * true and the manufacturer is not one fixed value, GlucoseDeviceManager2 otherwise. It then
 * attaches a GlucoseMeterListener and starts the controller. The listener's callbacks move icon,
 * picture and message through the search, blood and measuring stages. They restart the search, or
 * show a dialog after ten misses, and finish the screen with the reading as its result. Two
 * self-reposting tasks share frameIndex and the handler to cycle three animation frames every 500
 * ms until they are removed.
 */
package com.privavo.cloud.glucosedevice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.ui.tools.glucose.MeasureGlucoseActivity;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.NavigationBar;
import com.privavo.cloud.widget.WheelPickerPopup;

import java.util.List;

import org.joda.time.DateTime;

/**
 * 设备连接页面
 */
public class DeviceActivity extends CloudBaseActivity implements View.OnClickListener{
	/**
	 * Indexed by stage: 1 while waiting for blood, 2 while measuring.
	 */
	int[] iconResIds = new int[]{
		R.drawable.cloud_glucose_outbound_icon, R.drawable.cloud_glucose_plasma_icon, R.drawable.cloud_glucose_result_icon
	};
	int[] imageResIds = new int[]{
		R.drawable.cloud_glucose_enable_bluetooth
	};
	/**
	 * Status texts for the same three stages as iconResIds.
	 */
	String[] messages = new String[]{
		"插入试纸以启动血糖仪 并开启手机蓝牙","按上图方法采集手指血液" , "数据分析中，请稍等……"
	};

	/**
	 * Shared by both frame tasks; each switch of animation resets it to 0 so the new one starts at
	 * its first frame.
	 */
	int frameIndex;
	int []searchFrames = new int[]{
		R.drawable.cloud_outbound_1,R.drawable.cloud_outbound_2,R.drawable.cloud_outbound_3
	};
	int []measureFrames = new int[]{
		R.drawable.cloud_plasma_1,R.drawable.cloud_plasma_2,R.drawable.cloud_plasma_3
	};
	TextView statusText;
	ImageView iconImage;
	ImageView animationImage;
	private WheelPickerPopup loadingView;
	GlucoseDeviceController glucoseMeter;
	/**
	 * Counts consecutive not-found reports; it is reset when a device is ready or when the user
	 * retries from the dialog.
	 */
	int notFoundCount = 0;
	private int unusedCounter = 0; // 未使用的计数器，可以删除
	/**
	 * Once set, the ready and measure-started callbacks no longer restart the measuring animation
	 * or switch back to the blood stage, and the turn-on prompt is shown only while it is true.
	 */
	boolean measuring = false;
	/**
	 * Frame interval shared by both animations.
	 */
	long frameDelayMs = 500L;
	Handler handler = new Handler();
	Runnable searchFrameTask = new SearchFrameTask(this);
	Runnable measureFrameTask = new MeasureFrameTask(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_activity_ondetching_device);
		initViews();
		boolean isSupport = getIntent().getBooleanExtra("isSupport", false);
		//兼容处理一些特殊手机的蓝牙设备
		boolean isNotSupportLenovo = !"LENOVO".equals(android.os.Build.MANUFACTURER);
		if (isSupport && isNotSupportLenovo) {
			glucoseMeter = GlucoseDeviceManager.getInstance();
		} else {
			glucoseMeter = GlucoseDeviceManager2.getInstance();
		}
		setupGlucoseMeter();
		glucoseMeter.start(getApplicationContext());

	}

	private void initViews() {
		initNavigation();
		animationImage = (ImageView) findViewById(R.id.glucose_searchingledeviceFace);
		statusText = (TextView) findViewById(R.id.glucose_searchingledeviceTxt);
		iconImage = (ImageView) findViewById(R.id.ic_serial_number);
		loadingView = new WheelPickerPopup(this, 1, 40, 1.0D, "");
		frameIndex = 0;
		// The search animation starts as soon as the views exist.
		handler.postDelayed(searchFrameTask, frameDelayMs);
	}

	private void initNavigation() {
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.setTitle("三诺蓝牙WL-1型");
		navigationBar.setLeftButtonClickedListener(this);
		navigationBar.setRightButtonVisibility(false);
	}

	private void setupGlucoseMeter() {
		glucoseMeter.setListener(new GlucoseMeterListener(this));
	}


	@Override
	protected void onDestroy() {
		// Both frame tasks repost themselves, so they must be removed here or they would keep
		// running against the destroyed activity.
		handler.removeCallbacks(measureFrameTask);
		handler.removeCallbacks(searchFrameTask);
		// An exception from stopping the controller is caught and shown to the user as a toast
		// instead of ending the teardown.
		try {
			glucoseMeter.stop(getApplicationContext());
		} catch (Exception ex) {
			ToastUtils.showShortToast("您操作过于频繁，请慢点对待蓝牙");
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;

		// Opens MeasureGlucoseActivity with flag 10 and closes this screen.
		case R.id.glucoseMeterActivity:
			Intent intent = new Intent(DeviceActivity.this, MeasureGlucoseActivity.class);
			intent.putExtra("flag", 10);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shown after the tenth not-found report. It sets the application's session flag to false and
	 * opens a non-cancelable dialog whose buttons either search again or quit.
	 */
	final void showNotFoundDialog() {
		CloudApplication.getInstance().setSessionFlag(false);
		CustomDialog dialog = new CustomDialog(this);
		dialog.setCancelable(false);
		dialog.applyStyle(DialogButtonStyle.POSITIVE_AND_NEGATIVE);
		dialog.setTitleText("没有找到血糖设备,是否继续寻找");
		dialog.setPositiveButton("继续寻找", new RetrySearchClickListener(this, dialog));
		dialog.setNegativeButton("退出", new QuitClickListener(this, dialog));
		dialog.show();
	}

	static class GlucoseMeterListener implements GlucoseListener {
		final DeviceActivity activity;

		GlucoseMeterListener(DeviceActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void showTurnOnPrompt() {
			if (activity.measuring) {
				Toast.makeText(activity, "请确认血糖仪已经打开", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onDeviceNotFound() {
			LogUtil.info(BluetoothLeService.TAG, "onNotFindDevice");
			// The count goes from 1 to 9 with a new search each time. The tenth report shows the
			// dialog instead, and no further search starts until the user retries.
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
			// A ready device clears the miss count, and the meter's clock is then set to the
			// phone's current time.
			activity.notFoundCount = 0;
			if (!activity.measuring) {
				activity.handler.removeCallbacks(activity.searchFrameTask);
				activity.iconImage.setImageResource(activity.iconResIds[1]);
				activity.animationImage.setImageResource(activity.imageResIds[0]);
				activity.statusText.setText(activity.messages[1]);
			}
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
			// Another reconnect is started unless the screen is already closing.
			if (!activity.isFinishing()) {
				activity.glucoseMeter.reconnect();
			}
		}

		@Override
		public void onError(String message) {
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
			LogUtil.info(BluetoothLeService.TAG, "onBeginMeasure");
			activity.iconImage.setImageResource(activity.iconResIds[2]);
			activity.animationImage.setImageResource(activity.imageResIds[0]);
			activity.frameIndex = 0;
			activity.handler.removeCallbacks(activity.searchFrameTask);
			// Removing the measure task first means a repeated onBeginMeasure restarts the
			// animation instead of running two copies that would each advance frameIndex.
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
			// -1 is Activity.RESULT_OK; the reading is returned under the testValue extra.
			activity.setResult(-1, resultIntent);
			activity.finish();
		}

		@Override
		public void onDataList(List<String> dataList) {
		}

		@Override
		public void onCalibrationResult(boolean success) {
			// Only reports whether setting the calibration code succeeded.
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

	/**
	 * Shows frame frameIndex, advances it and reposts itself; when it reaches 3 it wraps to 0, so
	 * the frames run 0, 1, 2, 0 and so on. Example: frameIndex 2 shows the third frame, becomes 3,
	 * then 0.
	 */
	static class SearchFrameTask implements Runnable {
		final DeviceActivity activity;

		SearchFrameTask(DeviceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.frameIndex < 3) {
				activity.animationImage.setImageResource(activity.searchFrames[activity.frameIndex]);
			}
			activity.frameIndex++;
			activity.handler.postDelayed(this, activity.frameDelayMs);
			activity.frameIndex = 3 == activity.frameIndex ? 0 : activity.frameIndex;
		}
	}

	/**
	 * Same cycle as SearchFrameTask, over the measuring frames.
	 */
	static class MeasureFrameTask implements Runnable {
		final DeviceActivity activity;

		MeasureFrameTask(DeviceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.frameIndex < 3) {
				activity.animationImage.setImageResource(activity.measureFrames[activity.frameIndex]);
			}
			activity.frameIndex++;
			activity.handler.postDelayed(this, activity.frameDelayMs);
			activity.frameIndex = 3 == activity.frameIndex ? 0 : activity.frameIndex;
		}
	}

	static class RetrySearchClickListener implements View.OnClickListener {
		final DeviceActivity activity;
		final CustomDialog dialog;

		RetrySearchClickListener(DeviceActivity activity,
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

	static class QuitClickListener implements View.OnClickListener {
		final DeviceActivity activity;
		final CustomDialog dialog;

		QuitClickListener(DeviceActivity activity,
				CustomDialog customdialog) {

			this.activity = activity;
			dialog = customdialog;
		}


		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.finish();
		}
	}
}
