/*
 * Lets the user rate the doctor stored in the shared Session under "DATA_DOCTOR" on three bars and
 * write a comment, or shows the comment already on record. init fills the doctor header, hides the
 * comment panel and requests any existing comment. onLoadEvaluateResult then reveals the panel
 * and, if a comment with text came back, fills and locks the form. Submitting sends the three
 * ratings and the text through DoctorRequest.addComment, and onEvaluateResult either restores the
 * button or locks the form to show what was sent. The shared value array supplies the attitude
 * label in both the change listener and the load callback.
 */
package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.models.Comment;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.net.DoctorRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.valvidor.tangguoyun.R;

import java.util.Map;

public class DoctorEvaluateActivity extends Activity {

	ImageView back;
	TextView title;
	TextView right;
	ImageView right_arrow;
	EditText evaluate_content_input;
	Button submit_evaluate;
	TextView evaluate_content;
	/**
	 * Holds the text captured at submit time so the success callback can display exactly what was
	 * sent.
	 */
	String content;
	
	TextView doctor_name;
	TextView doctor_position;
	TextView doctor_title;
	TextView doctor_code;
	RatingBar evaluate_attitude;
	RatingBar evaluate_speed;
	RatingBar evaluate_level;
	ScrollView doctor_comment;
	TextView attitude_info;
	TextView speed_info;
	TextView level_info;
	ImageView doctor_face;
	ImageResource ir = ImageResource.instance();
	
	Doctor doctor;
	Session session = Session.getSession();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_evaluate);
		init();
	}
	
	public void init(){
		back = (ImageView)findViewById(R.id.left_image);
		title = (TextView)findViewById(R.id.top_title);
		right = (TextView)findViewById(com.valvidor.tangguoyun.R.id.right_text);
		right_arrow = (ImageView)findViewById(R.id.doctor_right_arrow);
		evaluate_content_input = (EditText)findViewById(R.id.evaluate_content_input);
		submit_evaluate = (Button)findViewById(R.id.submit_evaluate);
		evaluate_content = (TextView)findViewById(R.id.evaluate_content);
		doctor_name = (TextView)findViewById(R.id.doctor_name);
		doctor_position = (TextView)findViewById(R.id.doctor_position);
		doctor_title = (TextView)findViewById(R.id.doctor_title);
		doctor_code = (TextView)findViewById(R.id.doctor_code);
		evaluate_attitude = (RatingBar)findViewById(R.id.evaluate_attitude);
		evaluate_speed = (RatingBar)findViewById(R.id.evaluate_speed);
		evaluate_level = (RatingBar)findViewById(R.id.evaluate_level);
		doctor_comment = (ScrollView)findViewById(R.id.doctor_comment);
		attitude_info = (TextView)findViewById(R.id.attitude_info);
		speed_info = (TextView)findViewById(R.id.speed_info);
		level_info = (TextView)findViewById(R.id.level_info);
		doctor_face = (ImageView)findViewById(R.id.doctor_face);
		
		
		title.setText("评价医生");
		right.setVisibility(View.GONE);
		right_arrow.setVisibility(View.GONE);
		if(session.get("DATA_DOCTOR") != null){
			doctor = (Doctor)session.get("DATA_DOCTOR");
			doctor_name.setText(doctor.getName());
			doctor_position.setText(doctor.getTechtitle());
			doctor_title.setText(doctor.getLong_name());
			doctor_code.setText("医生编号："+doctor.getDoctor_no());
			if(!StringHandler.isEmpty(doctor.getAvatar())){
				// The avatar URL is the domain string resource joined with the doctor's relative
				// avatar path. Nothing is loaded when that path is empty.
				ir.getBitmap(doctor_face, this.getResources().getString(R.string.domain)+doctor.getAvatar(), ImageResource.ROUND_CORNER);
			}
			// Kept hidden until the comment load succeeds, so a failed load never shows the form.
			doctor_comment.setVisibility(View.GONE);
			Toast.makeText(this, "正在加载医生信息", Toast.LENGTH_SHORT).show();
			DoctorRequest.loadComment(getResources(), doctor.getId(), onLoadEvaluateResult);
		}
		back.setOnClickListener(listener);
		submit_evaluate.setOnClickListener(listener);
		evaluate_attitude.setOnRatingBarChangeListener(changeListener);
		evaluate_speed.setOnRatingBarChangeListener(changeListener);
		evaluate_level.setOnRatingBarChangeListener(changeListener);
	}
	
	RatingBar.OnRatingBarChangeListener changeListener = new RatingBar.OnRatingBarChangeListener(){

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Only the attitude bar has a text label, so changes on the speed and level bars fall
			// through this switch with no effect.
			switch(ratingBar.getId()){
			case R.id.evaluate_attitude:
				// Ratings map to value entries by rating minus one: a rating of 1 gives value[0]
				// and 5 gives value[4]. A fractional rating such as 3.5 truncates to index 2.
				int index = (int)(rating-1);
				// a rating of zero has no label
				if(index >= 0)
					attitude_info.setText(value[index]);
				break;
			}
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left_image:
				DoctorEvaluateActivity.this.finish();
				break;
			case R.id.submit_evaluate:
				// Without a loaded doctor there is no id to post against, so the click is ignored.
				if(doctor == null)
					break;
				content = evaluate_content_input.getText().toString();
				// Accepts 5 to 150 characters inclusive. For example, 4 or 151 characters bring up
				// the error dialog and nothing is sent.
				if(content.length() < 5 || evaluate_content_input.length()>150){
					showError("提交错误", "评论信息必须在 5 到150 个字之间！");
				}else{
					// Removing the click listener while the button shows as busy stops a second
					// tap from sending the comment twice. onEvaluateResult puts the listener back
					// if the request fails.
					submit_evaluate.setText("正在提交");
					submit_evaluate.setBackgroundResource(R.drawable.btn_grey_bg);
					submit_evaluate.setOnClickListener(null);
					// Each rating is cast to int, which drops any half star, so 4.5 is sent as 4.
					DoctorRequest.addComment(DoctorEvaluateActivity.this.getResources(), doctor.getId(), (int)evaluate_attitude.getRating(), (int)evaluate_speed.getRating(), (int)evaluate_level.getRating(), content, onEvaluateResult);
				}
				break;
			}
		}
	};
	
	OnResult onEvaluateResult = new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// On failure the button text, colour and listener are restored so the user can retry
			// with the same input.
			if(code!=200){
				Toast.makeText(DoctorEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
				submit_evaluate.setText("提交");
				submit_evaluate.setBackgroundResource(R.drawable.btn_blue_bg);
				submit_evaluate.setOnClickListener(listener);
			}else{
				// On success the bars become read-only indicators and the submitted text replaces
				// the input, matching the layout used for a stored comment.
				evaluate_attitude.setIsIndicator(true);
				evaluate_speed.setIsIndicator(true);
				evaluate_level.setIsIndicator(true);
				evaluate_content.setVisibility(View.VISIBLE);
				evaluate_content.setText(content);
				evaluate_content_input.setVisibility(View.GONE);
				submit_evaluate.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Five labels indexed by star count minus one, shared by the rating listener and the load
	 * callback.
	 */
	String[] value = {"失望","不满","一般","满意","惊喜"}; 
	OnResult onLoadEvaluateResult = new OnResult(){
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if(code!=200){
				Toast.makeText(DoctorEvaluateActivity.this, msg, Toast.LENGTH_SHORT).show();
			}else{
				// Revealed on any successful load, whether or not a comment exists. With no
				// comment the form stays editable.
				doctor_comment.setVisibility(View.VISIBLE);
				Comment comment = (Comment)data.get("comment");
				// A comment with no text counts as none and leaves the bars and input editable.
				if(comment!=null && !StringHandler.isEmpty(comment.getContent())){
					evaluate_attitude.setRating(comment.getServeattitude());
					evaluate_speed.setRating(comment.getReplyspeed());
					evaluate_level.setRating(comment.getTechlevel());
					// A stored attitude score of zero has no label.
					if(comment.getServeattitude() >= 1)
						attitude_info.setText(value[comment.getServeattitude()-1]);
					// The bars are locked and the input and submit button hidden, so a stored
					// comment cannot be edited or sent again.
					evaluate_attitude.setIsIndicator(true);
					evaluate_speed.setIsIndicator(true);
					evaluate_level.setIsIndicator(true);
					evaluate_content_input.setVisibility(View.GONE);
					submit_evaluate.setVisibility(View.GONE);
					evaluate_content.setVisibility(View.VISIBLE);
					evaluate_content.setText(comment.getContent());
				}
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
		// The title is set a second time after creation to the same argument, and the single
		// button only dismisses the dialog.
		Dialog dialog=new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setTitle(title);
		dialog.show();
	}

}
