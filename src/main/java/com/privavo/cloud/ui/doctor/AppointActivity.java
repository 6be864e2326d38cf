/*
 * Lets the user pick one of a doctor's duty slots and submit either a new booking or a change to
 * an existing one. init reads the doctor and an optional existing booking from the shared Session,
 * fills the header and requests the duty list. onLoadDoctorDutys stores that list, and the adapter
 * draws one row per slot, marking the index held in select. Submitting calls registration or
 * modifyRegistration, and onSubmitResult either re-enables the button or opens
 * AppointResultActivity, passing data through Session keys.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activity.GaodeMapActivity;
import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.Duty;
import com.privavo.cloud.models.Takeno;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.List;
import java.util.Map;

public class AppointActivity extends Activity{
	ImageView back;
	TextView  title;
	TextView  right;
	ListView  appoint_list;
	TextView  hospital_address;
	TextView  hospital_name;
	TextView  hospital_level;
	TextView  doctor_name;
	TextView  doctor_position;
	Button    submit_select;
	Session session=Session.getSession();
    Doctor   doctor;
    Takeno   takeno;
	List<Duty> duties;
	/**
	 * -1 means no slot is chosen; otherwise it indexes duties and is set by itemClickListener.
	 */
	int select=-1;
	int [] color={0xffbbbbbb,0xff0d7aff,0xff333333};
	/**
	 * Indexed by getDuty_time()-1, so a duty time of 1, 2 or 3 picks the first, second or third
	 * label.
	 */
	String rows[]={"上午","下午","晚上"};
	View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		  switch(v.getId()){
          case R.id.left_image:
          finish();
          break;
          case R.id.hospital_address:
        	  // The doctor comes only from the session in init; without it there are no
        	  // coordinates to show.
        	  if(doctor==null) break;
        	  // Only open the map for coordinates inside China's bounding box
        	  if(!(doctor.getHospital_longtitude()<73||doctor.getHospital_longtitude()>136||
        			  doctor.getHospital_latitude()<3||doctor.getHospital_latitude()>54)){
        		  Intent i=new Intent(AppointActivity.this,GaodeMapActivity.class);
        		  i.putExtra("latitude", doctor.getHospital_latitude());
        		  i.putExtra("longitude", doctor.getHospital_longtitude());
        		  i.putExtra("address", doctor.getHospital_name());
        		   startActivity(i);
        		  }
        	  else{
        		  Toast.makeText(AppointActivity.this, "您要查找的地点不在中国！", Toast.LENGTH_SHORT).show();}
          break;
          case R.id.submit_select:
        if(select==-1){showError("错误提示","您还没有选择预约时间！");
        break;}
        // A booking passed in from the result screen means this is a change, so its id goes to
        // modifyRegistration together with the new duty id.
        if(takeno==null){
          DoctorRequest.registration(getResources(), duties.get(select).getId(), onSubmitResult);
          submit_select.setText("正在提交");
               }else{
                   DoctorRequest.modifyRegistration(getResources(), takeno.getId(),duties.get(select).getId(), onSubmitResult);
                   submit_select.setText("正在提交修改");
               }
               // Detaching the listener stops repeat taps from sending the request again while it
               // is pending; onSubmitResult reattaches it only on failure.
               submit_select.setOnClickListener(null);
           break;
		  }
		}
		};
   BaseAdapter adapter=new BaseAdapter(){
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if(convertView==null){
        convertView =LayoutInflater.from(arg2.getContext()).inflate(R.layout.item_appoint_select, null);
         holder = new ViewHolder();
         holder.time = (TextView) convertView .findViewById(R.id.msg_time);
         holder.state = (TextView) convertView.findViewById(R.id.msg_state);
         holder.select= (ImageView) convertView.findViewById(R.id.msg_icon);
         convertView.setTag(holder);          
         // Size the list to show every row without scrolling
         if(position==0){convertView.measure(0, 0);
        	 appoint_list.getLayoutParams().height=convertView.getMeasuredHeight()*duties.size();
         }}else holder=(ViewHolder) convertView.getTag(); 
        
        holder.time.setText(duties.get(position).getDuty_date()+" "+duties.get(position).getDuty_week()
        		+" "+rows[duties.get(position).getDuty_time()-1]);
        holder.state.setText("可预约");
        holder.time.setTextColor(color[1]);
        holder.state.setTextColor(color[2]);
        holder.select.setVisibility(View.VISIBLE);
        // Recycled views may carry the old icon, so every row is reset, and only the row equal to
        // select gets the selected image.
        if(select==position)
        holder.select.setImageResource(R.drawable.appoint_select_s);
        else holder.select.setImageResource(R.drawable.appoint_select_uns);
        return convertView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getCount() {
			// Before the duty list arrives duties is null, so the list shows no rows.
			return duties==null?0:duties.size();
		}};
	
	OnResult onLoadDoctorDutys=new OnResult(){
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// A non-200 code leaves duties unchanged, so the list stays empty if nothing was
			// loaded earlier.
			if(code!=200){
				Toast.makeText(AppointActivity.this, msg, Toast.LENGTH_SHORT).show();	
			}
			else{
				// The cast is unchecked; the list is expected under the "duties" key of the result
				// map.
				duties=(List<Duty>) data.get("duties");
				adapter.notifyDataSetChanged();
			}
		}};	
	OnResult onSubmitResult=new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// On failure the button text and listener are restored so the user can retry.
			if(code!=200){	
				Toast.makeText(AppointActivity.this, msg, Toast.LENGTH_SHORT).show();
				submit_select.setText("确认提交");
			    submit_select.setOnClickListener(listener);
			}
			else{
				Toast.makeText(AppointActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
	        Intent intent=new Intent(AppointActivity.this,AppointResultActivity.class);
	        // The result screen gets the chosen slot as ready-made text in the "time" extra, built
	        // the same way as a row label.
	        intent.putExtra("time", duties.get(select).getDuty_date()+" "+duties.get(select).getDuty_week()
	        		+" "+rows[duties.get(select).getDuty_time()-1]);
	        session.put("DATA_DOCTOR",doctor);
			startActivity(intent);
	        finish();
	        // A result screen that opened this one for a change registered itself under this key
	        // and is finished here, leaving only the new result screen. Because init removed
	        // "takeno", that new screen takes its no-booking branch and shows the time from the
	        // extra.
	        if(session.get("AppointResultActivity")!=null){
	        	Activity activity=(Activity) session.get("AppointResultActivity");
	        	activity.finish();
	               }
			}
		}};
		
	AdapterView.OnItemClickListener   itemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
		    select=position;
			adapter.notifyDataSetChanged();
		}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_appoint);
		init();
	}
	public  void init(){
		back=(ImageView)  findViewById(R.id.left_image);
		title=(TextView)  findViewById(R.id.top_title);
		right=(TextView)  findViewById(com.valvidor.tangguoyun.R.id.right_text);
		appoint_list   =(ListView) findViewById(R.id.appoint_list);
		hospital_address=(TextView)findViewById(R.id.hospital_address);
		hospital_name=(TextView)   findViewById(R.id.hospital_name);
		hospital_level=(TextView) findViewById(R.id.hospital_level);
		doctor_name   =(TextView)  findViewById(R.id.doctor_name);
		doctor_position =(TextView)findViewById(R.id.doctor_position);
		submit_select =(Button)   findViewById(R.id.submit_select);
		
		back.setOnClickListener(listener);
		title.setText("预约就诊");
		right.setVisibility(View.GONE);
		hospital_address.setOnClickListener(listener);
		submit_select.setOnClickListener(listener);
		appoint_list.setAdapter(adapter);
		appoint_list.setOnItemClickListener(itemClickListener);
		StringHandler.loadSmileySpans(hospital_address);
		// Without a doctor in the session the header stays blank and no duties are requested.
		if(session.get("DATA_DOCTOR")!=null){
			doctor=(Doctor) session.get("DATA_DOCTOR");
		hospital_name.setText(doctor.getHospital_name());
		hospital_level.setText(doctor.getHospital_grade());
		doctor_name.setText(doctor.getName());
		doctor_position.setText(doctor.getTechtitle());
		hospital_address.setText(doctor.getHospital_address());}
	    if(session.get("takeno")!=null){
		takeno=(Takeno) session.get("takeno");
	    }   session.remove("takeno");
		if(doctor!=null)
		DoctorRequest.loadDoctorDutys(getResources(), doctor.getId(), onLoadDoctorDutys);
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
	public static class ViewHolder{
		public   TextView  time;
		public   TextView  state;
		public   ImageView select;
		}
	 /**
	  * Shows a one-button dialog that closes itself; here it is used when submitting with no slot
	  * selected.
	  */
	 public void showError(String title,String message){
	        Dialog d=new AlertDialog.Builder(this).setTitle(title).setMessage(message)
	                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }})
	                .create();
	        d.setTitle(title);
	        d.show();
	    }
	   }
