/*
 * Shows the signed-in user's profile from the session and lets it be edited. Picked values are
 * kept in fields, and typed text is kept in the screen's text views. Saving validates the text,
 * sends everything through UserRequest.updateMyInfo and locks the save controls until onResult
 * runs. On code 200, onResult copies the edits into the session User and asks for the task lists,
 * which onTaskResult stores through MyTaskHandler. Portrait picking runs through ClipPicture,
 * which needs onActivityResult to pass it the camera or gallery result before onFinish fires.
 */
package com.privavo.cloud.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.privavo.cloud.database.MyTaskHandler;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.util.ClipPicture;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.widget.EditDialog;
import com.privavo.cloud.widget.SelectNumDialog1;
import com.privavo.cloud.widget.SelectNumDialog2;
import com.privavo.cloud.widget.SelectTextDialog;
import com.valvidor.tangguoyun.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyInfoActivity extends Activity {
	ImageView back;
	TextView title;
	TextView right;
	ImageView info_portrait;
	EditText info_phone;
	TextView info_code;
	TextView info_nickname;
	TextView info_address;
	TextView info_sex;
	TextView info_height;
	TextView info_weight;
	TextView info_waistline;
	TextView info_age;
	private RelativeLayout layout_addr;
	RelativeLayout layout_sex;
	private RelativeLayout layout_name;
	RelativeLayout layout_height;
	private RelativeLayout layout_code;
	RelativeLayout layout_weight;
	RelativeLayout layout_waistline;
	RelativeLayout layout_age;
	Button save_info;
	RelativeLayout layout_portrait;
	RelativeLayout info_phone_container;
	User user;
	Session session=Session.getSession();
	private SelectTextDialog head_dialog;

	ImageResource ir = ImageResource.instance();
	DecimalFormat format = new DecimalFormat("0.#");
	SelectTextDialog text_dialog;
	/**
	 * Picture file from the last crop, sent with the save; it stays null when no new portrait was
	 * chosen, so a save then carries no new image.
	 */
	File pic;
	/**
	 * Name the cropped portrait is cached under. After a successful save it becomes the user's
	 * avatar path.
	 */
	String cache;
	String birthday;
	/**
	 * Birthday in milliseconds. The User stores seconds, so init multiplies by 1000, and the save
	 * request and onResult divide by 1000. It stays 0 when no birthday is known.
	 */
	long birthdayTime;
	/**
	 * 0 means 女 and 1 means 男, matching both init and itemClickListener.
	 */
	int sex = 0;
	int height;
	int weight;
	int waistline;
	int age;
	int birthYear;
	int birthMonth;
	int birthDate;
	String filename;
	
	ClipPicture clip;
	
	
	/**
	 * The actions are 拍照, 本地图片 and 取消. Position 2 (cancel) matches neither branch and only
	 * dismisses. Note that the list position and the index given to clipPicture are swapped.
	 */
	AdapterView.OnItemClickListener setImageClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0: take a photo, position 1: pick a local picture
			if(position==0){
				if(clip!=null) clip.clipPicture(1);
			} else if(position==1){
				if(clip!=null) clip.clipPicture(0);
			}
			head_dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		init();
	}

	public void init() {
		// Every later read dereferences user, so the session must already hold a User under "USER"
		// when the activity is created.
		user=(User) session.get("USER");
		back = (ImageView) findViewById(R.id.left_image);
		title = (TextView) findViewById(R.id.top_title);
		right = (TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
		info_portrait = (ImageView) findViewById(R.id.info_portrait);
		info_phone_container = (RelativeLayout) findViewById(R.id.info_phone_container);
		info_phone = (EditText) findViewById(R.id.info_phone);
		info_code = (TextView) findViewById(R.id.info_code);
		info_nickname = (TextView) findViewById(R.id.info_nickname);
		info_address = (TextView) findViewById(R.id.info_address);
		info_sex = (TextView) findViewById(R.id.info_sex);
		info_height = (TextView) findViewById(R.id.info_height);
		info_weight = (TextView) findViewById(R.id.info_weight);
		info_waistline = (TextView) findViewById(R.id.info_waistline);
		info_age = (TextView) findViewById(R.id.info_age);
		layout_addr = (RelativeLayout) findViewById(R.id.layout_addr);
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_name = (RelativeLayout) findViewById(R.id.layout_name);
		layout_height = (RelativeLayout) findViewById(R.id.layout_height);
		layout_code = (RelativeLayout) findViewById(R.id.layout_code);
		layout_weight = (RelativeLayout) findViewById(R.id.layout_weight);
		layout_waistline = (RelativeLayout) findViewById(R.id.layout_waistline);
		layout_age = (RelativeLayout) findViewById(R.id.layout_age);
		save_info = (Button) findViewById(R.id.save_info);
		layout_portrait = (RelativeLayout) findViewById(R.id.layout_portrait);
		back.setOnClickListener(listener);
		title.setText("基本资料");
		right.setText("保存");
		// The avatar is a relative path, so it is prefixed with the domain string resource before
		// loading with round corners.
		if(!StringHandler.isEmpty(user.getAvatar())){
			ir.getBitmap(info_portrait, getResources().getString(R.string.domain) + user.getAvatar(), ImageResource.ROUND_CORNER);
		}
		if(!StringHandler.isEmpty(user.getNickname())) info_nickname.setText(user.getNickname());
		// A known phone number is locked, and tapping its row only shows the "not modifiable"
		// toast. Without a number the field stays editable and its container gets no listener.
		if (!StringHandler.isEmpty(user.getMobile())) {
			info_phone.setText(user.getMobile());
			info_phone.setEnabled(false);
			info_phone_container.setOnClickListener(listener);
		}
		// A sex value other than 0 or 1 leaves the layout's default label, yet the raw value is
		// still copied into sex below.
		if (user.getSex() == 0) {
			info_sex.setText("女");
		} else if (user.getSex() == 1) {
			info_sex.setText("男");
		}
		sex = user.getSex();
		// Both branches register the same listener. onClick checks user.getUserID() again to
		// decide whether the ID may be edited.
		if (!StringHandler.isEmpty(user.getUserID())) {
			info_code.setText(user.getUserID());
			info_code.setEnabled(false);
			layout_code.setOnClickListener(listener);
		} else {
			layout_code.setOnClickListener(listener);
		}
		age = user.getAge();
		// The birthday parts are derived only for a positive age. For example, a formatted "1990
		// 01 05" splits into 1990, 1 and 5, because parseInt drops the leading zero. Otherwise the
		// three parts stay 0 and the picker gets no preset.
		if (age > 0) {
			birthdayTime=user.getBirthdayL()*1000L;
			birthday=longToDate("yyyy MM dd",user.getBirthdayL()*1000L);
			birthYear=Integer.parseInt(birthday.split(" ")[0]);
			birthMonth=Integer.parseInt(birthday.split(" ")[1]);
			birthDate=Integer.parseInt(birthday.split(" ")[2]);
			info_age.setText(birthYear+"年 "+birthMonth+"月 "+birthDate+"日");
		}
		if (user.getHeight() > 0)
			info_height.setText(user.getHeight() + " 厘米");
		// These are copied even when 0. The pickers treat values under their minimum as unset.
		height = user.getHeight();
		if (user.getWeight() > 0)
			info_weight.setText(user.getWeight() + " 公斤");
		weight = user.getWeight();
		if (user.getWaistline() > 0)
			info_waistline.setText(user.getWaistline() + " 厘米");
		waistline = user.getWaistline();
		if (!StringHandler.isEmpty(user.getConsignee()))
			info_address.setText(user.getConsignee());
		layout_addr.setOnClickListener(listener);
		layout_name.setOnClickListener(listener);
		layout_sex.setOnClickListener(listener);
		layout_height.setOnClickListener(listener);
		layout_weight.setOnClickListener(listener);
		layout_waistline.setOnClickListener(listener);
		layout_age.setOnClickListener(listener);
		right.setOnClickListener(listener);
		save_info.setOnClickListener(listener);
		layout_portrait.setOnClickListener(listener);
		// onFinish keeps the file for upload and the cache name for the avatar. It shows the
		// bitmap at once, then also requests domain plus cache name through ImageResource.
		clip=new ClipPicture(this, null,1) {
			@Override
			public void onFinish(Bitmap bitmap, File picture,String cache_name) {
				pic = picture;
				cache=cache_name;
				info_portrait.setImageBitmap(bitmap);
				ir.getBitmap(info_portrait, MyInfoActivity.this.getResources().getString(R.string.domain) + cache, ImageResource.ROUND_CORNER);
			}
		};
	}

	/**
	 * One listener serves every clickable row and both save controls, and dispatches on the view
	 * id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			// There is no break here, so the title-bar text falls into the save_info case and both
			// run the same save.
			case com.valvidor.tangguoyun.R.id.right_text:

			case R.id.save_info:
				String phone = info_phone.getText().toString();
				String name = info_nickname.getText().toString();
				String address = info_address.getText().toString();
				String code = info_code.getText().toString();
				// Checks run in order (phone, ID code, name, address), and only the first failure
				// is toasted. The ID code is checked even when it is locked.
				if(!StringHandler.testPhone(phone)){
					Toast.makeText(MyInfoActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
				}else if(!StringHandler.testIDCard(code)){
					Toast.makeText(MyInfoActivity.this, "身份证号格式不正确！", Toast.LENGTH_SHORT).show();
				}else if(StringHandler.isEmpty(name)){
					Toast.makeText(MyInfoActivity.this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
				}else if(StringHandler.isEmpty(address)){
					Toast.makeText(MyInfoActivity.this, "收货地址不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					// The save button is greyed and both save listeners are removed. This keeps a
					// second tap from sending a duplicate request until onResult restores them.
					UserRequest.updateMyInfo(getResources(), phone,name,address,pic,sex,code,height,weight,waistline,birthdayTime/1000, onResult);
					save_info.setBackgroundResource(R.drawable.btn_grey_bg);
					save_info.setText("正在提交");
					save_info.setOnClickListener(null);
					right.setOnClickListener(null);
				}
				break;
			case R.id.info_phone_container:
				Toast.makeText(MyInfoActivity.this, "手机号不可修改！", Toast.LENGTH_SHORT).show();
				break;
			case R.id.layout_portrait:
				// The portrait dialog is built on first use and reused after that.
				if(head_dialog == null){
					head_dialog = new SelectTextDialog(MyInfoActivity.this);
					head_dialog.setTitle("设置头像");
					head_dialog.setAction(new String[]{"拍照", "本地图片", "取消"});
					head_dialog.setOnItemClickListener(setImageClickListener);
				}
				head_dialog.show();
				break;
			case R.id.layout_name:
				EditDialog name_dialog = new EditDialog(MyInfoActivity.this);
				name_dialog.setTitle("设置姓名");
				// The prefill comes from the stored user nickname, not from the label, so an
				// unsaved edit is not shown again. An empty result on dismiss keeps the current
				// label, so the name cannot be cleared here.
				if(!StringHandler.isEmpty(user.getNickname())){
					name_dialog.setContent("", user.getNickname());
				}else{
					name_dialog.setContent("请输入你的姓名", "");
				}
				name_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						String new_name = ((EditDialog) dialog).getValue();
						if (new_name.length() > 0) {
							info_nickname.setText(new_name);
						}
					}});
				name_dialog.show();
				break;
			case R.id.layout_code:
				// Once an ID exists it is fixed. Otherwise the dialog always opens empty.
				if(!StringHandler.isEmpty(user.getUserID())){
					Toast.makeText(MyInfoActivity.this, "身份证号不可修改！", Toast.LENGTH_SHORT).show();
				}else{
					EditDialog code_dialog = new EditDialog(MyInfoActivity.this);
					code_dialog.setTitle("设置身份证号");
					code_dialog.setContent("请输入你的身份证号", "");
					code_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							String new_code = ((EditDialog) dialog).getValue();
							if (new_code.length() > 0) {
								info_code.setText(new_code);
							}
						}});
					code_dialog.show();
				}
				
				break;
			case R.id.layout_addr:
				EditDialog addr_dialog = new EditDialog(MyInfoActivity.this);
				addr_dialog.setTitle("设置收货地址");
				if(!StringHandler.isEmpty(user.getConsignee())){
					addr_dialog.setContent("", user.getConsignee());
				}else{
					addr_dialog.setContent("请输入你的收货地址", "");
				}
				addr_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						String new_addr = ((EditDialog) dialog).getValue();
						if (new_addr.length() > 0) {
							info_address.setText(new_addr);
						}
					}});
				addr_dialog.show();
				break;
			case R.id.layout_sex:
				// The sex dialog is created once. Its item order must stay 女 then 男 to match
				// itemClickListener.
				if(text_dialog==null){
				text_dialog = new SelectTextDialog(MyInfoActivity.this);
				text_dialog.setAction(new String[] { "女", "男" });
				text_dialog.setOnItemClickListener(itemClickListener);
				}
				text_dialog.show();
				break;
			case R.id.layout_height:
				SelectNumDialog1 dialog_h = new SelectNumDialog1(
						MyInfoActivity.this);
				dialog_h.setTitle("身高");
				// A height under 50, including 0 for unset, opens the picker at 170 instead, with
				// the same 200 and 50 passed in both branches.
				if (height < 50) {
					dialog_h.setContent(200, 50, 170, "厘米");
				} else {
					dialog_h.setContent(200, 50, height, "厘米");
				}
				dialog_h.setOnResult(new SelectNumDialog1.OnResult() {

					@Override
					public void setTime(int height) {
						info_height.setText(height + " 厘米");
						MyInfoActivity.this.height = height;
					}

					@Override
					public void close() {

					}
				});
				dialog_h.show();
				break;
			case R.id.layout_weight:
				SelectNumDialog1 dialog_w = new SelectNumDialog1(
						MyInfoActivity.this);
				dialog_w.setTitle("体重");
				// A weight under 10 opens at 55.
				if (weight < 10) {
					dialog_w.setContent(100, 10, 55, "公斤");
				} else {
					dialog_w.setContent(100, 10, weight, "公斤");
				}
				dialog_w.setOnResult(new SelectNumDialog1.OnResult() {

					@Override
					public void setTime(int weight) {
						info_weight.setText(weight + " 公斤");
						MyInfoActivity.this.weight = weight;
					}

					@Override
					public void close() {

					}
				});
				dialog_w.show();
				break;
			case R.id.layout_waistline:
				SelectNumDialog1 dialog_wa = new SelectNumDialog1(
						MyInfoActivity.this);
				dialog_wa.setTitle("腰围");
				// A waistline under 40 opens at 75.
				if (waistline < 40) {
					dialog_wa.setContent(200, 40, 75, "厘米");
				} else {
					dialog_wa.setContent(200, 40, waistline, "厘米");
				}
				dialog_wa.setOnResult(new SelectNumDialog1.OnResult() {

					@Override
					public void setTime(int waistline) {
						info_waistline.setText(waistline + " 厘米");
						MyInfoActivity.this.waistline = waistline;
					}

					@Override
					public void close() {

					}

				});
				dialog_wa.show();
				break;
			case R.id.layout_age:
				SelectNumDialog2 dialog_a = new SelectNumDialog2(
						MyInfoActivity.this);
				dialog_a.setTitle("出生日期");
				// The picker is preset only when init derived a birthday. Otherwise it keeps its
				// own starting date.
				if (age > 0) {
					dialog_a.setContent(birthYear,birthMonth,birthDate);
				}
				dialog_a.setOnResult(new SelectNumDialog2.OnResult() {

					@Override
					public void setTime(int[] data) {
						// The label is built without zero padding, for example "1990年 1月 5日", and
						// is then parsed back with the pattern below.
						birthday=data[0]+"年 "+data[1]+"月 "+data[2]+"日";
						birthYear=data[0];
						birthMonth=data[1];
						birthDate=data[2];
						// If parsing fails, the error is only printed. birthdayTime and age keep
						// their old values while the label still shows the new date.
						try {
							birthdayTime=stringDateToLong("yyyy年MM月dd日", birthday);
							// One year is taken as 86400000 × 365.25 = 31,557,600,000 ms. For
							// example, 631,152,000,000 ms elapsed gives exactly 20, and the cast
							// truncates any fraction.
							age=(int)((System.currentTimeMillis()-birthdayTime)/(86400000L*365.25));
							Log.i("birthdayTime", "birthdayTime: "+birthdayTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						info_age.setText(birthday);
					}

					@Override
					public void close() {

					}

				});
				dialog_a.show();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 follow the action order set when the dialog is created. Any other
			// position only dismisses.
			if (position == 0) {
				info_sex.setText("女");
				sex=0;
			} else if (position == 1) {
				info_sex.setText("男");
				sex=1;
			}
			text_dialog.dismiss();
		}
	};

	OnResult onResult = new OnResult() {
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			
			// Any code other than 200 counts as failure. The server message is shown and the save
			// controls are re-enabled so the user can retry.
			if (code != 200) {
				Toast.makeText(MyInfoActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				save_info.setText("保存");
				save_info.setOnClickListener(listener);
				right.setOnClickListener(listener);
				save_info.setBackgroundResource(R.drawable.btn_blue_bg);
			} else {
				Toast.makeText(MyInfoActivity.this, "保存成功！",
						Toast.LENGTH_SHORT).show();
				// Text comes from the labels, while sex, sizes and birthday come from the fields
				// the dialogs updated. The name goes into both name and nickname.
				String phone = info_phone.getText().toString();
				String name = info_nickname.getText().toString();
				String address = info_address.getText().toString();
				String co=info_code.getText().toString();
				user.setAge(age);
				user.setBirthdayL(birthdayTime/1000);
				user.setConsignee(address);
				user.setHeight(height);
				user.setMobile(phone);
				user.setName(name);
				user.setNickname(name);
				user.setSex(sex);
				user.setUserID(co);
				user.setWaistline(waistline);
				user.setWeight(weight);
				// The avatar changes only if a portrait was cropped during this visit.
				if(cache!=null) user.setAvatar(cache);
				info_phone.setEnabled(false);
				info_code.setEnabled(false);
				
				save_info.setText("保存");
				save_info.setOnClickListener(listener);
				save_info.setBackgroundResource(R.drawable.btn_blue_bg);
				right.setOnClickListener(listener);
				// String.valueOf turns a missing token into the text "null" instead of throwing.
				UserRequest.getMyTask(String.valueOf(session.get("bearer_token")),null,onTaskResult);
			}
		}

	};
	
	/**
	 * The code is not checked. Only a non-null data map is read, and null lists and null tasks are
	 * skipped. The keys must match what getMyTask puts in the map.
	 */
	OnResult onTaskResult=new OnResult(){
		@Override
		public void onResult(int code, String msg,
				Map<String, Object> data) {
			MyTaskHandler taskHandler=new MyTaskHandler(MyInfoActivity.this);
			if(data!=null){
				List<Task> daliyTasks=(List<Task>) data.get("daliyTasks");
				List<Task> newTasks=(List<Task>) data.get("newTasks");
				if(daliyTasks!=null) for(Task task:daliyTasks){
					if(task!=null) taskHandler.saveAndUpdate(task);
				}
				if(newTasks!=null)for(Task task:newTasks){
					if(task!=null) taskHandler.saveAndUpdate(task);
				}
			}
		}
	};

	/**
	 * Parses in the default time zone and returns epoch milliseconds. A ParseException is passed
	 * to the caller.
	 */
	private Long stringDateToLong(String formatDate,String date)throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		Date dt = sdf.parse(date);
		return dt.getTime();
	}
	
	/**
	 * Formats in the default time zone, so the derived day can differ from the server's for times
	 * near midnight.
	 */
	private String longToDate(String dateFormat, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(millSec);
		return sdf.format(date);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// ClipPicture handles the camera or gallery result first. Its onFinish then updates pic
		// and cache.
		if(clip!=null) clip.dealPictureResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onStop, so TestinAgent sees each foreground period.
		TestinAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}
	
	public static class ViewHolder {
		public TextView name;
		public TextView comment;
	}

	/**
	 * Shows a one-button alert whose button only dismisses it. The fixed title set after create()
	 * replaces the title argument.
	 */
	public void showError(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setTitle("提示信息");
		dialog.show();
	}

}
