/*
 * Profile screen that shows the signed-in user's avatar, nickname, gender, mobile and birthday,
 * plus three completion counters and an image count, and sends edits to the server. onCreate binds
 * the views and takes the user from SessionManager. onResume fills the views from that user and
 * calls UserRequest.getBaseInfo, whose reply is handled by baseInfoCallback. Each edit (avatar
 * from a picker activity, nickname dialog, gender picker, birthday dialog) changes the local User
 * first and then calls UserRequest.updateUserInfo with updateCallback. Both callbacks refresh the
 * static fullPercent; at 100 they save returned tasks through TaskDao, show a coin toast and add
 * the reward to the session wealth, and leaving returns fullPercent with result code 200.
 */
package com.privavo.cloud.ui.mine;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.tools.glucose.GlucoseSectionCache;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SelectPicActivity;
import com.privavo.cloud.util.SelectPicNewActivity;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.SelectNumDialog2;
import com.privavo.cloud.widget.EffectPickerDialog;
import com.privavo.cloud.widget.InputDialog;

import org.joda.time.DateTime;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewInfoActivity extends CloudBaseActivity {

	public static final String TAG = NewInfoActivity.class.getSimpleName();
	
	private SimpleDraweeView avatarView;		//头像
	TextView nicknameView;    //昵称
	TextView genderView;      //性别
	private TextView mobileView;      //手机号
	TextView birthdayView;    //出生日期
	TextView baseProgressView;  //基本信息完整度
	TextView lifeProgressView;	//生活方式完整度
	TextView relProgressView;  //关联人完整度
	TextView imageCountView;  //形象数
	
	ImageView backButton;
	TextView titleView;
	TextView rightView;
	
	/**
	 * Working copy of the profile: taken from the session in onCreate, replaced from saved state
	 * on restore, and changed by every edit before its request is sent.
	 */
	User user;
	
	RelativeLayout avatarLayout;
	RelativeLayout nicknameLayout;
	RelativeLayout genderLayout;
	RelativeLayout mobileLayout;
	RelativeLayout birthdayLayout;
	RelativeLayout displayLayout1;
	RelativeLayout displayLayout2;
	RelativeLayout displayLayout3;
	RelativeLayout reportLayout; 
	
	long birthdayMillis;
	int age;
	String birthdayText;
	/**
	 * Split birthday, set by showUserInfo only when age > 0 and by the birthday dialog; used to
	 * preset the dialog on the next open.
	 */
	int birthYear, birthMonth, birthDay;
	 
	File avatarFile;
	String avatarPath;
	EffectPickerDialog genderDialog;
	/**
	 * 0 is shown as 女 and 1 as 男, the same as the item index in the gender picker.
	 */
	int sex = 0;
	
	SessionManager session = SessionManager.getInstance();
	
	/**
	 * Fills the counters from the reply map. Each counter key must be present as an Integer, since
	 * a missing key unboxes null and throws.
	 */
	OnResult baseInfoCallback = new OnResult(){
		@Override
		public void onResult(int status, String msg, Map<String, Object> data) {
			if(data != null){
				String birthday =  (String) data.get("birthday_date");
				// The text shown comes from birthday_date, but whether it is shown depends on the
				// field birthdayText, which showUserInfo or the birthday dialog sets.
				if(birthdayText != null && !birthdayText.equals("null")){
					//生日显示
					birthdayView.setText(birthday);
				}else{
					birthdayView.setText("");
				}
				int baseFinish = (Integer) data.get("baseFinish");
				int baseTotal = (Integer) data.get("baseTotal");
				int lifeFinish = (Integer) data.get("lifeFinish");
				int lifeTotal = (Integer) data.get("lifeTotal");
				int relFinish = (Integer) data.get("relFinish");
				int relTotal = (Integer) data.get("relTotal");
				User user = (User) data.get("user");
				int imageNum = (Integer) data.get("imageNum");
				
				// Counters read as done/total, for example baseFinish 3 and baseTotal 5 give
				// "3/5".
				String baseText = baseFinish + "/" + baseTotal;
				String lifeText = lifeFinish + "/" + lifeTotal;
				String relText = relFinish + "/" + relTotal;
				baseProgressView.setText(baseText);
				lifeProgressView.setText(lifeText);
				relProgressView.setText(relText);
				
				imageCountView.setText("" + imageNum);
				imageCountView.setTextColor(0xffaaaaaa);
				// Grey when a section is complete, translucent red while anything is missing.
				if (baseFinish == baseTotal) {
					baseProgressView.setTextColor(0xffaaaaaa);
				}else{
					baseProgressView.setTextColor(0xDDff0000);
				}
				if (lifeFinish == lifeTotal) {
					lifeProgressView.setTextColor(0xffaaaaaa);
				}else{
					lifeProgressView.setTextColor(0xDDff0000);
				}
				if (relFinish == relTotal) {
					relProgressView.setTextColor(0xffaaaaaa);
				}else{
					relProgressView.setTextColor(0xDDff0000);
				}
				
				//确保完整度和型象任务是最新的
				NewInfoActivity.this.user.setFull_percent_int(user.getFull_percent_int());
				// Written to the static field so onBackPressed can hand it back to the caller.
				fullPercent = user.getFull_percent_int();
				
				if(user.getFull_percent_int() == 100){
					List<Task> taskList = (List<Task>) data.get("tasks");
					TaskDao dao = new TaskDao(NewInfoActivity.this);
					Task task = null;
					String taskName = "";
					String taskReward = "";
					if(taskList != null){
						// Every task is saved, but taskName and taskReward keep only the last
						// task's values, so the toast and reward come from the last task alone.
						for (Iterator iterator = taskList.iterator(); iterator.hasNext();) {
							task = (Task) iterator.next();
							dao.save(task);
							taskName = task.getName();
							taskReward = task.getReward();
						}
						if(taskName.length()>0 && taskReward.length()>0){
							notifier.showCoinToast(Gravity.CENTER, taskName, taskReward);
							// The first character of the reward is dropped before parsing, so
							// "+20" becomes 20 and wealth 100 becomes 120; any other non-numeric
							// text throws NumberFormatException.
							int reward = Integer.parseInt(task.getReward().substring(1));
							int wealth = session.getWealth();
							session.put("wealth", reward + wealth);
						}
					}
				}
			}
			
		}
	};
	ToastUtils notifier = ToastUtils.getInstance(NewInfoActivity.this);
	/**
	 * Shared reply handler for the avatar, gender, birthday and nickname updates. The nickname is
	 * stored in the session only when the status is 200 and the nickname wrapper has set
	 * nicknameUpdating to 1; the flag is cleared on every call so later replies do not store it.
	 */
	OnResult updateCallback = new OnResult() {
		public void onResult(int status, String msg, Map<String, Object> data) {
			
			if(status == 200 && nicknameUpdating == 1){
				session.put("nickname", pendingNickname);
			}
			nicknameUpdating = 0;
			if(data != null){
				if(data.get("full") != null){
					//确保完整度为最新的
					fullPercent = Integer.parseInt(data.get("full").toString());
					user.setFull_percent_int(fullPercent);
				}
				Log.d("更新信息后完整度", fullPercent+ "," +user.getFull_percent_int());
				if(fullPercent == 100){
					List<Task> taskList = (List<Task>) data.get("tasks");
					TaskDao dao = new TaskDao(NewInfoActivity.this);
					Task task = null;
					String taskName = "";
					String taskReward = "";
					if (taskList != null) for (Iterator iterator = taskList.iterator(); iterator.hasNext();) {
						task = (Task) iterator.next();
						dao.save(task);
						taskName = task.getName();
						taskReward = task.getReward();
					}
					if(taskName.length()>0 && taskReward.length()>0){
						notifier.showCoinToast(Gravity.CENTER, taskName, taskReward);
						int reward = Integer.parseInt(task.getReward().substring(1));
						int wealth = session.getWealth();
						session.put("wealth", reward + wealth);
					}
				}
			}
			// On success a text toast appears only when completion is not 100, where the coin
			// toast has already been shown; on failure the server message is always shown.
			if(status == 200){
				if(fullPercent != 100){
					Toast.makeText(NewInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(NewInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Static, so the value persists across instances of this screen; 0 means not yet known, and
	 * the "full" extra is then left out.
	 */
	static int fullPercent = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.log(TAG, "onCreate");
		setContentView(R.layout.activity_new_info);
		initViews();
		
		// The user is only read here; the views are filled in onResume, which runs after this.
		user = session.getUser();
		LogUtil.log(TAG, "user:" + (user == null ? "null" : user.getMobile()));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A restored user replaces the session copy, and onResume, which comes later, shows the
		// restored values.
		user = (User) savedInstanceState.getSerializable("user");
		LogUtil.log(TAG, "onRestoreInstanceState");
		LogUtil.log(TAG, "user:" + (user == null ? "null" : user.getMobile()));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("user", user);
		LogUtil.log(TAG, "onSaveInstanceState");
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.cloud_back);
		titleView = (TextView)findViewById(R.id.title);
		rightView = (TextView)findViewById(R.id.right);
		titleView.setText("我的资料");
		rightView.setVisibility(View.INVISIBLE);
		
		backButton.setOnClickListener(clickListener);
		
		avatarLayout = (RelativeLayout) findViewById(R.id.layout_avatar);
		nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname);
		genderLayout = (RelativeLayout) findViewById(R.id.layout_gender);
		mobileLayout = (RelativeLayout) findViewById(R.id.layout_mobile);
		birthdayLayout = (RelativeLayout) findViewById(R.id.layout_birth);
		displayLayout1 = (RelativeLayout) findViewById(R.id.layout_display1);
		displayLayout2 = (RelativeLayout)findViewById(R.id.layout_display2);
		displayLayout3 = (RelativeLayout)findViewById(R.id.layout_display3);
		reportLayout = (RelativeLayout)findViewById(R.id.layout_report);
		avatarLayout.setOnClickListener(clickListener);
		nicknameLayout.setOnClickListener(clickListener);
		genderLayout.setOnClickListener(clickListener);
		mobileLayout.setOnClickListener(clickListener);
		birthdayLayout.setOnClickListener(clickListener);
		displayLayout1.setOnClickListener(clickListener);
		displayLayout2.setOnClickListener(clickListener);
		displayLayout3.setOnClickListener(clickListener);
		reportLayout.setOnClickListener(clickListener);
		
		avatarView = (SimpleDraweeView) findViewById(R.id.im_cloud_myinfo_avatar);
		nicknameView = (TextView)findViewById(R.id.tv_cloud_myinfo_nickname);
		genderView = (TextView)findViewById(R.id.tv_cloud_myinfo_gender);
		mobileView = (TextView)findViewById(R.id.tv_cloud_myinfo_mobile);
		birthdayView = (TextView)findViewById(R.id.tv_cloud_myinfo_birth);
		baseProgressView = (TextView)findViewById(R.id.tv_display_1);
		lifeProgressView = (TextView)findViewById(R.id.tv_display_2);
		relProgressView = (TextView)findViewById(R.id.tv_display_3);
		imageCountView = (TextView)findViewById(R.id.tv_display_4);
	}

	private void showUserInfo(){
		if (user != null) {
			sex = user.getSex();
			String icon = user.getAvatar();
			if(!StringUtils.isEmpty(icon)){
				// A path that exists on disk is decoded locally, scaled to the screen size;
				// otherwise it is taken as a server path and prefixed with urlDomain.
				File file = new File(icon);
				if(file.exists()){
					Bitmap bitmap = SelectPicActivity.decodeSampledBitmap(icon, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
					avatarView.setImageBitmap(bitmap);
				}else{
					ImageLoader2.display(avatarView, (CloudApplication.urlDomain+user.getAvatar()));
				}
			}
			if(!StringUtils.isEmpty(user.getNickname())){
				nicknameView.setText(user.getNickname());
			}
			if(!StringUtils.isEmpty(user.getMobile())){
				mobileView.setText(user.getMobile());
				mobileView.setEnabled(false);
				// The mobile row only shows a "cannot change" toast when tapped.
				mobileLayout.setOnClickListener(clickListener);
			}
			if(user.getSex() == 0){
				genderView.setText("女");
			}else if(user.getSex() == 1){
				genderView.setText("男");
			}
			//生日显示
			age = user.getAge();
			// age > 0 marks a known birthday. getBirthdayL holds seconds, so it is multiplied by
			// 1000; 86400 becomes 86400000 ms, "1970-01-02" in a UTC default zone.
			if(age > 0){
				birthdayText = formatDate("yyyy-MM-dd", user.getBirthdayL() * 1000L);
				// "1990-03-07" splits into 1990, 3 and 7, later used to preset the birthday
				// dialog.
				birthYear = Integer.parseInt(birthdayText.split("-")[0]);
				birthMonth = Integer.parseInt(birthdayText.split("-")[1]);
				birthDay = Integer.parseInt(birthdayText.split("-")[2]);
				birthdayView.setText(birthdayText);
			}
		}
	}
	
	/**
	 * Stores the local path as the avatar so showUserInfo finds the file and decodes it locally.
	 * Each updateUserInfo call in this class passes only the changed field, with null, -1 or -1L
	 * in the others.
	 */
	public void uploadAvatar(Bitmap bitmap, File file, String path) {
		avatarFile = file;
		avatarPath = path;
		user.setAvatar(avatarPath);
		UserRequest.updateUserInfo(getResources(), null, avatarFile, -1, -1L, updateCallback);
	}
	
	/**
	 * Uses the default locale and time zone, as parseDate does, so the two agree on the same
	 * device.
	 */
	private String formatDate(String str, Long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(str);
        return formatter.format(new Date(time));
    }
	
	/**
	 * Throws ParseException when dateStr does not match the pattern.
	 */
	private long parseDate(String pattern, String dateStr) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        java.util.Date date = df.parse(dateStr);
        
        return date.getTime();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.log(TAG, "onStart");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log(TAG, "onActivityResult");
		// Only RESULT_OK replies are handled; a reply without image_path is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case imageRequestCode:
				String path = data.getStringExtra("image_path");
				if(path != null){
					Bitmap bitmap = SelectPicActivity.decodeSampledBitmap(path, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
					avatarFile = new File(path);
					uploadAvatar(bitmap, avatarFile, path);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.log(TAG, "onResume");
		showUserInfo();
		// Requested on every resume so the counters are current after returning from the detail
		// screens.
		UserRequest.getBaseInfo(getResources(), baseInfoCallback);
	}
	
	@Override
	public void onBackPressed(){
		// Does not call super; it sets the same result as the back button and then finishes.
		Intent i = new Intent();
		if(fullPercent != 0){
			i.putExtra("full", fullPercent);
		}
		setResult(200, i);
		finish();
	}
	
	@Override
	public void finish() {
		// Runs on every close, whether from the back button, the system back key or elsewhere, so
		// the glucose sections are reloaded each time.
		GlucoseSectionCache.getInstance().loadSections();
		super.finish();
	}
	
	/**
	 * Must match the case in onActivityResult that reads the picked image.
	 */
	final int imageRequestCode = 2;
	// 1 while a nickname update response is being handled
	int nicknameUpdating = 0;
	/**
	 * Nickname of the request whose reply is being handled; copied into the session on success.
	 */
	String pendingNickname = null;
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cloud_back:
				Intent intent = new Intent();
				if(fullPercent != 0){
					intent.putExtra("full", fullPercent);
				}
				setResult(200, intent);
				
				finish();
				break;
			case R.id.layout_gender: {
					if (genderDialog == null) {
						genderDialog = new EffectPickerDialog(NewInfoActivity.this);
						genderDialog.setItems(new String[]{"女", "男"});
						genderDialog.setOnItemClickListener(genderItemListener);
					}
					genderDialog.show();
				}
				break;
			case R.id.layout_nickname: {
					final InputDialog nicknameDialog = new InputDialog(NewInfoActivity.this, true, 7);
					nicknameDialog.setTitleText("设置姓名");
					if(!StringUtils.isEmpty(user.getNickname())){
						nicknameDialog.setHintAndText("", user.getNickname());
					}else{
						nicknameDialog.setHintAndText("请输入你的姓名", "");
					}
					nicknameDialog.setClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.getId() == R.id.btn_positive){
								pendingNickname = nicknameDialog.getInputText();
								// Empty input sends nothing, but the dialog is still dismissed
								// below.
								if(pendingNickname.length() > 0){
									nicknameView.setText(pendingNickname);
									user.setNickname(pendingNickname);
									user.setName(pendingNickname);
									// The wrapper sets pendingNickname back to the value this
									// request sent and raises the flag before delegating, so
									// updateCallback stores that nickname even if another edit
									// changed the field meanwhile.
									final String requestedNickname = pendingNickname;
									UserRequest.updateUserInfo(getResources(), pendingNickname, null, -1, -1L, new OnResult() {
										public void onResult(int status, String msg, Map<String, Object> data) {
											pendingNickname = requestedNickname;
											nicknameUpdating = 1;
											updateCallback.onResult(status, msg, data);
										}
									});
								}
							}
							nicknameDialog.dismiss();
						}
					});
					nicknameDialog.show();
				}
				break;
			case R.id.layout_mobile:
				Toast.makeText(NewInfoActivity.this, "手机号不可修改！", Toast.LENGTH_SHORT).show();
				break;
			case R.id.layout_avatar:
				Intent intent1 = new Intent(NewInfoActivity.this, SelectPicNewActivity.class);
				startActivityForResult(intent1, imageRequestCode);
				break;
			case R.id.layout_birth: {
					SelectNumDialog2 dialog2 = new SelectNumDialog2(NewInfoActivity.this);
					dialog2.setTitle("出生日期");
					if (age > 0) {
						dialog2.setContent(birthYear, birthMonth, birthDay);
					}
					dialog2.setOnResult(new SelectNumDialog2.OnResult() {

								@Override
								public void setTime(int[] date) {
									// Joda months start at 1, and the time is local midnight; a
									// future date shows a toast and changes nothing.
									DateTime selected = new DateTime(date[0],date[1],date[2],0,0);
									if (selected.isAfterNow()) {
										ToastUtils.showShortToast("出生日期不能晚于今天");
									}else{
										birthdayText = date[0] + "年" + date[1] + "月" + date[2] + "日";
										
										// Zero-pads month and day so the text fits "yyyy年MM月dd日",
										// for example 1990, 3, 7 give "1990年03月07日".
										String month = date[1] > 9 ? date[1] + "" : "0" + date[1];
										String day = date[2] > 9 ? date[2] + "" : "0" + date[2];
										
										birthdayText = date[0] + "年" + month + "月" + day + "日";
										birthYear = date[0];
										birthMonth = date[1];
										birthDay = date[2];
										Log.i("birthday", birthdayText + "---" + age);
										try {
											birthdayMillis = parseDate("yyyy年MM月dd日", birthdayText);
											user.setBirthdayL(birthdayMillis/1000);
											// Elapsed time divided by the milliseconds in 365.25
											// days (31557600000), truncated; ten such periods give
											// age 10.
											age = (int) ((System.currentTimeMillis() - birthdayMillis) / (86400000L * 365.25));
											Log.i("birthdayTime", "birthdayTime: " + birthdayMillis + "---" + age);
										} catch (ParseException e) {
											e.printStackTrace();
										}
										birthdayView.setText(selected.toString("yyyy-MM-dd"));
										
										user.setBirthdayL(birthdayMillis/1000);
										// The server gets seconds, the same unit showUserInfo
										// multiplies by 1000.
										UserRequest.updateUserInfo(getResources(), null, null, -1, birthdayMillis/1000, updateCallback);
										user.setAge(age);
									}
								}

								@Override
								public void close() {
									
								}
							});
					dialog2.show();
				}
				break;
			// Rows 1 to 3 open DisplayInfoActivity with id 1, 2 or 3.
			case R.id.layout_display1:{
				Intent intent2 = new Intent(NewInfoActivity.this,DisplayInfoActivity.class);
				intent2.putExtra("id",1);
				startActivity(intent2);
			}	break;
			case R.id.layout_display2:{
				Intent intent2 = new Intent(NewInfoActivity.this,DisplayInfoActivity.class);
				intent2.putExtra("id",2);
				startActivity(intent2);
					}	break;
			case R.id.layout_display3:{
				Intent intent2 = new Intent(NewInfoActivity.this,DisplayInfoActivity.class);
				intent2.putExtra("id",3);
				startActivity(intent2);
					}	break;
			case R.id.layout_report:{
				Intent intent2 = new Intent(NewInfoActivity.this,CheckReportActivity.class);
				startActivity(intent2);
			}	break;
			default:
				break;
			}
			
		}
	};
	
	
	AdapterView.OnItemClickListener genderItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			// Index 0 and 1 follow the order of the items set on the dialog; the local user is
			// changed before the request.
			if (which == 0) {
				genderView.setText("女");
				sex = 0;
			}else if (which == 1) {
				genderView.setText("男");
				sex = 1;
			}
			user.setSex(sex);
			UserRequest.updateUserInfo(getResources(), null, null, sex, -1L, updateCallback);
			genderDialog.dismiss();
		}
	};

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only TRIM_MEMORY_COMPLETE is logged; other levels just go to the base class.
		switch (level) {
		case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
			LogUtil.log(TAG, "onTrimMemory");
			break;
		default:
			break;
		}
	}
}
