/*
 * Shows a finished blood-pressure reading and links onward to the data screen, or sets a session
 * flag for the doctor screen and closes. The reading arrives through setValue: if the view does
 * not exist yet, onCreateView later draws it from the stored array; if it does exist, setValue
 * redraws it at once. save forwards the stored reading and test_type to the OnSave callback.
 */
package com.privavo.cloud.ui.tools.pressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privavo.cloud.models.Target;
import com.privavo.cloud.ui.user.LoginActivity;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;
import com.privavo.cloud.widget.PressureResultView;
import com.valvidor.tangguoyun.R;

public class MeasureResultFragment extends Fragment {
	TextView mp_state, my_target, mp_high, mp_low, mp_rate, mp_xinfo;
	Button health_data, my_doctor;
	PressureResultView mp_result;
	View rootView;
	/* 接口回调 */
	OnSave onSave;
	SharedPreferencesTool spt;
	/**
	 * The high figure is index 0 plus index 1, the low figure is index 1 and the rate is index 2,
	 * so at least three entries are needed. For example {40, 80, 72} shows high 120, low 80 and
	 * rate 72.
	 */
	int[] value;
	Session session = Session.getSession();
	Target target;
	/**
	 * Passed to OnSave; nothing here changes it from 0.
	 */
	int test_type = 0;
	int select_time = -100;
	boolean modify = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the inflated view, detaching it from its old parent first.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater
				.inflate(R.layout.fragment_mp_result, container, false);
		spt = new SharedPreferencesTool(getActivity());
		mp_result = (PressureResultView) rootView.findViewById(R.id.mp_result);
		mp_state = (TextView) rootView.findViewById(R.id.mp_state);
		my_target = (TextView) rootView.findViewById(R.id.my_target);
		health_data = (Button) rootView.findViewById(R.id.health_data);
		my_doctor = (Button) rootView.findViewById(R.id.my_doctor);
		mp_high = (TextView) rootView.findViewById(R.id.mp_high);
		mp_low = (TextView) rootView.findViewById(R.id.mp_low);
		mp_rate = (TextView) rootView.findViewById(R.id.mp_rate);
		mp_xinfo = (TextView) rootView.findViewById(R.id.mp_xinfo);

		health_data.setOnClickListener(listener);
		my_doctor.setOnClickListener(listener);

		// Draws the reading only if setValue ran before the view was created.
		if (value != null) {
			mp_result.setData(value);
			mp_state.setText(mp_result.getState());
			mp_state.setTextColor(mp_result.getColor());
			mp_high.setText((value[0] + value[1]) + "");
			mp_high.setTextColor(mp_result.getColor());
			mp_low.setText(value[1] + "");
			mp_low.setTextColor(mp_result.getColor());
			mp_rate.setText(value[2] + "");
		}

		return rootView;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.health_data:
				Intent intent = new Intent();
				// Without a USER entry in the session, the login screen opens instead of the data
				// screen; either way the host activity finishes.
				if (session.get("USER") == null) {
					intent.setClass(getActivity(), LoginActivity.class);
				} else {
					intent.setClass(getActivity(), PressureDataActivity.class);
				}
				startActivity(intent);
				getActivity().finish();
				break;
			case R.id.my_doctor:
				// Leaves a flag in the session for whatever screen resumes next, then closes the
				// activity.
				session.put("go_to_my_doctor", true);
				getActivity().finish();
				break;
			default:
				break;
			}

		}
	};

	public void setOnSave(OnSave onSave) {
		this.onSave = onSave;
	}

	public void save() {
		if (onSave != null) {
			onSave.onSave(value, test_type);
		}
	}

	public interface OnSave {
		public void onSave(int[] date, int test_type);
	}

	public void setValue(int[] value) {
		this.value = value;
		// mp_result is assigned only in onCreateView, so before that the value is just stored.
		if (mp_result != null) {
			mp_result.setData(value);
			mp_result.setData(value);
			mp_state.setText(mp_result.getState());
			mp_state.setTextColor(mp_result.getColor());
			mp_high.setText((value[0] + value[1]) + "");
			mp_high.setTextColor(mp_result.getColor());
			mp_low.setText(value[1] + "");
			mp_low.setTextColor(mp_result.getColor());
			mp_rate.setText(value[2] + "");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
