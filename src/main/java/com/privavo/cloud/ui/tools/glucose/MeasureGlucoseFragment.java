/*
 * Guides the user through a blood glucose reading from one of two meter types, BG1 or BG5 as
 * chosen by setEquipment, and reports the result to an OnNext listener. onResume puts two Handlers
 * into the shared Session and starts the matching service if that meter's static State is -1. It
 * then redraws the pictures and prompt from that State. Messages on the handlers advance the
 * connection-progress image and the instruction picture and text, and run a one-second countdown
 * animation during analysis. On a result they convert the reading and pass it on. onStop removes
 * the handlers from the Session, and onDestroy cancels the countdown.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.util.BGFirst;
import com.privavo.cloud.util.BGFive;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;
import com.valvidor.tangguoyun.R;

public class MeasureGlucoseFragment extends Fragment {
	View rootView;
	ImageView play_pics, conect_progress;
	Button btn_qrcode;
	TextView input_initiative, btn_qrcode_info, play_pics_info;
	public static final int BG1 = 1;
	public static final int BG5 = 5;
	/**
	 * Defaults to 0, which matches neither BG1 nor BG5, so setEquipment must run before onResume
	 * or no service is started and no step images are set.
	 */
	int equipment;
	OnNext onNext;
	/**
	 * Last converted reading; stays 0 until a 200 message arrives.
	 */
	float value;
	/**
	 * Index into times_count_down of the frame shown; reset to 0 whenever an analysis countdown
	 * starts.
	 */
	int count_down;
	SharedPreferencesTool spt;
	/**
	 * Four connection-progress steps, indexed 0 to 3 by the handlers; index 3 is shown from
	 * analysis start through the result.
	 */
	int[] image_blue_connect = { R.drawable.test_step1, R.drawable.test_step22, R.drawable.test_step3, R.drawable.test_step4, };
	int[] image_convenient_connect = { R.drawable.test_step01, R.drawable.test_step02, R.drawable.test_step03, R.drawable.test_step04, };
	int[] image_convenient_play = { R.drawable.at1, R.drawable.at2, R.drawable.at3, };
	int[] image_blue_play = { R.drawable.at1_b, R.drawable.at2_b, R.drawable.at3_b, };
	/**
	 * Indices 0 to 2 pair with the play pictures; index 3 is the text shown while the analysis
	 * countdown runs.
	 */
	String[] str_convenient_play = { "如图所示，将血糖仪与设备连接", "如图所示，插入试纸", "如图所示，请使用试纸条采血", "正在分析……" };
	/**
	 * Five frames stepped through once per second by count_time.
	 */
	int[] times_count_down = { R.drawable.count_01, R.drawable.count_02, R.drawable.count_03, R.drawable.count_04, R.drawable.count_05, };

	Session session = Session.getSession();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across view recreation, and a reused view must be detached from its
		// previous parent first, because an Android view can have only one parent and adding it
		// again throws IllegalStateException.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {

			// Views are looked up and listeners set only on this first inflation; later calls
			// reuse them.
			rootView = inflater.inflate(R.layout.fragment_mg_measure, container, false);
			spt = new SharedPreferencesTool(getActivity());
			play_pics = (ImageView) rootView.findViewById(R.id.play_pics);
			conect_progress = (ImageView) rootView.findViewById(R.id.conect_progress);

			btn_qrcode = (Button) rootView.findViewById(R.id.btn_qrcode);
			input_initiative = (TextView) rootView.findViewById(R.id.input_initiative);

			btn_qrcode_info = (TextView) rootView.findViewById(R.id.btn_qrcode_info);
			play_pics_info = (TextView) rootView.findViewById(R.id.play_pics_info);

			// Hidden at creation; onResume makes it visible only for BG5.
			btn_qrcode.setVisibility(View.INVISIBLE);

			input_initiative.setOnClickListener(listener);
		}
		return rootView;
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both clickable views, dispatching on the view id.
			switch (v.getId()) {
			case R.id.input_initiative:
				if (onNext != null) {
					// The manual-entry path reports 0 instead of the stored value.
					onNext.onNext(0);
				}
				break;
			case R.id.btn_qrcode:
				// Scanning is allowed only while BG5 State is 1, 2 or 3; 0, negative values and
				// anything from 4 up get the toast instead.
				if (BGFive.State > 0 && BGFive.State < 4) {
					Log.i("test", "State : " + BGFive.State);
					Intent intent = new Intent(getActivity(), MeasureZxingActivity.class);
					// The scan result comes back to this fragment's onActivityResult with request
					// code 1001.
					startActivityForResult(intent, 1001);
				} else {
					Toast.makeText(getActivity(), "请先连接设备", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the reading in mmol/L after a successful test, or 0 from the manual-entry click.
	 */
	public interface OnNext {
		public void onNext(float value);
	}

	public void setOnNext(OnNext onNext) {
		this.onNext = onNext;
	}

	/**
	 * Re-sends the stored value, which is 0 if no reading has arrived yet.
	 */
	public void next() {
		if (onNext != null) {
			onNext.onNext(getValue());
		}
	}

	public float getValue() {
		return value;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Mirrors the puts in onResume, so the Session holds these handlers only between onResume
		// and onStop.
		session.remove("BG_First_Handler");
		session.remove("BG_Five_Handler");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both handlers are registered whatever equipment is set.
		session.put("BG_First_Handler", handler);
		session.put("BG_Five_Handler", handler5);

		if (equipment == BG1) {
			btn_qrcode.setVisibility(View.INVISIBLE);
			btn_qrcode_info.setText("开启一瓶新试纸需要插入Code卡校准");

			// The service is started only when State is exactly -1; any other value skips
			// startService.
			if (BGFirst.State == -1) {
				Intent intent = new Intent(getActivity(), BG1Service.class);
				getActivity().startService(intent);
			}

			conect_progress.setImageResource(image_convenient_connect[0]);
			play_pics.setImageResource(image_convenient_play[0]);

		} else if (equipment == BG5) {
			btn_qrcode.setVisibility(View.VISIBLE);
			btn_qrcode.setOnClickListener(listener);

			btn_qrcode_info.setText("开启一瓶新试纸需要重新扫描二维码");

			if (BGFive.State == -1) {
				Intent intent = new Intent(getActivity(), BG5Service.class);
				getActivity().startService(intent);
			}

			conect_progress.setImageResource(image_blue_connect[0]);
			play_pics.setImageResource(image_blue_play[0]);
		}

		Log.i("test", "State : " + BGFirst.State);

		// Rebuilds the screen from the meter's current State, so returning to the fragment shows
		// the step already reached; a State not listed keeps the default images set above.
		if (equipment == BG1 && BGFirst.State >= 0) {
			switch (BGFirst.State) {
			case 0:
			case 10002:
				Log.i("test", "State : out " + BGFirst.State);
				conect_progress.setImageResource(image_convenient_connect[0]);
				play_pics.setImageResource(image_convenient_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				break;
			case 1:
			case 10001:
				Log.i("test", "State : in" + BGFirst.State);
				conect_progress.setImageResource(image_convenient_connect[1]);
				play_pics.setImageResource(image_convenient_play[1]);
				play_pics_info.setText(str_convenient_play[1]);
				break;
			case 2:
				Log.i("test", "State : 2" + BGFirst.State);
				conect_progress.setImageResource(image_convenient_connect[2]);
				play_pics.setImageResource(image_convenient_play[2]);
				play_pics_info.setText(str_convenient_play[2]);
				break;
			case 3:
				Log.i("test", "State : 3" + BGFirst.State);
				play_pics.setImageResource(times_count_down[0]);
				count_down = 0;
				play_pics_info.setText(str_convenient_play[3]);
				conect_progress.setImageResource(image_convenient_connect[3]);
				// Removing before posting keeps a resume during analysis from starting a second
				// chain, which would advance the frames twice per second.
				handler.removeCallbacks(count_time);
				handler.postDelayed(count_time, 1000);
				break;
			case 4:
				Log.i("test", "State : 4" + BGFirst.State);
				conect_progress.setImageResource(image_convenient_connect[0]);
				play_pics.setImageResource(image_convenient_play[0]);
				play_pics_info.setText(Html.fromHtml("<font color='red'>已经待机，请重新拔插设备</font>"));
				break;
			case 5:
				Log.i("test", "State : 5" + BGFirst.State);
				// State 5 shows connection step 2 together with the insert-strip picture and a
				// change-strip prompt.
				conect_progress.setImageResource(image_convenient_connect[2]);
				play_pics.setImageResource(image_convenient_play[1]);
				play_pics_info.setText("此试纸已经使用，更换试纸可以继续测试");
				break;
			default:
				break;
			}
		} else if (equipment == BG5 && BGFive.State >= 0) {
			Log.d("BG5------state:", BGFive.State+"");
			switch (BGFive.State) {
			case 0:
				conect_progress.setImageResource(image_blue_connect[0]);
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				break;
			case 1:
				conect_progress.setImageResource(image_blue_connect[1]);
				play_pics.setImageResource(image_blue_play[1]);
				play_pics_info.setText(str_convenient_play[1]);
				break;
			case 2:
				conect_progress.setImageResource(image_blue_connect[2]);
				play_pics.setImageResource(image_blue_play[2]);
				play_pics_info.setText(str_convenient_play[2]);
				break;
			case 3:
				play_pics.setImageResource(times_count_down[0]);
				count_down = 0;
				play_pics_info.setText(str_convenient_play[3]);
				conect_progress.setImageResource(image_blue_connect[3]);
				// The countdown always runs on handler, even for BG5, so removeCallbacks on
				// handler cancels it in every path.
				handler.removeCallbacks(count_time);
				handler.postDelayed(count_time, 1000);
				break;

			case 4:
				conect_progress.setImageResource(image_blue_connect[0]);
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(Html.fromHtml("<font color='red'>已经待机，请重新拔插设备</font>"));
				break;
			case 5:
				conect_progress.setImageResource(image_blue_connect[2]);
				play_pics.setImageResource(image_blue_play[1]);
				play_pics_info.setText("此试纸已经使用，更换试纸可以继续测试");
				break;
			default:
				break;
			}

		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// msg.obj is cast to Bundle; the cases that read bundle depend on the sender attaching
		// one.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = null;
			if (msg.obj != null) {
				bundle = (Bundle) msg.obj;
			}

			switch (msg.what) {
			case 101:
				String deviceId = bundle.getString("data");
				Log.d("deviceId:", deviceId);
				// An empty id only advances the progress image and leaves the instruction picture
				// and text as they were.
				if (!"".equals(deviceId)) {
					play_pics.setImageResource(image_convenient_play[1]);
					play_pics_info.setText(str_convenient_play[1]);
				}
				conect_progress.setImageResource(image_convenient_connect[1]);
				break;

			case 112:
				// 显示连接状态
				// 连接成功
				boolean result = bundle.getBoolean("data");
				if (result) {
					Toast.makeText(getActivity(), "连接 BG1 成功", Toast.LENGTH_SHORT).show();
					conect_progress.setImageResource(image_convenient_connect[1]);
				} else {
					Toast.makeText(getActivity(), "无法识别设备", Toast.LENGTH_SHORT).show();
					conect_progress.setImageResource(image_convenient_connect[0]);
				}
				play_pics.setImageResource(image_convenient_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				break;

			// 提示信息
			case 10002:
				Toast.makeText(getActivity(), "请插入设备", Toast.LENGTH_SHORT).show();
				conect_progress.setImageResource(image_convenient_connect[0]);
				play_pics.setImageResource(image_convenient_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				break;

			case 10001:
				Toast.makeText(getActivity(), "设备已插入，正在连接", Toast.LENGTH_SHORT).show();
				conect_progress.setImageResource(image_convenient_connect[0]);
				play_pics.setImageResource(image_convenient_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				break;

			case 110:
				conect_progress.setImageResource(image_convenient_connect[2]);
				play_pics.setImageResource(image_convenient_play[2]);
				play_pics_info.setText(str_convenient_play[2]);
				break;

			case 114:
				play_pics.setImageResource(image_convenient_play[1]);
				play_pics_info.setText(str_convenient_play[1]);
				conect_progress.setImageResource(image_convenient_connect[1]);
				break;

			case 256:
				// 待机，提示用户重新拔插设备
				Toast.makeText(getActivity(), "已经待机", Toast.LENGTH_SHORT).show();
				conect_progress.setImageResource(image_convenient_connect[0]);
				play_pics.setImageResource(image_convenient_play[0]);
				play_pics_info.setText(Html.fromHtml("<font color='red'>已经待机，请重新拔插设备</font>"));
				break;

			// 测试成功
			case 200:
				int re = bundle.getInt("data");
				Toast.makeText(getActivity(), "测试成功", Toast.LENGTH_SHORT).show();
				conect_progress.setImageResource(image_convenient_connect[3]);
				// mg/dL 换算为 mmol/L
				value = re / 18f;
				Log.d("测得的血糖值：", value+"");
				if (onNext != null) {
					onNext.onNext(getValue());
				}

				// Stopping the countdown leaves whichever frame was last drawn in place.
				handler.removeCallbacks(count_time);
				break;

			case 119:
				// 开始计时，通知用户正在分析中
				play_pics.setImageResource(times_count_down[0]);
				count_down = 0;
				play_pics_info.setText(str_convenient_play[3]);
				conect_progress.setImageResource(image_convenient_connect[3]);
				// Starts the countdown at frame 0 and posts the first tick one second later.
				handler.postDelayed(count_time, 1000);
				break;

			// 异常返回
			case 500:
				int num = bundle.getInt("data");
				// The error number from the bundle is shown through BGFirst.showError.
				BGFirst.showError(getActivity(), num);
				break;
			// 标定成功正常使用
			case 998:
				Toast.makeText(getActivity(), "标定成功，code码可用", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler5 = new Handler() {
		// Uses the same message numbers as handler but with the BG5 picture sets. Here 101 checks
		// for null instead of an empty string, 997 reads the value and ignores it, and 10001,
		// 10002 and 998 fall to default.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = null;
			if (msg.obj != null) {
				bundle = (Bundle) msg.obj;
			}

			switch (msg.what) {
			case 112:
				// 显示连接状态
				boolean result = bundle.getBoolean("data");
				if (result) {
					Toast.makeText(getActivity(), "连接 BG5 成功", Toast.LENGTH_SHORT).show();
					conect_progress.setImageResource(image_blue_connect[1]);
					play_pics.setImageResource(image_blue_play[1]);
				} else {
					Toast.makeText(getActivity(), "连接失败，请检查您的蓝牙设备和网络状态", Toast.LENGTH_SHORT).show();
					conect_progress.setImageResource(image_blue_connect[0]);
				}
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(str_convenient_play[0]);
				break;

			case 101:
				String code = bundle.getString("data");
				Log.i("test", "code : " + code);
				conect_progress.setImageResource(image_blue_connect[1]);
				// A null code only advances the progress image.
				if (code != null) {
					play_pics.setImageResource(image_blue_play[1]);
					play_pics_info.setText(str_convenient_play[1]);
				}
				break;

			case 110:
				conect_progress.setImageResource(image_blue_connect[2]);
				play_pics.setImageResource(image_blue_play[2]);
				play_pics_info.setText(str_convenient_play[2]);
				break;

			case 114:
				play_pics.setImageResource(image_blue_play[1]);
				play_pics_info.setText(str_convenient_play[1]);
				conect_progress.setImageResource(image_blue_connect[1]);
				break;

			case 997:
				bundle.getInt("data");
				break;
			case 256:
				// 待机，提示用户重新连接设备
				Toast.makeText(getActivity(), "已经待机", Toast.LENGTH_SHORT).show();
				conect_progress.setImageResource(image_blue_connect[0]);
				play_pics.setImageResource(image_blue_play[0]);
				play_pics_info.setText(Html.fromHtml("<font color='red'>已经待机，请重新连接设备</font>"));
				break;

			// 测试成功
			case 200:
				int re = bundle.getInt("data");
				Toast.makeText(getActivity(), "测试成功", Toast.LENGTH_SHORT).show();
				conect_progress.setImageResource(image_blue_connect[3]);
				// Same conversion as the BG1 path: a raw 90 becomes 5.0.
				value = re / 18f;
				if (onNext != null) {
					onNext.onNext(getValue());
				}

				// count_time is posted on handler by case 119 below, so it is cancelled through
				// handler here too.
				handler.removeCallbacks(count_time);
				break;

			case 119:
				// 开始计时，通知用户正在分析中
				play_pics.setImageResource(times_count_down[0]);
				count_down = 0;
				play_pics_info.setText(str_convenient_play[3]);
				conect_progress.setImageResource(image_blue_connect[3]);
				handler.postDelayed(count_time, 1000);
				break;

			// 异常返回
			case 500:
				int num = bundle.getInt("data");
				BGFive.showError(getActivity(), num);
				break;

			default:
				break;
			}
		}
	};

	Runnable count_time = new Runnable() {

		@Override
		public void run() {
			// Starting from 0, the ticks show frames 1, 2, 3 and 4 at one-second intervals, so all
			// five frames take about four seconds.
			count_down++;
			if (count_down < times_count_down.length)
				play_pics.setImageResource(times_count_down[count_down]);
			// Reposting stops once count_down reaches 4, which leaves the final frame in place.
			if (count_down < 4)
				handler.postDelayed(count_time, 1000);
		}
	};

	@Override
	public void onDestroy() {
		// Cancels a pending tick so the countdown stops changing play_pics after the fragment is
		// destroyed.
		handler.removeCallbacks(count_time);
		
	// Stops the BG5 service when the fragment is destroyed, before super.onDestroy runs.
	Intent s	= new Intent(getActivity(), BG5Service.class);
	getActivity().stopService(s);
		super.onDestroy();
	}

	/**
	 * Expects BG1 or BG5, and is read only in onResume, so it must be set before the fragment
	 * resumes.
	 */
	public void setEquipment(int equipment) {
		this.equipment = equipment;
	}

}
