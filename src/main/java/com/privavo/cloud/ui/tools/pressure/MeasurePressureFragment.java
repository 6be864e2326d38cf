/*
 * Drives a blood-pressure measuring screen for two device kinds, BP5 and BP7, by exchanging
 * Android Message objects with a background service through the shared Session. onResume publishes
 * this fragment's handler under "BP_Five_Handler" and onStop removes it, while button taps look up
 * "BP5_ServiceHandler" to send commands. The static BPFive.State value decides which step image,
 * hint text and button background are shown, and which command a tap sends. Incoming messages
 * update that state, the live gauge and the wrist-angle view, and a finished reading is passed on
 * through the OnNext callback. onResume must run before any click or message, since it picks the
 * image_blue_connect array that both of them index.
 */
package com.privavo.cloud.ui.tools.pressure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.util.BPFive;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;
import com.privavo.cloud.widget.PressureView;
import com.privavo.cloud.widget.PressureWristView;
import com.valvidor.tangguoyun.R;

public class MeasurePressureFragment extends Fragment {

	/**
	 * Device-kind codes stored in Equipment; onResume uses the BP5 step images only for BP5 and
	 * the BP7 images for every other value.
	 */
	public static final int BP5 = 105;
	public static final int BP7 = 107;
	ImageView play_pics, conect_progress;
	Button btn_qrcode;
	TextView btn_qrcode_info, input_initiative,play_pics_info;
	PressureView play_data;
	PressureWristView play_wrist;
	/* 接口回调 */
	OnNext onNext;
	SharedPreferencesTool spt;
	/**
	 * Last finished reading, taken from the "data" int array of message 200; it stays null until
	 * then, so getValue and next hand null to OnNext before a measurement completes.
	 */
	int[] value;
	View rootView;
	/**
	 * Step images for the connect-progress indicator: BP5 has three steps and BP7 has four, so
	 * index 3 exists only in the BP7 array.
	 */
	int[] image_blue_connect5 = new int[] { R.drawable.test_step11,
			R.drawable.test_step12, R.drawable.test_step13 };
	int[] image_blue_connect7 = new int[] { R.drawable.test_step21,
			R.drawable.test_step22, R.drawable.test_step24,
			R.drawable.test_step23 };
	/**
	 * Points at one of the two arrays above; it is chosen in onResume and is null before that
	 * runs.
	 */
	int[] image_blue_connect;
	int[] image_blue_play = new int[] { R.drawable.at1_c, R.drawable.at2_c,
			R.drawable.at3_c };
	/**
	 * Static, so the chosen device kind is shared by every instance and outlives this fragment.
	 */
	public static int Equipment;
	String[] str_convenient_play = new String[] {
			"如图所示，将设备与手机进行蓝牙配对", "设备连接成功", "正在测试", " " };
	/**
	 * Latest wrist angle from message 991; -1 means no angle has arrived yet, and the click
	 * handler treats that like having no connection.
	 */
	int angle = -1;
	Session session = Session.getSession();

	/**
	 * For the measure button, the branch is chosen by BPFive.State and the device kind: state 1
	 * starts a measurement, state 2 stops it, and anything else only shows a hint toast.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_qrcode:
				// BP5 in state 1 sends code 995 and swaps the step picture for the live gauge.
				if (BPFive.State==1 && Equipment==BP5) {
					if (session.get("BP5_ServiceHandler") != null) {
						Message msg = new Message();
						msg.what = 995;
						Handler mHandler = (Handler) session
								.get("BP5_ServiceHandler");
						mHandler.sendMessage(msg);
						btn_qrcode
								.setBackgroundResource(R.drawable.button_measure_stop);
						conect_progress
								.setImageResource(image_blue_connect[2]);
						play_pics.setImageResource(image_blue_play[2]);
						play_pics_info.setText(str_convenient_play[2]);
						play_data.setVisibility(View.VISIBLE);
						play_pics.setVisibility(View.GONE);
					}
				} else if (BPFive.State==1 && Equipment==BP7 && (angle <= 30 && angle >= 10)) {
					if (session.get("BP5_ServiceHandler") != null) {
						Message msg = new Message();
						msg.what = 990;
						Handler mHandler = (Handler) session
								.get("BP5_ServiceHandler");
						mHandler.sendMessage(msg);
						btn_qrcode
								.setBackgroundResource(R.drawable.button_measure_stop);
						conect_progress
								.setImageResource(image_blue_connect[2]);
						play_pics.setImageResource(image_blue_play[2]);
						play_pics_info.setText(str_convenient_play[2]);
						play_data.setVisibility(View.VISIBLE);
						play_wrist.setVisibility(View.GONE);
					}
				} else if (BPFive.State==2) {
					if (session.get("BP5_ServiceHandler") != null) {
						Message msg = new Message();
						msg.what = 994;
						Handler mHandler = (Handler) session
								.get("BP5_ServiceHandler");
						mHandler.sendMessage(msg);
						btn_qrcode
								.setBackgroundResource(R.drawable.button_measure);
						play_data.setVisibility(View.GONE);
						play_pics.setVisibility(View.VISIBLE);
						conect_progress
								.setImageResource(image_blue_connect[1]);
						play_pics.setImageResource(image_blue_play[1]);
						play_pics_info.setText(str_convenient_play[1]);
					}
				} else {
					// With a non-BP5 device and an angle known, BP7 gets a toast naming the
					// correction: 0 asks for the left hand, below 10 a wider arm bend, above 30 a
					// narrower one. With no angle yet (-1) or with a BP5 not in state 1, it asks
					// to connect first.
					if (Equipment!=BP5 && angle!=-1) {
						if(Equipment==BP7 && angle==0){
							Toast.makeText(getActivity(), "请将设备佩戴在您的左手上", Toast.LENGTH_SHORT).show();
						}else if(Equipment==BP7 && angle<10){
							Toast.makeText(getActivity(), "请扩大您的曲臂角度", Toast.LENGTH_SHORT).show();
						}else if(Equipment==BP7 && angle>30){
							Toast.makeText(getActivity(), "请缩小您的曲臂角度", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "请先连接设备",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			// Passes null to OnNext, so the next step receives no reading.
			case R.id.input_initiative:
				if (onNext != null) {
					onNext.onNext(null);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives messages sent through the handler published in onResume; each message carries its
	 * payload as a Bundle in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b = null;
			// obj is cast to Bundle only when present; the cases that read b expect it to be set.
			if (msg.obj != null) {
				b = (Bundle) msg.obj;
			}
			Toast toast;
			switch (msg.what) {
			// device connected
			case 112:
				toast = Toast.makeText(getActivity(), "连接成功",
						Toast.LENGTH_SHORT);
				toast.show();
				conect_progress.setImageResource(image_blue_connect[1]);
				// Marks the connection ready so the next tap takes the start branch.
				BPFive.State = 1;
				play_pics.setImageResource(image_blue_play[1]);
				play_pics_info.setText(str_convenient_play[1]);
				btn_qrcode.setBackgroundResource(R.drawable.button_measure);
				// A BP7 is sent code 995 at once and shows the wrist view with the
				// button_measure_un background until message 991 reports an angle in range.
				if (Equipment == BP7) {
					if (session.get("BP5_ServiceHandler") != null) {
						Message m = new Message();
						m.what = 995;
						Handler mHandler = (Handler) session
								.get("BP5_ServiceHandler");
						mHandler.sendMessage(m);
						btn_qrcode
								.setBackgroundResource(R.drawable.button_measure_un);
						play_wrist.setVisibility(View.VISIBLE);
						play_pics.setVisibility(View.GONE);
						conect_progress
								.setImageResource(image_blue_connect[3]);
					}
				}
				break;
			// measurement finished
			case 200:
				// The reading is stored before OnNext is called, so getValue returns it.
				value = b.getIntArray("data");
				toast = Toast.makeText(getActivity(), "测试成功",
						Toast.LENGTH_SHORT);
				toast.show();
				conect_progress.setImageResource(image_blue_connect[2]);
				btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);

				if (onNext != null) {
					onNext.onNext(getValue());
				}
				break;
			// device went to standby
			case 256:
				toast = Toast.makeText(getActivity(), "已经待机",
						Toast.LENGTH_SHORT);
				toast.show();
				conect_progress.setImageResource(image_blue_connect[0]);
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(Html
						.fromHtml("<font color='red'>已经待机，正在重新连接设备</font>"));
				btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
				// State -2 is set before restarting the service, the same as the disconnect path
				// in onResume.
				BPFive.State = -2;
				// 启动血压服务
				Intent intent = new Intent(getActivity(), BP5Service.class);
				getActivity().startService(intent);
				break;
			// live pressure reading
			case 992:
				int pressure = b.getInt("pressure");
				int[] measure = b.getIntArray("measure");
				// Feeds the current pressure and the measure array to the live gauge.
				play_data.setValue(pressure, measure);
				break;
			// measurement error
			case 500:
				int data = b.getInt("data");
				// The message text comes from BPFive.showError for the given code; State is left
				// unchanged.
				BPFive.showError(getActivity(), data);
				btn_qrcode
						.setBackgroundResource(R.drawable.button_measure_un);
				break;
			// wrist angle reading
			case 991:
				// Angles are ignored unless State is 1; the stored angle is what the click handler
				// checks.
				if (BPFive.State==1) {
					angle = b.getInt("data");
					play_wrist.setAngle(angle);
					conect_progress.setImageResource(image_blue_connect[3]);
					play_pics.setImageResource(image_blue_play[1]);
					play_pics_info.setText(str_convenient_play[1]);
					btn_qrcode
							.setBackgroundResource(R.drawable.button_measure_un);
					// Example: 20 shows the ready hint and switches to the measure background,
					// while 0 asks for the left hand and keeps button_measure_un.
					if(angle==0){
						play_pics_info.setText(Html
								.fromHtml("<font color='red'>请使用左手进行测试</font>"));
					}else if(angle>=10 && angle<=30){
						play_pics_info.setText(Html
								.fromHtml("<font color='red'>角度合适，可以进行测试</font>"));
						btn_qrcode.setBackgroundResource(R.drawable.button_measure);
					}else if(angle<10){
						play_pics_info.setText(Html
								.fromHtml("<font color='red'>角度偏小，请扩大您的曲臂角度</font>"));
						btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
					}else if(angle>30){
						play_pics_info.setText(Html
								.fromHtml("<font color='red'>角度偏大，请缩小您的曲臂角度</font>"));
						btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
					}
				}
				break;
			case 801:
			    int time = b.getInt("data");
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls; on re-creation it is detached from its old
		// parent before being returned, because a view can have only one parent.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_mp_measure, container,
				false);
		spt = new SharedPreferencesTool(getActivity());
		play_pics = (ImageView) rootView.findViewById(R.id.play_pics);
		conect_progress = (ImageView) rootView
				.findViewById(R.id.conect_progress);
		btn_qrcode = (Button) rootView.findViewById(R.id.btn_qrcode);
		input_initiative = (TextView) rootView
				.findViewById(R.id.input_initiative);
		btn_qrcode_info = (TextView) rootView
				.findViewById(R.id.btn_qrcode_info);
		play_pics_info = (TextView) rootView
				.findViewById(R.id.play_pics_info);
		play_data = (PressureView) rootView.findViewById(R.id.play_data);
		play_wrist = (PressureWristView) rootView.findViewById(R.id.play_wrist);
		// Starts on the first pairing step picture and hint.
		play_pics.setImageResource(image_blue_play[0]);
		play_pics_info.setText(str_convenient_play[0]);
		btn_qrcode_info.setVisibility(View.INVISIBLE);
		input_initiative.setOnClickListener(listener);
		btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
		btn_qrcode.setOnClickListener(listener);
		return rootView;
	}

	public void setOnNext(OnNext onNext) {
		this.onNext = onNext;
	}

	/**
	 * Passes the stored reading, which may still be null, to OnNext.
	 */
	public void next() {
		if (onNext != null) {
			onNext.onNext(getValue());
		}
	}

	public int[] getValue() {
		return value;
	}

	public interface OnNext {
		public void onNext(int[] date);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the handler so it is no longer found under that key while the screen is stopped.
		session.remove("BP_Five_Handler");
	};

	@Override
	public void onResume() {
		super.onResume();
		// Publishing the handler here lets service messages reach it. The step array must be
		// chosen before any setImageResource call below.
		session.put("BP_Five_Handler", handler);
		if (Equipment == BP5) {
			image_blue_connect = image_blue_connect5;
		} else {
			image_blue_connect = image_blue_connect7;
		}

		conect_progress.setImageResource(image_blue_connect[0]);
		// State -1 is set by onDestroy after stopping the service, so a new service is started
		// here.
		if (BPFive.State == -1) {
			// 启动血压服务
			Intent intent = new Intent(getActivity(), BP5Service.class);
			getActivity().startService(intent);
		}
		conect_progress.setImageResource(image_blue_connect[0]);
		play_pics.setImageResource(image_blue_play[0]);
		btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
		// Negative states keep the default first-step display. States 0 to 2 redraw the matching
		// step. State 4 sets -2 before restarting the service, so a later resume does not start it
		// again.
		if (BPFive.State >= 0) {
			switch (BPFive.State) {
			case 0:
				conect_progress.setImageResource(image_blue_connect[0]);
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
				break;
			case 1:
				conect_progress.setImageResource(image_blue_connect[1]);
				play_pics.setImageResource(image_blue_play[1]);
				play_pics_info.setText(str_convenient_play[1]);
				btn_qrcode.setBackgroundResource(R.drawable.button_measure);
				break;
			case 2:
				conect_progress.setImageResource(image_blue_connect[2]);
				play_pics.setImageResource(image_blue_play[2]);
				play_pics_info.setText(str_convenient_play[2]);
				btn_qrcode
						.setBackgroundResource(R.drawable.button_measure_stop);
				break;
			case 4:
				conect_progress.setImageResource(image_blue_connect[0]);
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(Html
						.fromHtml("<font color='red'>已经断开，正在重新连接设备</font>"));
				btn_qrcode.setBackgroundResource(R.drawable.button_measure_un);
				BPFive.State = -2;
				// 启动血压服务
				Intent intent = new Intent(getActivity(), BP5Service.class);
				getActivity().startService(intent);
				break;
			}
		}

	}
	
	@Override
	public void onDestroy() {
		// 停止血压服务
		Intent intent = new Intent(getActivity(), BP5Service.class);
		getActivity().stopService(intent);
		// Reset so the next onResume starts the service again.
		BPFive.State = -1;
		super.onDestroy();
	}

	/**
	 * Call this before onResume, which reads Equipment to pick the step images.
	 */
	public void setEquipment(int equipment) {
		Equipment = equipment;
	}
}
