package com.privavo.cloud.glucosedevice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.ui.tools.glucose.MeasureGlucoseActivity;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.NavigationBar;
import com.privavo.cloud.widget.WheelPickerPopup;

/**
 * 设备连接页面
 */
public class DeviceActivity extends CloudBaseActivity implements View.OnClickListener{
	/**
	 * Indexed by step: 0 searching, 1 waiting for blood, 2 analysing. messages uses the same
	 * indices.
	 */
	int[] iconResIds = new int[]{
		R.drawable.cloud_glucose_outbound_icon, R.drawable.cloud_glucose_plasma_icon, R.drawable.cloud_glucose_result_icon
	};
	int[] imageResIds = new int[]{
		R.drawable.cloud_glucose_enable_bluetooth
	};
	String[] messages = new String[]{
		"插入试纸以启动血糖仪 并开启手机蓝牙","按上图方法采集手指血液" , "数据分析中，请稍等……"
	};

	int frameIndex;
	/**
	 * Frame tasks index these 0..2 and wrap around.
	 */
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
	 * Counts consecutive not-found reports. The dialog opens at 10, and a ready device resets the
	 * count.
	 */
	int notFoundCount = 0;
	private int unusedCounter = 0; // 未使用的计数器，可以删除
	/**
	 * Once true, the later ready and started callbacks leave the screen as it is.
	 */
	boolean measuring = false;
	long frameDelayMs = 500L;
	Handler handler = new Handler();
	Runnable searchFrameTask = new DeviceActivity$2(this);
	Runnable measureFrameTask = new DeviceActivity$3(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_activity_ondetching_device);
		initViews();
		// The newer manager is used only when the caller flags support and the phone is not from
		// the one excluded manufacturer. Otherwise the legacy manager is used.
		boolean isSupport = getIntent().getBooleanExtra("isSupport", false);
		//兼容处理一些特殊手机的蓝牙设备
		boolean isNotSupportLenovo = !"LENOVO".equals(android.os.Build.MANUFACTURER);
		if (isSupport && isNotSupportLenovo) {
			glucoseMeter = GlucoseDeviceManager.getInstance();
		} else {
			glucoseMeter = GlucoseDeviceManager2.getInstance();
		}
		// The listener is attached before start, so callbacks that come early still have a
		// receiver.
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
		// The frame animation starts at once and reposts itself until it is removed in onDestroy.
		handler.postDelayed(searchFrameTask, frameDelayMs);
	}

	private void initNavigation() {
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.setTitle("三诺蓝牙WL-1型");
		navigationBar.setLeftButtonClickedListener(this);
		navigationBar.setRightButtonVisibility(false);
	}

	private void setupGlucoseMeter() {
		glucoseMeter.setListener(new DeviceActivity$1(this));
	}


	@Override
	protected void onDestroy() {
		// Both frame tasks repost themselves, so they must be removed or they keep running after
		// destroy.
		handler.removeCallbacks(measureFrameTask);
		handler.removeCallbacks(searchFrameTask);
		try {
			// stop can throw when invoked in quick succession. The toast takes the exception's
			// place so that super.onDestroy still runs.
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

	final void showNotFoundDialog() {
		CloudApplication.getInstance().setSessionFlag(false);
		CustomDialog dialog = new CustomDialog(this);
		// Not cancelable, so the user must choose one of the two buttons.
		dialog.setCancelable(false);
		dialog.applyStyle(DialogButtonStyle.POSITIVE_AND_NEGATIVE);
		dialog.setTitleText("没有找到血糖设备,是否继续寻找");
		dialog.setPositiveButton("继续寻找", new DeviceActivity$4(this, dialog));
		dialog.setNegativeButton("退出", new DeviceActivity$5(this, dialog));
		dialog.show();
	}
}
