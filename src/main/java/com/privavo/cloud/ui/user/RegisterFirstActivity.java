/*
 * First step of phone-number registration: the user types a phone number and accepts the service
 * agreement, then requests an SMS code and is sent to RegisterSecondActivity. A single click
 * listener handles every tappable view, while a text watcher only enables the next-step button
 * once the input is 11 characters long. Pressing next validates the number and agreement, calls
 * UserRequest.sendSms, and disables the button until smsResultCallback answers. On failure the
 * callback restores the button directly; on success it restores it 200 ms later through
 * resetRunnable and handler, and onDestroy cancels that pending reset.
 */
package com.privavo.cloud.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.mine.DocumentActivity;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import java.util.Map;

public class RegisterFirstActivity extends CloudBaseActivity{
	
	/**
	 * The message code that handler checks for; resetRunnable sends it to restore the next-step
	 * button.
	 */
	static public int nextStepMessage = 1;
	
	ImageView backButton;
	TextView titleView;
	TextView rightLabel;
	Button nextButton;
	TextView agreementLink;
	TextView agreementCheckBox;
	/**
	 * Starts true, matching the checked icon that initViews shows first.
	 */
	boolean agreed = true;
	SessionManager registry;
	String phoneNumber;
	EditText phoneInput;
	Drawable checkedIcon;
	Drawable uncheckedIcon;
	
	public RegisterFirstActivity() {
		registry = SessionManager.getInstance();
		agreed = true;
	}

	// Restores the "next step" button after the SMS request has completed
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == nextStepMessage) {
				nextButton.setText("下一步");
				nextButton.setBackgroundResource(R.drawable.login_button_background);
				nextButton.setOnClickListener(clickListener);
			}
		};
	};
	
	TextWatcher phoneTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each edit first disables the button; afterTextChanged then decides whether to enable
			// it again.
			nextButton.setClickable(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the length is checked here, so 10 characters keep the button disabled and 11
			// non-digit characters enable it; the real format check happens in onClick through
			// StringUtils.isPhoneNumber.
			if(phoneInput.getText().toString().toCharArray().length == 11) {
				nextButton.setClickable(true);
				nextButton.setBackgroundResource(R.drawable.login_button_background);	
			}
			else {
				nextButton.setClickable(false);
				nextButton.setBackgroundResource(R.drawable.debtnot_cloud_focus);
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.next_button:
				phoneNumber = phoneInput.getText().toString();
				if(!StringUtils.isPhoneNumber(phoneNumber)) {
					ToastUtils.showShortToast("手机号格式不正确！");
				}
				else if(!agreed) {
					ToastUtils.showShortToast("必须同意服务协议！");
				}
				else {
					// The button is switched to a sending state and its listener removed, so
					// repeated taps cannot send more requests until smsResultCallback or
					// resetRunnable puts clickListener back.
					UserRequest.sendSms(getResources(), phoneNumber, 0, smsResultCallback);
					nextButton.setText("正在发送验证码……");
					nextButton.setBackgroundResource(R.drawable.debtnot_cloud_focus);
					nextButton.setOnClickListener(null);
				}
				break;
			case R.id.agreement_text:
				// setCompoundDrawables draws nothing unless the drawable has bounds, which
				// initViews sets on both icons.
				agreed = !agreed;
				if(agreed)
					agreementCheckBox.setCompoundDrawables(checkedIcon, null, null, null);
				else
					agreementCheckBox.setCompoundDrawables(uncheckedIcon, null, null, null);
				break;
			case R.id.agreement_link:
				Intent intent = new Intent(getApplicationContext(), DocumentActivity.class);
				// The action extra 1 tells DocumentActivity which document to show.
				intent.putExtra("action", 1);
				startActivity(intent);
				break;
			}
		}
	};
	
	OnResult smsResultCallback = new OnResult() {
		
		@Override
		public void onResult(int statusCode, String message, Map<String, Object> resultMap) {
			// Any status other than 200 is a failure: the button is restored at once and the
			// server message is shown.
			if(statusCode != 200) {
				nextButton.setText("下一步");
				nextButton.setBackgroundResource(R.drawable.login_button_background);
				nextButton.setOnClickListener(clickListener);
				ToastUtils.showShortToast(message);
			} 
			else {
				// The code id and code are read from the result map and passed on as extras,
				// together with the phone number, for the second step.
				int smsAuthCodeId = (Integer)resultMap.get("sms_auth_code_id");
				String smsAuthCode= (String)resultMap.get("sms_auth_code");
				Intent intent = new Intent(getApplicationContext(), RegisterSecondActivity.class);
				intent.putExtra("phone", phoneNumber);
				intent.putExtra("sms_authcode_id", smsAuthCodeId);
				intent.putExtra("sms_authcode", smsAuthCode);
				// Registers this activity in SessionManager under a fixed key, so later code can
				// look it up.
				SessionManager.getInstance().putActivity("register_first_activity", RegisterFirstActivity.this);
				startActivity(intent);
				// The button is restored 200 ms after the next screen opens, so it works again if
				// the user comes back.
				handler.postDelayed(resetRunnable, 200); 
			}
		}
	};
	
	Runnable resetRunnable = new Runnable() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(nextStepMessage);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_first);
		initViews();
	}
	
	public void initViews() {
		backButton = (ImageView)findViewById(R.id.back_button);
		titleView = (TextView)findViewById(R.id.title_text);
		rightLabel= (TextView)findViewById(R.id.right_label);
		nextButton= (Button)findViewById(R.id.next_button);
		// Starts with the disabled background, since the phone field is empty.
		nextButton.setBackgroundResource(R.drawable.debtnot_cloud_focus);
		phoneInput= (EditText)findViewById(R.id.phone_number);
		phoneInput.addTextChangedListener(phoneTextWatcher);
		agreementCheckBox = (TextView)findViewById(R.id.agreement_text);
		agreementLink = (TextView)findViewById(R.id.agreement_link);
		
		titleView.setText("注册");
		rightLabel.setVisibility(View.GONE);
		
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		rightLabel.setOnClickListener(clickListener);
		agreementCheckBox.setOnClickListener(clickListener);
		agreementLink.setOnClickListener(clickListener);
		
		uncheckedIcon = getResources().getDrawable(R.drawable.unchecked);
		checkedIcon   = getResources().getDrawable(R.drawable.checked);
		// Both icons are sized to a square matching the text size, because setCompoundDrawables
		// uses these bounds rather than the drawable's own size.
		uncheckedIcon.setBounds(0, 0, (int)agreementCheckBox.getTextSize(), (int)agreementCheckBox.getTextSize());
		checkedIcon.setBounds(0, 0, (int)agreementCheckBox.getTextSize(), (int)agreementCheckBox.getTextSize());//调整图片大小
		agreementCheckBox.setCompoundDrawables(checkedIcon, null, null, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(resetRunnable);
	}
}
