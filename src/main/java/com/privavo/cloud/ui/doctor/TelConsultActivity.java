/*
 * Lets the user ask for a phone consultation with the doctor found under "DATA_DOCTOR" in the
 * session. The number typed in is checked with StringHandler.testPhone before addPhoneConsult is
 * sent. A 200 reply opens TelResultActivity with that number. One click listener serves the back
 * icon, the submit button and the "history" text by switching on the view id. A grid lists payment
 * method names for display only.
 */
package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.Map;

public class TelConsultActivity extends Activity {

	ImageView back;
	TextView title,right;
	Button submit_tel;
	EditText tel_input;
	
	GridView pay_type;
	/**
	 * Labels only. No click handling is attached to the grid, so picking one has no effect.
	 */
	String[] pay = {"短信支付","支付宝","健康币","微信支付"};
	public static class ViewHolder{
		public TextView text;
	}
	
	
	Session session = Session.getSession();
	Doctor doctor;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_consult);
		init();
	}

	public void init(){
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
		tel_input = (EditText) findViewById(R.id.tel_input);
		
		submit_tel = (Button) findViewById(R.id.submit_tel);
		pay_type = (GridView) findViewById(R.id.pay_type);
		title.setText(R.string.tel_title);
		right.setText("历史");
		back.setOnClickListener(listener);
		submit_tel.setOnClickListener(listener);
		right.setOnClickListener(listener);
		pay_type.setAdapter(adapter);
		// If nothing is stored, doctor stays null and submit does nothing.
		if(session.get("DATA_DOCTOR")!=null){
			doctor = (Doctor) session.get("DATA_DOCTOR");
		}
	}
	
	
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
	 * getView sizes the grid itself while building the first item, because the grid's height has
	 * to cover every row for all labels to show.
	 */
	BaseAdapter adapter = new BaseAdapter(){
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_type, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.pay_type_name);
				convertView.setTag(holder);
				if(position==0){
					// size the grid to hold all items in rows of three
					convertView.measure(0, 0);
					// This is a rounded-up division by three. With 4 labels, (4+2)/3 = 2, so the
					// grid is two item heights tall. With 6 it is 8/3 = 2, and with 7 it is 9/3 =
					// 3.
					pay_type.getLayoutParams().height =  convertView.getMeasuredHeight()*(pay.length+2)/3;
				}
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(pay[position]);
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the label, so the labels are read only from pay.
			return position;
		}
		@Override
		public int getCount() {
			return pay.length;
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.submit_tel:
				if(doctor == null)
					break;
				// Kept in a field so onSubmitResult can pass the number that was sent to the
				// result screen.
				phone = tel_input.getText().toString();
				if(StringHandler.testPhone(phone)){
					DoctorRequest.addPhoneConsult(getResources(), doctor.getId(), phone, onSubmitResult);
				}else{
					showError("错误提示", "请输入正确的手机号码！");
				}
				break;
			case com.valvidor.tangguoyun.R.id.right_text:
				Intent int_history = new Intent(TelConsultActivity.this,TelHistoryActivity.class);
				// Puts the doctor back under "DATA_DOCTOR", possibly null, so the history screen
				// reads the same doctor.
				session.put("DATA_DOCTOR", doctor);
				startActivity(int_history);
				break;
			case R.id.left_image:
				finish();
				break;
			}
		}
		
	};
	
	/**
	 * Any code other than 200 only shows the server message, and the user stays on this screen.
	 */
	OnResult onSubmitResult = new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> params) {
			if(code!=200)
				Toast.makeText(TelConsultActivity.this, msg, Toast.LENGTH_SHORT).show();
			else{
				Toast.makeText(TelConsultActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(TelConsultActivity.this,TelResultActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Shows a single-button dialog. The button only dismisses it, so the input is left as typed
	 * for correction.
	 */
	public void showError(String title,String message){
		Dialog alertDialog = new AlertDialog.Builder(TelConsultActivity.this)  
        .setTitle(title)  
        .setMessage(message)  
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
        		dialog.dismiss();
            }  
        })  
        .create();
		alertDialog.setTitle(title);
		alertDialog.show();
	}
}
