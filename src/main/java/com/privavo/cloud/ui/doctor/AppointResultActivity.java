/*
 * Shows the details of one booking (hospital, doctor, slot time and review status) taken from the
 * shared Session. With a stored booking, the time is built from its duty timestamp and period, and
 * the status label comes from its status. Without one, the time comes from the "time" intent extra
 * and the change button is hidden. The change button hands the doctor, the booking and this
 * activity to AppointActivity through the Session, and that activity finishes this screen after a
 * successful change.
 */
package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activity.GaodeMapActivity;
import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.Takeno;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointResultActivity extends Activity{
	ImageView  back;
    TextView   title;
    TextView   right;
	TextView   address;
	Button     btn_update;
	TextView   result_time;
	TextView   result_hospital;
	TextView   result_doctor;
	TextView   result_status;
	Session    session=Session.getSession();
    Doctor   doctor;
    Takeno   takeno;
    String   time;
    String[]  time_point={" 上午"," 下午"," 晚上"};
    String[]  week={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    String[]  status={"审核未通过","正在等待医生审核","已通过审核"};
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		  switch(v.getId()){
          case R.id.left_image:
          finish();
          break;
          case R.id.result_address:
        	  // Only open the map for coordinates inside China's bounding box
        	  if(!(doctor.getHospital_longtitude()<73||doctor.getHospital_longtitude()>136||
        			  doctor.getHospital_latitude()<3||doctor.getHospital_latitude()>54)){
        		  Intent i=new Intent(AppointResultActivity.this,GaodeMapActivity.class);
        		  i.putExtra("latitude", doctor.getHospital_latitude());
        		  i.putExtra("longitude", doctor.getHospital_longtitude());
        		  i.putExtra("address", doctor.getHospital_name());
        		   startActivity(i);
        		  }
        	  else{
        		  Toast.makeText(AppointResultActivity.this, "您要查找的地点不在中国！", Toast.LENGTH_SHORT).show();}
          break;
          case R.id.btn_update:
              Intent intent=new Intent(AppointResultActivity.this,AppointActivity.class);
              // Registering this activity lets AppointActivity finish it once the change is saved;
              // storing "takeno" makes that screen call modifyRegistration instead of
              // registration.
              session.put("AppointResultActivity",AppointResultActivity.this);
              session.put("DATA_DOCTOR",doctor);
              session.put("takeno",takeno);
              startActivity(intent);
        	  break;
		  }
		}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_result);
		init();
	}
	public  void init(){
		back=(ImageView)  findViewById(R.id.left_image);
		title=(TextView)  findViewById(R.id.top_title);
		right=(TextView)  findViewById(com.valvidor.tangguoyun.R.id.right_text);
		address=(TextView)findViewById(R.id.result_address);
		btn_update=(Button)findViewById(R.id.btn_update);
		result_time=(TextView)findViewById(R.id.result_time);
		result_hospital=(TextView)findViewById(R.id.result_hospital);
		result_doctor=(TextView)findViewById(R.id.result_doctor);
		result_status=(TextView)findViewById(R.id.result_status);
		
		title.setText("预约就诊");
		right.setVisibility(View.GONE);
		if(session.get("DATA_DOCTOR")!=null){
		    doctor=(Doctor) session.get("DATA_DOCTOR");
		    result_hospital.setText(doctor.getHospital_name());
		    address.setText(doctor.getHospital_address());
		    // The title is added in full-width brackets only when it is not empty.
		    if(!StringHandler.isEmpty(doctor.getTechtitle()))
		    result_doctor.setText(doctor.getName()+"（"+doctor.getTechtitle()+"）");
		    else result_doctor.setText(doctor.getName());
		   }
		if(session.get("takeno")!=null){
			takeno=(Takeno) session.get("takeno");
			SimpleDateFormat matter=new SimpleDateFormat("yyyy年MM月dd日 ");
			// The stamp is in seconds; casting to long before multiplying by 1000 keeps the
			// millisecond value from overflowing int, e.g. 2,000,000,000 s becomes
			// 2,000,000,000,000 ms.
			Date date=new Date((long) takeno.getDuty_info().getDuty_date_stamp()*1000);
			// getDay returns 0 for Sunday, matching the order of week; time_point is indexed by
			// duty time minus one and carries its own leading space.
			time=matter.format(date)+week[date.getDay()]
					+time_point[takeno.getDuty_info().getDuty_time()-1];
		    result_time.setText(time);
		    // Status -1/0/1 maps onto the status labels
		    result_status.setText(status[takeno.getStatus()+1]);
		    // Only a booking still waiting for review (status 0) keeps the change button.
		    if(takeno.getStatus()!=0)btn_update.setVisibility(View.GONE);
		    }else{
			btn_update.setVisibility(View.GONE);
			time=getIntent().getStringExtra("time");
		    result_time.setText(""+time);
		}
		back.setOnClickListener(listener);
		btn_update.setOnClickListener(listener);
		// The map handler reads the doctor's coordinates without a null check, so it is attached
		// only when a doctor was found.
		if(doctor!=null)
		address.setOnClickListener(listener);
		StringHandler.loadSmileySpans(address);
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
	 public void showError(String title,String message){
	        Dialog d=new AlertDialog.Builder(this).setTitle(title).setMessage(message)
	                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }})
	                .create();
	        // Setting the title after create replaces the one given to the builder, so the dialog
	        // shows this fixed heading rather than the title argument.
	        d.setTitle("提示信息");
	        d.show();
	    }
	   }
