/*
 * Displays the doctor handed in by the parent fragment and wires five action rows to the screens
 * and requests that act on that doctor. onCreateView inflates the layout once and reads the row
 * switches from the session's "ui_config" JSON. setDoctor must run before onResume, because
 * refresh reads the stored doctor and the inflated rootView. Other screens receive the doctor
 * under the session key "DATA_DOCTOR". A confirmed delete removes the doctor from the shared
 * "MY_DOCTOR" list and asks the parent and any registered chat list to refresh.
 */
package com.privavo.cloud.ui.doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.activity.ChatActivity;
import com.privavo.cloud.database.DoctorHandler;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.DoctorType;
import com.privavo.cloud.models.Takeno;
import com.privavo.cloud.models.UiConfig;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.ui.DoctorFragment;
import com.privavo.cloud.ui.chat.ChatListener;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.widget.DoctorMsg;
import com.valvidor.tangguoyun.R;

import java.util.List;
import java.util.Map;

/**
 * Shows one doctor with action rows that the session's "ui_config" switches on or off. The
 * parent supplies the doctor through setDoctor, and refresh() draws it.
 */
public class MyDoctorFragment extends Fragment{
	protected Session session;
	protected View rootView;
	DoctorFragment parent;
	/**
	 * Parsed from the session's JSON once, when the view is first inflated, and reused by every
	 * later refresh.
	 */
	UiConfig.DoctorChannel.MyDoctor config;
	
	DoctorMsg send_msg,evaluate,appoint,tel,delete;
	RelativeLayout doctor_info;
	ImageView face;
	
	TextView name,position,code,title;
	Doctor doctor;
	ImageResource ir = ImageResource.instance();
	/**
	 * Uid of the doctor drawn by the last rebuild. It starts at 0, and refresh compares it with
	 * the current doctor's uid so repeated onResume calls skip the work.
	 */
	int id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// The fragment keeps its view across onCreateView calls. A reused view is detached from
		// its old container first, because Android refuses to add a view that already has a
		// parent.
		if (rootView != null) {  
		    ViewGroup parent = (ViewGroup) rootView.getParent();  
		    if (parent != null) {  
		        parent.removeView(rootView);  
		    }  
		} else {  
		     rootView = inflater.inflate(R.layout.fragment_doctor_mine, container, false);
		     session = Session.getSession();
		     // The cast assumes "ui_config" holds a JSON string. Only the my_doctor part of the
		     // doctor channel is kept.
		     config = new Gson().fromJson((String) session.get("ui_config"), UiConfig.class).getDoctor_channel().getMy_doctor();
		} 
		return rootView;  
	}
	
	public void refresh(){
		// rebuild the view only when a different doctor is shown
		if(this.doctor!=null&&this.doctor.getUid()!=id){
			send_msg = (DoctorMsg) rootView.findViewById(R.id.send_message);
			evaluate = (DoctorMsg) rootView.findViewById(R.id.evaluate);
			appoint = (DoctorMsg) rootView.findViewById(R.id.appoint);
			tel = (DoctorMsg) rootView.findViewById(R.id.tel);
			delete = (DoctorMsg) rootView.findViewById(R.id.delete);
			
			doctor_info = (RelativeLayout) rootView.findViewById(R.id.doctor_info);
			face = (ImageView) rootView.findViewById(R.id.doctor_face);
			
			name = (TextView) rootView.findViewById(R.id.doctor_name);
			position = (TextView) rootView.findViewById(R.id.doctor_position);
			code = (TextView) rootView.findViewById(R.id.doctor_code);
			title = (TextView) rootView.findViewById(R.id.doctor_title);
			
			// Each of the five rows follows the same pattern. A switched-on row gets its title,
			// text and icon, and a switched-off row is set to GONE so it takes no space.
			if(config.getSend_msg().isShow()){
				send_msg.setTitle(getString(R.string.msg_send));
				send_msg.setInfomation(getString(R.string.msg_send_info));
				send_msg.setIconResource(R.drawable.msg_send);
			}else{
				send_msg.setVisibility(View.GONE);
			}
			if(config.getAdd_comment().isShow()){
				evaluate.setTitle(getString(R.string.msg_evaluate));
				evaluate.setInfomation(getString(R.string.msg_evaluate_info));
				evaluate.setIconResource(R.drawable.msg_evaluate);
			}else{
				evaluate.setVisibility(View.GONE);
			}
			if(config.getTakeno().isShow()){
				appoint.setTitle(getString(R.string.msg_appoint));
				appoint.setInfomation(getString(R.string.msg_appoint_info));
				appoint.setIconResource(R.drawable.msg_appoint);
			}else{
				appoint.setVisibility(View.GONE);
			}
			if(config.getPhone_consult().isShow()){
				tel.setTitle(getString(R.string.msg_tel));
				tel.setInfomation(getString(R.string.msg_tel_info));
				tel.setIconResource(R.drawable.msg_tel_grey);
			}else{
				tel.setVisibility(View.GONE);
			}
			if(config.getDelete_doctor().isShow()){
				delete.setTitle(getString(R.string.msg_delete));
				delete.setInfomation(getString(R.string.msg_delete_info));
				delete.setIconResource(R.drawable.msg_delete);
			}else{
				delete.setVisibility(View.GONE);
			}
			
			name.setText(doctor.getName());
			position.setText(doctor.getTechtitle());
			code.setText("医生编号："+doctor.getDoctor_no());
			title.setText(doctor.getLong_name());
			if(!StringHandler.isEmpty(doctor.getAvatar())){
				// The stored avatar is a path that is appended to the domain string resource, and
				// the image is loaded with rounded corners.
				ir.getBitmap(face, getString(R.string.domain)+doctor.getAvatar(), ImageResource.ROUND_CORNER);
			}else{
				face.setImageResource(R.drawable.default_portrait);
			}
			// The listeners read the doctor field when clicked, not when registered, so they act
			// on whatever doctor setDoctor stored last.
			doctor_info.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DoctorDetailActivity.class);
					intent.putExtra("extra_doctor_type", DoctorType.EXTERNAL);
					// Only the detail screen gets the doctor as an intent extra. The evaluate,
					// phone and appointment screens read it from the session instead.
					intent.putExtra("extra_doctor", doctor);
					startActivity(intent);
				}
			});
			send_msg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ChatActivity.class);
					intent.putExtra("userId", doctor.getHx_username());
					startActivity(intent);
				}
			});
			evaluate.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DoctorEvaluateActivity.class);
					session.put("DATA_DOCTOR", doctor);
					startActivity(intent);
				}
			});
			tel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),TelConsultActivity.class);
					session.put("DATA_DOCTOR", doctor);
					startActivity(intent);
				}
				
			});
			appoint.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "正在加载……", Toast.LENGTH_SHORT).show();
					// The answer arrives in onLoadTakenoResult, which chooses the appointment
					// screen to open.
					DoctorRequest.loadRegistrationt(getResources(),doctor.getId(),onLoadTakenoResult);
				}
			});
			delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deleteDoctor(doctor.getId());
				}
			});
			// Recorded only after the whole view is built, so the next refresh for the same uid
			// returns at once.
			id = doctor.getUid();
		}
	}
	
	/**
	 * Only stores the references. Nothing is drawn until refresh runs, normally from onResume.
	 */
	public void setDoctor(DoctorFragment parent,Doctor doctor){
		this.doctor = doctor;
		this.parent = parent;
	}
	
	/**
	 * Handles the server reply to a confirmed delete. A non-200 code only shows the server's
	 * message.
	 */
	OnResult onDeleteDoctorResult = new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if(code==200){
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				List<Doctor> doctors = (List<Doctor>) session.get("MY_DOCTOR");
				// The match uses the id of the doctor now shown, not the id that was passed to
				// deleteDoctor. The loop breaks right after remove, so the for-each never steps on
				// past the change to the list.
				for(Doctor doc:doctors){
					if(doctor.getId()==doc.getId()){
						doctors.remove(doc);
						break;
					}
				}
				// The trimmed shared list is saved, and "MY_DOCTOR_CHANGE" is set so other screens
				// can see the list changed.
				DoctorHandler.saveOrUpdate(doctors);
				session.put("MY_DOCTOR_CHANGE", true);
				if(parent!=null)
					parent.reset();
				// The chat list is refreshed only if a callback was stored under "CHAT_RESET". Its
				// cached "CHAT_LIST" is cleared first so the refresh rebuilds it.
				if(session.get("CHAT_RESET")!=null){
					session.put("CHAT_LIST", null);
					ChatListener.Refresh reset = (ChatListener.Refresh) session.get("CHAT_RESET");
					reset.refresh();
				}
			}else{
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Asks for confirmation first. Only the positive button sends the delete request, and cancel
	 * just closes the dialog.
	 */
	public void deleteDoctor(final long doctor_id){
		Dialog alertDialog = new AlertDialog.Builder(getActivity())  
		        .setTitle("删除医生")  
		        .setMessage("您确定要删除此医生吗？")  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            	DoctorRequest.deleteDoctor(getResources(), doctor_id, onDeleteDoctorResult);
		            	Toast.makeText(getActivity(), "正在删除，请稍等……", Toast.LENGTH_SHORT).show();
		            	dialog.dismiss();
		            }  
		        })  
		        .setNegativeButton("取消", new DialogInterface.OnClickListener(){  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            	dialog.dismiss();
		            }  
		        })  
		        .create();
		// This replaces the title given to the builder, so the dialog shows this text above the
		// message.
		alertDialog.setTitle("提示信息");
		alertDialog.show();
	}
	
	OnResult onLoadTakenoResult = new OnResult(){
		@Override
		public void onResult(int code, String msg,Map<String, Object> data) {
			// Code 1602 is accepted like 200 but never leads to the result screen. Any other code
			// only shows the server message.
			if((code == 200)||(code==1602)){
				Takeno takeno=null;
				if((data != null)&&(data.get("takeno")!=null)){
					takeno = (Takeno) data.get("takeno");
				}
				// For example, code 200 with a takeno whose id is 0, or with no "takeno" in data,
				// falls through to AppointActivity. Only a 200 reply with a nonzero takeno id
				// opens AppointResultActivity, which gets the takeno through the session.
				if((takeno!=null)&&(takeno.getId()!=0)&&(code!=1602)){
					Intent intent = new Intent(getActivity(),AppointResultActivity.class);
					session.put("DATA_DOCTOR", MyDoctorFragment.this.doctor);
					session.put("takeno", takeno);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),AppointActivity.class);
					session.put("DATA_DOCTOR", MyDoctorFragment.this.doctor);
					startActivity(intent);
				}
			}else{
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. The uid check inside refresh keeps it from rebuilding the view for
		// the same doctor.
		refresh();
	}
	
}
