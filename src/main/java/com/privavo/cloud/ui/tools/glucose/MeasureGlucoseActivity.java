/*
 * Runs one blood-glucose reading from choosing a source to saving it, and also binds or unbinds a
 * meter by serial number. setupViews reads the intent extras and a stored preference, then shows
 * either the device-selection fragment or the result fragment. The selection listener branches on
 * the chosen position: it opens the result form, the serial-number binding dialogs, or the
 * Bluetooth enable and scan activities. The result fragment's listener validates the reading and
 * either stores it locally or sends it to the server. Server callbacks store the record locally,
 * advance task counters and wealth, and show result dialogs. They share the flag,
 * equipmentPosition, the two records and boundDevices with the rest of the class.
 */
package com.privavo.cloud.ui.tools.glucose;

import com.valvidor.tangguoyun.R;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.privavo.cloud.CloudBaseActivity;
import com.privavo.cloud.db.GlucoseRecordManager;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.glucosedevice.BluetoothDeviceState;
import com.privavo.cloud.glucosedevice.DeviceActivity;
import com.privavo.cloud.glucosedevice.GlucoseDeviceManager;
import com.privavo.cloud.models.GlucoseLevel;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.MainActivity;
import com.privavo.cloud.ui.PreLoginActivity;
import com.privavo.cloud.ui.user.LoginActivity;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.GlucoseResultDialog;
import com.privavo.cloud.widget.InputDialog;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * 测量血糖
 */
public class MeasureGlucoseActivity extends CloudBaseActivity {

	FragmentManager fragmentManager = getSupportFragmentManager();
	SessionManager userSession = SessionManager.getInstance();

	/**
	 * flag decides what the header action does: 0 calls save on the selection fragment, 2 returns
	 * to selection and 3 opens health data. An intent flag of 10 is turned into 3. A timePoint of
	 * -100 means no time point was supplied.
	 */
	int equipmentPosition, flag = 0, timePoint;
	float testValue;
	DateTime testDate;
	/**
	 * Server id of the record being edited. The modify request uses it, and saveCallback
	 * overwrites it with the id the server returns.
	 */
	long testValueId;
	private String memo;

	SelectEquipmentFragment selectFragment;
	MeasureResultFragment resultFragment;

	private View saveButton;
	PreferenceHelper prefs;
	GlucoseRecord newRecord, existingRecord;
	ToastUtils messageHelper;

	// 标题栏
	ImageView backButton;
	TextView titleText;
	TextView actionText;

	/**
	 * Request codes that onActivityResult uses to tell the Bluetooth-enable prompt apart from the
	 * meter activity.
	 */
	private final int  requestEnableCode = 1;
	private final int requestDeviceCode = 2;

	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth, which the selection listener
	 * checks before using the adapter.
	 */
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * hasDevice only means something once devicesQueried is true. Until then, choosing position 2
	 * triggers a fresh query instead of using the cached answer.
	 */
	boolean hasDevice = false;
	boolean devicesQueried;
	/**
	 * Set only when the user accepts the enable prompt from this screen, so that onDestroy
	 * switches Bluetooth off only if this activity turned it on.
	 */
	boolean bluetoothEnabledHere = false;
	ArrayList<String> boundDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_glucose);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setupViews();
	}

	/**
	 * Set after a successful local or server update. finish then reports RESULT_OK to the caller.
	 */
	boolean dataSaved;

	public void setupViews() {
		// Resets the sentinel before the intent is read, so a missing extra falls through to
		// computeTimePoint.
		timePoint=-100;

		Log.i("position and flag", equipmentPosition + " and " + flag);
		prefs = new PreferenceHelper(getApplicationContext());
		// -1 means no position has been stored yet, which sends control to the last branch below.
		equipmentPosition = prefs.getInt("equipment_position", -1);

		// 标题栏
		backButton = ((ImageView) findViewById(R.id.iv_left));
		titleText = ((TextView) findViewById(R.id.tv_profile_header_title_screen));
		actionText = ((TextView) findViewById(R.id.tv_about_network));

		backButton.setOnClickListener(clickListener);
		actionText.setOnClickListener(clickListener);
		actionText.setVisibility(View.GONE);

		flag = getIntent().getIntExtra("flag", 0);
		testDate = (DateTime) getIntent().getSerializableExtra("test_date");
		testValueId = getIntent().getLongExtra("test_value_id", 0);
		testValue = getIntent().getFloatExtra("test_value", 0.0f);
		timePoint = getIntent().getIntExtra("test_time_point", -100);
		memo = getIntent().getStringExtra("memo");
		existingRecord = (GlucoseRecord) getIntent().getSerializableExtra(
				"glucose_recode");

		// -100 is the getIntExtra default, so an intent that carries no time point gets one
		// derived from the current hour.
		if (timePoint == -100) {
			computeTimePoint();
		}

		// Routing order matters: an explicit flag of 10 wins, then a supplied test date, then the
		// stored position. The test-date branch forces position 4 and sets flag 2.
		if (flag == 10) {
			flag = 3;

			if (resultFragment == null) {
				if (existingRecord == null) {
					resultFragment = new MeasureResultFragment();
					// The third argument is false here and true in the other branch, so it tells
					// the fragment whether an existing record was passed in.
					resultFragment.setMeasurement(testValue, timePoint, false,
							testDate);
					resultFragment.setListener(measureCallback);
				} else {
					resultFragment = new MeasureResultFragment();
					resultFragment.setMeasurement(testValue, timePoint, true,
							testDate);
					resultFragment.setListener(measureCallback);
				}
			}
			fragmentManager.beginTransaction()
					.replace(R.id.main_fragment_container, resultFragment)
					.commit();

			if (resultFragment != null) {
				if (existingRecord == null) {
					resultFragment.setMeasurement(testValue, timePoint, false,
							testDate);
					resultFragment.setListener(measureCallback);
				} else {
					resultFragment.setMeasurement(testValue, timePoint, true,
							testDate);
					resultFragment.setListener(measureCallback);
				}

				// A memo from the intent is shown in the fragment only when it is non-empty.
				if (memo != null && memo.length() > 0) {
					resultFragment.setRemark(memo);
				}
			}
			titleText.setText("测试结果");
			showActionText("");
			actionText.setOnClickListener(clickListener);
		} else if (testDate != null) {
			equipmentPosition = 4;

			if (selectFragment == null) {
				selectFragment = new SelectEquipmentFragment();
				selectFragment.setListener(deviceSelectListener);
			}
			titleText.setText("选择设备");
			showActionText("");
			actionText.setOnClickListener(clickListener);

			fragmentManager.beginTransaction()
					.replace(R.id.main_fragment_container, selectFragment)
					.commit();
			flag = 2;
		} else if (equipmentPosition != -1 && equipmentPosition != 4) {
			if (equipmentPosition == 1 || equipmentPosition == 0
					|| equipmentPosition == 2 || equipmentPosition == 7) {
				if (selectFragment == null) {
					selectFragment = new SelectEquipmentFragment();
					selectFragment.setListener(deviceSelectListener);
				}
				titleText.setText("选择设备");
				showActionText("");
				actionText.setOnClickListener(clickListener);
				fragmentManager
						.beginTransaction()
						.replace(R.id.main_fragment_container, selectFragment)
						.commit();
				flag = 0;
			}
		} else {
			if (selectFragment == null) {
				selectFragment = new SelectEquipmentFragment();
				selectFragment.setListener(deviceSelectListener);
			}
			titleText.setText("选择设备");
			showActionText("");
			actionText.setOnClickListener(clickListener);
			fragmentManager
					.beginTransaction()
					.replace(R.id.main_fragment_container, selectFragment)
					.commit();
			flag = 0;
		}

		// Issued on every setup regardless of branch. Its callback fills boundDevices and
		// hasDevice for a later choice of position 2.
		GlucoseRequest.getBindDevice(bindDeviceCallback); // 获取设备绑定信息
	}

	// 按当前小时推算测量时间点
	private void computeTimePoint() {
		Date date = new Date();
		int hour = date.getHours();
		if (hour < 5)
			timePoint = 11;
		else if (hour < 9)
			timePoint = 0;
		else if (hour < 11)
			timePoint = 1;
		else if (hour < 13)
			timePoint = 2;
		else if (hour < 16)
			timePoint = 3;
		else if (hour < 19)
			timePoint = 4;
		else if (hour < 21)
			timePoint = 5;
		else if (hour <= 23)
			timePoint = 7;
	}

	// 处理请求
	OnResult bindDeviceCallback = new OnResult() {
		// Quietly caches the result of the setup query. A non-200 code leaves devicesQueried
		// false, so the next choice of position 2 queries again.
		@Override
		public void onResult(int code, String msg,
				Map<String, Object> result) {
			LoadingDialog.dismiss();
			if (code == 200) {
				devicesQueried = true;

				boundDevices = (ArrayList<String>) result.get("devices");
				if (boundDevices != null && boundDevices.size() > 0) {
					hasDevice = true;
					if (selectFragment != null) {
						// The selection fragment shows only the first bound serial.
						selectFragment.setRemark("已绑定" + boundDevices.get(0));
					}
				} else {
					hasDevice = false;
				}
			}
		}
	};
	/**
	 * Used when the user picks position 2 before any query has succeeded. After caching the
	 * result, it continues straight into the unbind prompt or the serial-number input dialog.
	 */
	OnResult bindQueryCallback = new OnResult() {
		@Override
		public void onResult(int code, String msg,
				Map<String, Object> result) {
			LoadingDialog.dismiss();
			if (code == 200) {
				devicesQueried = true;

				boundDevices = (ArrayList<String>) result.get("devices");
				if (boundDevices != null && boundDevices.size() > 0) {
					hasDevice = true;
					if (selectFragment != null) {
						selectFragment.setRemark("已绑定" + boundDevices.get(0));
					}

					showBoundDialog();
				} else {
					hasDevice = false;
					showInputDialog();
				}
			} else {
				ToastUtils.showShortToast("查询设备信息失败");
			}
		}
	};
    InputDialog inputDialog; 
	/**
	 * On success the bind-success dialog is shown first; its button finishes the activity. The
	 * device list is refreshed only when the response carries a result map.
	 */
	OnResult inputSaveCallback = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> result) {
			LoadingDialog.dismiss();
			if (code == 200) {
				showBindSuccessDialog();
				hasDevice = false;
				if (result != null) {
					boundDevices = (ArrayList<String>) result.get("devices");

					if (boundDevices != null && boundDevices.size() > 0) {
						hasDevice = true;
						if (selectFragment != null) {
							selectFragment.setRemark("已绑定"
									+ boundDevices.get(0));
						}
					} else {
						hasDevice = false;
					}
				}
			} else if (msg != null && msg.length() > 0) {
				// Failure is shown only when the server supplied a non-empty message; otherwise
				// nothing is displayed.
				ToastUtils.getInstance(MeasureGlucoseActivity.this)
						.showTipToast(16, msg);
			}
		}
	};
	
	 /**
	  * Reads the serial from the dialog stored in inputDialog by showInputDialog. An empty entry
	  * shows a toast and leaves the dialog open; the value 0 is Toast.LENGTH_SHORT.
	  */
	 View.OnClickListener inputClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn_positive:
					String inputText=inputDialog.getInputText();
					if(StringUtils.isNotEmpty(inputText)){
						LoadingDialog.show(MeasureGlucoseActivity.this, "正在绑定设备", true);
						GlucoseRequest.bindDevice(inputText, inputSaveCallback);
						inputDialog.dismiss();
					}else {
						Toast.makeText(MeasureGlucoseActivity.this, "输入格式有误，请重新输入", 0).show();
					}
					break;
			case R.id.btn_negative:
				inputDialog.dismiss();
				break;
				}
				
			}
		};

	// 事件处理
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				// Cancels any toast still held by messageHelper so it does not outlive the screen.
				if (messageHelper != null)
					messageHelper.cancel();

				finish();
				break;
			case R.id.tv_about_network:
				if (flag == 0) {
					if (selectFragment != null) {
						selectFragment.save();
					}
				} else if (flag == 2) { // 回到选择设备
					if (selectFragment == null) {
						selectFragment = new SelectEquipmentFragment();
						selectFragment.setListener(deviceSelectListener);
					}
					titleText.setText("选择设备");
					showActionText("");
					actionText.setOnClickListener(clickListener);

					fragmentManager
							.beginTransaction()
							.replace(R.id.main_fragment_container,
									selectFragment).commit();
					flag = 0;
				} else if (flag == 3) { // 跳转到健康数据界面
					// finish runs before startActivity; the new activity still starts because the
					// context stays valid until the activity is destroyed.
					Intent intent = new Intent(getApplicationContext(),
							HealthDataActivity.class);
					finish();
					startActivity(intent);
				}
				break;
			}
		}
	};

	// 选择测量设备 for fragment
	EquipmentListener deviceSelectListener = new EquipmentListener() {

		@Override
		public void onEquipmentSelected(int equipmentPosition) {
			// A negative position means the fragment had no selection; nothing else changes.
			if (equipmentPosition < 0) {
				Toast.makeText(MeasureGlucoseActivity.this, "您还没有选择测量设备！",
						Toast.LENGTH_SHORT).show();
			} else {
				MeasureGlucoseActivity.this.equipmentPosition = equipmentPosition;
				if (equipmentPosition == 4) {
					flag = 3;
					if (resultFragment == null) {
						resultFragment = new MeasureResultFragment();
						// Position 4 opens the result form with a starting value of 0 and the
						// current timePoint.
						resultFragment.setMeasurement(0, timePoint, false,
								testDate);
						resultFragment.setListener(measureCallback);
					}
					fragmentManager.beginTransaction()
							.replace(R.id.main_fragment_container, resultFragment)
							.commit();
					titleText.setText("测试结果");
					showActionText("");
					actionText.setOnClickListener(clickListener);
				} else if (equipmentPosition == 2) { // 糖护士血糖仪，判断是否已经绑定
					// Serial-number binding needs a logged-in user; otherwise the pre-login screen
					// opens and nothing is cached.
					if (!SessionManager.getInstance().isLoggedIn()) {
						startActivity(new Intent(getApplicationContext(),
								PreLoginActivity.class));
					} else {
						if (devicesQueried) {
							if (hasDevice) {
								showBoundDialog();
							} else {
								showInputDialog();
							}
						} else {
							LoadingDialog.show(MeasureGlucoseActivity.this,
									"正在查询设备信息", true);
							GlucoseRequest.getBindDevice(bindQueryCallback);
						}
					}
				}
				 else  if (equipmentPosition==7) {
					 if (!userSession.isLoggedIn()) {
							Intent intent = new Intent(
									getApplicationContext(),
									PreLoginActivity.class);
							startActivity(intent);
						} else {
							if (bluetoothAdapter == null) {
								Toast.makeText(MeasureGlucoseActivity.this,"本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_LONG).show();
							}
							else if (BluetoothDeviceState.state == 1) {
								Toast.makeText(MeasureGlucoseActivity.this, "正在关闭蓝牙连接,这可能要稍等几秒", Toast.LENGTH_SHORT).show();
								return;
							} else if (GlucoseDeviceManager.connectState == 1) {
								// While connectState is 1 the countdown runnable is started after
								// 3 seconds, and the tap is refused until the state drops.
								handler.postDelayed(runnable, 3000);
								Toast.makeText(MeasureGlucoseActivity.this, "您的操作过于频繁", Toast.LENGTH_SHORT).show();
								return;
							} else {
								if (!bluetoothAdapter.isEnabled()) {
									Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(intent, requestEnableCode);
									}
								else {
									//若已开启或开启完成
									//当版本大于等于18并且当前设备支持BLE功能时才支持
									int version = Integer.valueOf(Build.VERSION.SDK);
									// BLE is reported as supported only when the package manager
									// declares the BLE feature and the SDK level, parsed from the
									// string Build.VERSION.SDK, is at least 18. The device
									// activity receives this as the isSupport extra.
									boolean isSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && version >= 18;
									Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
									intent.putExtra("isSupport", isSupport);
									startActivityForResult(intent, requestDeviceCode);
								}
							}
					} 
				 }
			}
		}
	};
	
	Handler handler = new Handler();
	/**
	 * 每秒递减连接状态计数，直到为0
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (GlucoseDeviceManager.connectState != 0) {
				GlucoseDeviceManager.connectState--;
				handler.postDelayed(runnable, 1000);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==requestEnableCode ) {
			if (resultCode == RESULT_OK) {
				// Records that this screen turned Bluetooth on, then goes on to the same
				// device-activity launch as the already-enabled path.
				bluetoothEnabledHere = true;
				//若已开启或开启完成
				//当版本大于等于18并且当前设备支持BLE功能时才支持
				int version = Integer.valueOf(Build.VERSION.SDK);
				boolean isSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)&&version>=18;
				Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
				intent.putExtra("isSupport", isSupport);
				startActivityForResult(intent, requestDeviceCode);
			}
		}else if (requestCode==requestDeviceCode) {
			if (resultCode == RESULT_OK) {
				// A reading returned by the device activity is always labelled as position 7. Its
				// value comes from the testValue extra, with measure type 0 and the current time
				// in epoch seconds.
				equipmentPosition=7;
				
				
				//保存测试值 
				long testDate = DateTime.now().getMillis() / 1000;
				newRecord = new GlucoseRecord();
				newRecord.setDeviceType("三诺血糖仪");
				newRecord.setRemark(memo);
				newRecord.setValue(data.getExtras().getFloat("testValue"));
				newRecord.setMeasureTime(testDate);
				newRecord.setMeasureTimePoint(timePoint);
				newRecord.setMeasureType(0);

				// Only a logged-in user's reading is sent here. saving is set to true so that
				// saveCallback leaves the save button state alone for this path.
				if (SessionManager.getInstance().getUser() != null) { // 用户已登录，保存到服务器
					newRecord.setUserId("" + SessionManager.getInstance().getUser().getUser_id());
					LoadingDialog.show(this, "正在添加血糖数据");
					saving = true;
					GlucoseRequest.saveGlucoseValue(
							data.getExtras().getFloat("testValue"),
							0, memo, "三诺血糖仪",
							timePoint, new DateTime().toString(), testDate,
							saveCallback);
					
						MobclickAgent.onEvent(getApplication(), "ADD_GLUCOSE");
					
				}

			}
		}
	}
	
	/**
	 * True only while a reading from the Bluetooth device is being saved. saveCallback checks it
	 * before re-enabling the save button.
	 */
	boolean saving = false;
	
	// 血糖测量结果保存或更新回调 for fragment
	MeasureListener measureCallback = new MeasureListener() {
		@Override
		public void onMeasured(int previousTimePoint, int timePoint,
				float testValue, int measureType, String remark,
				String testDate, long measureDate) {
			disableSaveButton();
			
			// Time point 10 and the unset sentinel -100 are both refused.
			if (timePoint == 10 || timePoint == -100) {
				ToastUtils.showShortToast("临时测试的数据不能保存");
				enableSaveButton();
			} else if (testValue < 1.1f || testValue > 33.3f) {// 测试值不对
				ToastUtils.showShortToast("您的数据超出实际范围，无法保存");
				enableSaveButton();
			} else {
				String deviceType = "";
				// Measure type 1 always gets the manual-entry label. Otherwise the label follows
				// equipmentPosition, and positions without an arm, such as 4, leave it empty.
				if (measureType == 1) {
					deviceType = "手动输入";
				} else {
					if (equipmentPosition == 0) {
						deviceType = "九安血糖仪便携式";
					} else if (equipmentPosition == 1) {
						deviceType = "九安血糖仪蓝牙版";
					} else if (equipmentPosition == 2) {
						deviceType = "糖护士";
					} else if (equipmentPosition == 3) {
						deviceType = "圣美迪诺";
					} else if (equipmentPosition == 7) {
						deviceType = "三诺血糖仪";
					}
				}

				// 保存测试值
				newRecord = new GlucoseRecord();
				newRecord.setDeviceType(deviceType);
				newRecord.setRemark(remark);
				newRecord.setValue(testValue);
				newRecord.setMeasureTime(measureDate);
				newRecord.setMeasureTimePoint(timePoint);
				newRecord.setMeasureType(measureType);
				
				// With no user logged in, the record is kept only in the local database: an edited
				// record is updated in place, while a new one is inserted with NULL_USER_ID and
				// the current add time. The login-prompt dialog follows in both cases.
				if (SessionManager.getInstance().getUser() == null) {
					if (existingRecord != null) { // 更新
						existingRecord.setMeasureTimePoint(timePoint);
						existingRecord.setRemark(remark);
						existingRecord.setValue(testValue);
						GlucoseRecordManager.update(existingRecord);
						// Only the local update of an existing record sets dataSaved; a local
						// insert does not.
						dataSaved = true;
					} else {// 添加
						long now = DateTime.now().getMillis() / 1000;
						newRecord.setUserId(GlucoseRecord.NULL_USER_ID);
						newRecord.setAddTime(now);
						GlucoseRecordManager.insert(newRecord);
					}
					ToastUtils.getInstance(getApplicationContext())
							.showTipToast(16, "保存成功");
					showMeasureResult(newRecord.getValue(), "温馨提示",
							"登录后才能获得蓝莓医疗团队的指导和建议！", measureDate);
					enableSaveButton();
				} else { // 用户已登录，保存到服务器
					if (existingRecord != null) { // 更新
						// The existing record is changed in memory before the request.
						// updateCallback writes it to the local database only if the server
						// accepts the change.
						existingRecord.setMeasureTimePoint(timePoint);
						existingRecord.setRemark(remark);
						existingRecord.setValue(testValue);
						LoadingDialog.show(MeasureGlucoseActivity.this, "正在更新血糖数据");
						GlucoseRequest.modifyGlucoseValue(testValue, testValueId,
								timePoint, remark, updateCallback);
					} else { // 添加
						newRecord.setUserId(""
								+ SessionManager.getInstance().getUser().getUser_id());
						LoadingDialog.show(MeasureGlucoseActivity.this, "正在添加血糖数据");
						// saving is false on this manual path, so saveCallback re-enables the save
						// button when it finishes.
						saving = false;
						GlucoseRequest.saveGlucoseValue(testValue, measureType,
								remark, deviceType, timePoint,
								testDate, measureDate, saveCallback);
						MobclickAgent.onEvent(getApplication(), "ADD_GLUCOSE");
						// A second analytics event is sent when the user picked a different time
						// point from the one the fragment started with.
						if (previousTimePoint != timePoint) {
							MobclickAgent.onEvent(getApplication(), "CHANGE_GLUCOSE_TIME_PERIOD");
						}
					}
				}
			}
		}
	};

	/**
	 * Handles the reply to modifyGlucoseValue. The save button is re-enabled whatever the outcome,
	 * and a failure shows the server message.
	 */
	OnResult updateCallback = new OnResult() {

		@Override
		public void onResult(int code, String msg, Map<String, Object> result) {
			LoadingDialog.dismiss();
			if (code == 200) {
				dataSaved = true;
				GlucoseRecordManager.update(existingRecord);
				Toast.makeText(MeasureGlucoseActivity.this, "保存成功",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(MeasureGlucoseActivity.this, msg,
						Toast.LENGTH_SHORT).show();
				actionText.setOnClickListener(clickListener);
				showActionText("");
			}

			enableSaveButton();
		}
	};

	/**
	 * Handles the reply to saveGlucoseValue from both save paths. A result map means the record is
	 * stored locally under the server id and task progress is updated. A null result stores the
	 * record with NULL_USER_ID and shows the login prompt.
	 */
	OnResult saveCallback = new OnResult() {
		@Override
		public void onResult(int code, String msg,
				Map<String, Object> result) {
			LoadingDialog.dismiss();
			final ToastUtils toastUtils = ToastUtils.getInstance(MeasureGlucoseActivity.this);
			// An error code with a message is shown as a toast, but a result map, if present, is
			// still processed below.
			if (code != 200 && msg != null) {
				Toast.makeText(MeasureGlucoseActivity.this, msg,
						Toast.LENGTH_SHORT).show();
				actionText.setOnClickListener(clickListener);
				showActionText("");
			}
			if (result != null) {
				// The id is read as an Integer and widened to long before it is set on the local
				// record.
				testValueId = ((Integer) result.get("userglucose_id")).intValue();
				newRecord.setRecordId(testValueId);
				newRecord.setAddTime(DateTime.now().getMillis() / 1000);
				GlucoseRecordManager.insert(newRecord);

				if (result.containsKey("value_level")) {
					showResultDialog(result);

				}
				// 更新任务
				String test_date = result.containsKey("test_date") ? String
						.valueOf(result.get("test_date")) : null;
				// The local daily counter is advanced only when the response carries no test_date
				// key.
				boolean update_daily = test_date == null;
				List<Task> t = (List<Task>) result.get("tasks");
				TaskDao taskDao = new TaskDao(MeasureGlucoseActivity.this);
				List<Task> tasks = taskDao.findAll();
				Task dailyJson = null;
				Task questJson = null;
				// can_rewards is true when the local daily task is not yet complete. For example,
				// already 2 with need 3 gives true, and 3 with 3 gives false.
				boolean can_rewards = false;
				if (tasks != null) {
					for (int x = 0; x < tasks.size(); x++) {
						if (tasks.get(x).getName()
								.equals("每日测血糖(手动输入的除外)")) {
							dailyJson = tasks.get(x);
							if (dailyJson.getAlready() == dailyJson.getNeed()) {
								can_rewards = false;
							} else {
								can_rewards = true;
							}
						}
						if (tasks.get(x).getName()
								.equals("测试1次血糖")) {
							questJson = tasks.get(x);
						}
					}
				}
				// With a non-empty server task list, each returned task that matches a local task
				// by name is saved and its reward is credited. With an empty or missing list, the
				// daily counter is advanced locally instead.
				if (t != null) {
					if (t.size() > 0) {
						for (Task json_a : t) {
							if (questJson != null) {
								if (json_a.getName().equals(questJson.getName())) {
									taskDao.save(json_a);
									final String name = questJson.getName();
									final String coins = questJson.getReward();

									actionText.postDelayed(new Runnable() {
										public void run() {
											toastUtils.showCoinToast(17,
													name, coins);
										}
									}, 1500);
									// The reward string's first character is dropped and the rest
									// is parsed as an int. For example, a reward of "+5" adds 5 to
									// the wealth held in the session.
									int all_coins = Integer.parseInt(questJson
											.getReward().substring(1));
									// 计算财富值
									int wealth_all = SessionManager
											.getInstance().getWealth();
									int wealth_now = all_coins + wealth_all;
									userSession.put("wealth", wealth_now);

									if (dailyJson != null) {
										// After the one-off task pays out, the local daily counter
										// also advances, but never past need.
										int do_time = dailyJson.getAlready() + 1;
										if (do_time <= dailyJson.getNeed()) {
											Log.d("新手任务完成后", "更新日常任务");
											dailyJson.setAlready(do_time);
											taskDao.save(dailyJson);
										}
									}
								}
							}
							if (dailyJson != null) {
								if (json_a.getName()
										.equals(dailyJson.getName())) {
									taskDao.save(json_a);

									
									toastUtils.showCoinToast(17,
											dailyJson.getName(),
											dailyJson.getReward());
									int all_coins = Integer
											.parseInt(dailyJson.getReward()
													.substring(1));
									// 计算财富值
									int wealth_all = SessionManager
											.getInstance().getWealth();
									int wealth_now = all_coins + wealth_all;
									userSession.put("wealth", wealth_now);
								}
							}
						}
					} else {
						if (dailyJson != null) {
							Log.d("没有已完成任务", "要更新日常任务---------");
							int do_time = dailyJson.getAlready() + 1;
							// Example: already 2 and need 3 give do_time 3, which is saved.
							// Because 3 equals need and can_rewards was true, the reward is
							// credited once.
							if (do_time <= dailyJson.getNeed() && update_daily) {
								Log.d("没有已完成任务", "里面-更新日常任务---------");
								dailyJson.setAlready(do_time);
								taskDao.save(dailyJson);
                                if(do_time==dailyJson.getNeed()&& can_rewards){
    								
                                	toastUtils.showCoinToast(17,
											dailyJson.getName(),
											dailyJson.getReward());
									int all_coins = Integer
											.parseInt(dailyJson.getReward()
													.substring(1));
									// 计算财富值
									int wealth_all = SessionManager
											.getInstance().getWealth();
									int wealth_now = all_coins + wealth_all;
									userSession.put("wealth", wealth_now);

								}
							}
						}
					}
				} else {// 请求网络，没有返回任务列表
					LogUtil.debug("没有已完成任务", "要更新日常任务++++++++");
					if (dailyJson != null) {
						int do_time = dailyJson.getAlready() + 1;
						if (do_time <= dailyJson.getNeed() && update_daily) {
							LogUtil.debug("没有已完成任务", "里面-更新日常任务++++++++");
							dailyJson.setAlready(do_time);
							taskDao.save(dailyJson);
							if(do_time==dailyJson.getNeed()&& can_rewards){
								
								toastUtils.showCoinToast(17,
										dailyJson.getName(),
										dailyJson.getReward());
								int all_coins = Integer
										.parseInt(dailyJson.getReward()
												.substring(1));
								// 计算财富值
								int wealth_all = SessionManager
										.getInstance().getWealth();
								int wealth_now = all_coins + wealth_all;
								userSession.put("wealth", wealth_now);

							}
						}
					} else {
						// With no task list and no local daily task, the method returns early, so
						// the button is re-enabled here if saving is false.
						if (saving == false) {
							enableSaveButton();
						}
						return;
					}
				}

			} else {
				// With no result map, the record is kept locally with NULL_USER_ID and an add time
				// in epoch seconds.
				long testDate = DateTime.now().getMillis() / 1000;
				newRecord.setUserId(GlucoseRecord.NULL_USER_ID);
				newRecord.setAddTime(testDate);
				GlucoseRecordManager.insert(newRecord);
				ToastUtils.getInstance(getApplicationContext()).showTipToast(
						16, "保存成功");
				showMeasureResult(newRecord.getValue(), "温馨提示",
						"登录后才能获得蓝莓医疗团队的指导和建议！", testDate);
			}

			// Only the manual save path re-enables the button here. The Bluetooth path leaves
			// saving true.
			if (saving == false) {
				enableSaveButton();
			}
		}
	};

	/**
	 * An empty text hides the action view, and every caller in this class passes an empty string.
	 */
	private void showActionText(String text) {
		if (text.equals("")) {
			actionText.setVisibility(View.GONE);
		} else {
			actionText.setVisibility(View.VISIBLE);
			actionText.setText(text);
		}
	}

	/**
	 * The save button is looked up once on first use and then cached in saveButton.
	 */
	final void disableSaveButton() {
		if (saveButton == null) {
			saveButton = findViewById(R.id.glucose_save);
		}
		saveButton.setEnabled(false);
	}

	final void enableSaveButton() {
		if (saveButton == null) {
			saveButton = findViewById(R.id.glucose_save);
		}
		saveButton.setEnabled(true);
	}

	final void showBoundDialog() {
		final CustomDialog dialog = new CustomDialog(this);

		dialog.setSubtitleText("已绑定蓝莓血糖仪");
		// The message embeds the list's string form, so every bound serial is shown.
		dialog.setTitleText("您的账号已经绑定蓝莓血糖仪" + boundDevices + "，您直接测量血糖就可以啦，测量数据请在健康数据中查看哦~\n");
		dialog.setPositiveButton("解绑", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showUnbindDialog();
			}
		});
		dialog.setNegativeButton("知道了", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismissing with the acknowledgement button also closes this screen.
				finish();
			}
		});
		dialog.show();
	}

	final void showUnbindDialog() {
		final CustomDialog dialog = new CustomDialog(this);

		dialog.setSubtitleText("设备解绑");
		dialog.setTitleText("您确定解绑蓝莓血糖仪" + boundDevices + "吗？");
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindDevice();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	final void unbindDevice() {
		// Unbinds only the first serial in the list and, on success, removes it locally and clears
		// the fragment remark.
		GlucoseRequest.unBindDevice(boundDevices.get(0), new OnResult() {
			@Override
			public void onResult(int code, String msg,
					Map<String, Object> result) {
				LoadingDialog.dismiss();
				if (code == 200) {
					hasDevice = false;
					boundDevices.remove(0);
					ToastUtils.getInstance(getApplicationContext())
							.showTipToast(16, "解绑成功！");

					if (selectFragment != null) {
						selectFragment.setRemark("");
					}
				} else {
					ToastUtils.getInstance(getApplicationContext())
							.showTipToast(16, "解绑失败：" + msg);
				}
			}
		});
	}

	/**
	 * A new dialog is created on each call and stored in the field, so inputClickListener always
	 * reads the most recent one.
	 */
	public void showInputDialog() {
		inputDialog=new InputDialog(this);
		inputDialog.setTitleText("填写SN序列号");
		inputDialog.setHintAndText("请输入血糖仪SN序列号", null);
		inputDialog.setMessage(getString(R.string.sn_tip));
		inputDialog.setIconResource(R.drawable.device_input_sn);
		inputDialog.setClickListener(inputClickListener);
		inputDialog.show();
	}

	final void showBindSuccessDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.applyStyle(DialogButtonStyle.POSITIVE);
		dialog.setSubtitleText("绑定成功");
		dialog.setTitleText("蓝莓血糖仪已经和您的账号绑定成功！您可以直接测量血糖啦~测量数据会在手机自动保存，请在健康数据中查看哦。");
		dialog.setPositiveButton("知道了", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	// 查询结果 for fragment
	final void showMeasureResult(float value, String title, String msg,
			final long measureTime) {
		try {

			final GlucoseResultDialog resultDialog = new GlucoseResultDialog(
					MeasureGlucoseActivity.this);
			resultDialog.setData(value, title, msg, null);

			resultDialog.setPositiveText("登录");
			resultDialog.setPositiveListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resultDialog.dismiss();

					Intent intent = new Intent(MeasureGlucoseActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			resultDialog.setNegativeListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resultDialog.dismiss();

					Intent intent = new Intent();
					intent.putExtra("measure_time", measureTime);
					setResult(RESULT_OK, intent);
					finish();

				}
			});
			resultDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra("measure_time", measureTime);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
			resultDialog.show();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 查询结果 for fragment
	private void showResultDialog(final Map<String, Object> result) {
		try {
			int level = Integer
					.parseInt(String.valueOf(result.get("value_level")));
			final Float value = Float
					.valueOf(String.valueOf(result.get("value")));
			final GlucoseResultDialog resultDialog = new GlucoseResultDialog(this);

			resultDialog.setData(value.floatValue(),
					String.valueOf(result.get("msg_title")),
					String.valueOf(result.get("msg_content")),
					GlucoseLevel.getLevelByFlag(level));
			resultDialog.setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resultDialog.dismiss();
					// Leaves a flag in the session and opens the main screen without finishing
					// this one.
					userSession.put("go_to_my_doctor", Boolean.valueOf(true));
					startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
				}
			});
			resultDialog.setNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resultDialog.dismiss();
					Intent intent = new Intent();
					// The caller receives measure_time parsed from the server reply, not a locally
					// derived time.
					intent.putExtra("measure_time", Long.parseLong(String
							.valueOf(result.get("measure_time"))));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			resultDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra("measure_time", Long.parseLong(String
									.valueOf(result.get("measure_time"))));
							setResult(RESULT_OK, intent);
							finish();
						}
					});

			resultDialog.show();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (messageHelper != null) {
			messageHelper.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending countdown and resets the shared static connect state, so a later screen
		// does not start in the refused state.
		handler.removeCallbacks(runnable);
		GlucoseDeviceManager.connectState = 0;
		// Bluetooth is switched off only when this activity turned it on through the enable
		// prompt.
		if (bluetoothAdapter != null && bluetoothEnabledHere) {
			bluetoothAdapter.disable();
		}
	}

	@Override
	public void finish() {
		// A successful update is reported as RESULT_OK without data.
		if (dataSaved) {
			setResult(RESULT_OK);
		}

		super.finish();
	}

}
