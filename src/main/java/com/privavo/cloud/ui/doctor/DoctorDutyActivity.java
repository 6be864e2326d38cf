/*
 * Shows a doctor's visiting schedule alongside the hospital's details, taking the doctor from the
 * shared Session under "DATA_DOCTOR" and filling the header views from it in init. One click
 * listener serves the back button, the collapsed description, the phone number and the address,
 * choosing its action by view id. When a doctor is present, init also asks DoctorRequest for that
 * doctor's duties, and the onLoadDoctorDutys callback hands the returned list to the
 * DoctorDutyTable. With no doctor in the session the header views stay unfilled and no request is
 * made.
 */
package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activity.GaodeMapActivity;
import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.Duty;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.widget.DoctorDutyTable;
import com.valvidor.tangguoyun.R;

import java.util.List;
import java.util.Map;

public class DoctorDutyActivity extends Activity {

	ImageView back;
	TextView title;
	TextView right;
	TextView hospital_name;
	TextView hospital_level;
	TextView hospital_tel;
	TextView hospital_info_msg;
	TextView hospital_info_open;
	LinearLayout hospital_info;
	TextView hospital_address;
	TextView doctor_name;
	TextView doctor_position;
	
	/**
	 * Grid widget that draws the duty list once the request callback supplies it.
	 */
	DoctorDutyTable table;
	
	Doctor doctor;
	/**
	 * Set only by a successful duty load and null until then.
	 */
	List<Duty> duties;
	
	Session session = Session.getSession();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_duty);
		init();
	}
	
	public void init(){
		back = (ImageView)findViewById(R.id.left_image);
		title = (TextView)findViewById(R.id.top_title);
		right = (TextView)findViewById(com.valvidor.tangguoyun.R.id.right_text);
		hospital_tel = (TextView)findViewById(R.id.hospital_tel);
		table = (DoctorDutyTable)findViewById(R.id.doctor_visit);
		hospital_name = (TextView)findViewById(R.id.hospital_name);
		hospital_level = (TextView)findViewById(R.id.hospital_level);
		hospital_tel = (TextView)findViewById(R.id.hospital_tel);
		hospital_info_msg = (TextView)findViewById(R.id.hospital_info_msg);
		hospital_info_open = (TextView)findViewById(R.id.hospital_info_open);
		hospital_info = (LinearLayout)findViewById(R.id.hospital_info);
		hospital_address = (TextView)findViewById(R.id.hospital_address);
		doctor_name = (TextView)findViewById(R.id.doctor_name);
		doctor_position = (TextView)findViewById(R.id.doctor_position);
		// Every doctor-dependent view below hangs off this lookup, so when nothing is stored the
		// screen shows only the title bar.
		if(session.get("DATA_DOCTOR") != null){
			doctor = (Doctor)session.get("DATA_DOCTOR");
			doctor_name.setText(doctor.getName());
			doctor_position.setText(doctor.getLong_name());
			hospital_name.setText(doctor.getHospital_name());
			hospital_level.setText(doctor.getHospital_grade());
			hospital_tel.setText(doctor.getHospital_telephone());
			hospital_address.setText(doctor.getHospital_address());
			if(StringHandler.isEmpty(doctor.getHospital_description())){
				hospital_info_msg.setText("暂无介绍");
				hospital_info_open.setVisibility(View.GONE);
			}else{
				// Descriptions of up to 60 characters show in full with the expand label hidden.
				// From 61 characters on, the first 58 characters plus an ellipsis are shown and
				// the panel becomes clickable. For example, a 100-character text shows characters
				// 0–57 followed by "……".
				if(doctor.getHospital_description().length() < 61){
					hospital_info_msg.setText(doctor.getHospital_description());
					hospital_info_open.setVisibility(View.GONE);
				}else{
					hospital_info_msg.setText(doctor.getHospital_description().substring(0, 58)+"……");
					hospital_info.setOnClickListener(listener);
				}
			}
		}
		back.setOnClickListener(listener);
		title.setText("出诊信息");
		right.setVisibility(View.GONE);
		// The tel and address handlers dereference doctor, so they are attached only when one was
		// loaded.
		if(doctor!=null){
			hospital_tel.setOnClickListener(listener);
			hospital_address.setOnClickListener(listener);
		}
		StringHandler.loadSmileySpans(hospital_address);
		// The duty request is sent only when there is a doctor id, and its result arrives through
		// onLoadDoctorDutys.
		if(doctor!=null)
			DoctorRequest.loadDoctorDutys(getResources(), doctor.getId(), onLoadDoctorDutys);
	}
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left_image:
				DoctorDutyActivity.this.finish();
				break;
			// Expands the truncated description to full length, then drops this panel's listener
			// so later taps do nothing.
			case R.id.hospital_info:
				hospital_info_msg.setText(doctor.getHospital_description());
				hospital_info_open.setVisibility(View.GONE);
				hospital_info.setOnClickListener(null);
				break;
			case R.id.hospital_tel:
				// An empty number gets a toast instead of a call. Otherwise ACTION_CALL dials the
				// number directly rather than opening the dialer.
				if(StringHandler.isEmpty(doctor.getHospital_telephone())){
					Toast.makeText(DoctorDutyActivity.this, "要拨打的电话号码不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+doctor.getHospital_telephone()));
					startActivity(intent);
				}
				break;
			case R.id.hospital_address:
				// Coordinates outside longitude 73–136 or latitude 3–54 are refused with the
				// toast's not-in-China message. Inside that box the map screen opens with the
				// hospital's position and its name as the label. For example, longitude 120 with
				// latitude 30 passes, while longitude 140 is refused.
				if(doctor.getHospital_longtitude()<73 || doctor.getHospital_longtitude() > 136 || doctor.getHospital_latitude()<3 || doctor.getHospital_latitude()>54){
					Toast.makeText(DoctorDutyActivity.this, "您要查找的地点不在中国！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(DoctorDutyActivity.this, GaodeMapActivity.class);
					intent.putExtra("latitude", doctor.getHospital_latitude());
					intent.putExtra("longitude", doctor.getHospital_longtitude());
					intent.putExtra("address", doctor.getHospital_name());
					DoctorDutyActivity.this.startActivity(intent);
				}
				break;
			}
		}
	};
	
	OnResult onLoadDoctorDutys = new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// Any code other than 200 shows the server message and leaves the table empty.
			if(code!=200){
				Toast.makeText(DoctorDutyActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				duties = (List<Duty>)data.get("duties");
				table.setData(duties);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		TestinAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
	
	/**
	 * 用于输入有误的时候，显示提示信息
	 */
	public void showError(String title, String message) {
		// The builder's title is replaced by a fixed prompt string before the dialog is shown, so
		// the title argument never appears. The single button only dismisses the dialog.
		Dialog dialog=new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setTitle("提示信息");
		dialog.show();
	}
}
