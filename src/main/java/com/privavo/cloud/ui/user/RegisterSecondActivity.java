/*
 * Runs the second registration step. It takes the phone number and SMS code data passed in from
 * the first step, then collects a verification code, a password and optional profile details. An
 * optional invite code is checked with the server as soon as it reaches six characters. When the
 * form passes its checks, submitRegistration fills the shared User and calls UserRequest.register.
 * registerCallback then either restores the submit button or opens the login screen and closes
 * both registration screens. A Handler-driven countdown, shared through the countdown field,
 * decides when the resend-SMS text becomes clickable again.
 */
package com.privavo.cloud.ui.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.util.CustomDialog;
import com.privavo.cloud.util.DialogButtonStyle;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.EffectPickerDialog;
import com.privavo.cloud.widget.SelectNumDialog1;

import org.joda.time.format.DateTimeFormat;

import java.util.Map;

public class RegisterSecondActivity extends CloudBaseActivity {

    ImageView backButton;
    TextView titleView;
    TextView rightText;
    Button submitButton;
    EditText authCodeInput, passwordInput, confirmPasswordInput, nameInput, inviteCodeInput;
    TextView sendSmsButton, genderView, birthdayView, weightView, waistView, heightView, inviteStatusView;

    /**
     * height, waist and weight stay 0 until their picker dialogs report a value, and 0 is what
     * gets registered if a picker is never used. countdown counts the seconds left before the
     * resend-SMS text can be clicked again.
     */
    int smsAuthCodeId, height, waist, weight, countdown = 120;
    /**
     * birthday is null until a date is picked, and then holds text such as "1990-3-5 00:00:00",
     * which submitRegistration parses.
     */
    String smsAuthCode, phone, birthday;
    /**
     * Set to true only by a successful server check of the current six-character invite code, and
     * reset to false on every edit of that field.
     */
    boolean inviteVerified;

    /**
     * Created on the first gender click and reused after that, so its items and listener are set
     * only once.
     */
    EffectPickerDialog genderPicker;
    Handler handler = new Handler();
    /**
     * One User instance is filled on each submit attempt, so a birthday set by an earlier attempt
     * stays on it unless a new date is picked.
     */
    User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);

        // These extras come from the step that starts this screen. A missing sms_authcode_id
        // becomes 0, and smsCallback replaces it after a successful resend.
        phone = getIntent().getStringExtra("phone");
        smsAuthCodeId = getIntent().getIntExtra("sms_authcode_id", 0);
        smsAuthCode = getIntent().getStringExtra("sms_authcode");

        initViews();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_left_button_id);
        titleView = (TextView) findViewById(R.id.title_text_id);
        rightText = (TextView) findViewById(R.id.right_text_id);
        submitButton = (Button) findViewById(R.id.register_submit_button_id);
        authCodeInput = (EditText) findViewById(R.id.sms_authcode_input_id);
        sendSmsButton = (TextView) findViewById(R.id.send_sms_text_id);
        passwordInput = (EditText) findViewById(R.id.register_password_input_id);
        confirmPasswordInput = (EditText) findViewById(R.id.register_password_confirm_id);

        //用户信息
        nameInput = (EditText) findViewById(R.id.user_name_input);
        genderView = (TextView) findViewById(R.id.user_gender_text);
        birthdayView = (TextView) findViewById(R.id.user_birth_text);
        weightView = (TextView) findViewById(R.id.user_weight_text);
        waistView = (TextView) findViewById(R.id.user_waist_text);
        heightView = (TextView) findViewById(R.id.user_height_text);
        //邀请码
        inviteCodeInput = (EditText) findViewById(R.id.invite_code_input);
        inviteStatusView = (TextView) findViewById(R.id.invite_code_status);
        inviteStatusView.setVisibility(View.GONE);

        titleView.setText("注册");
        rightText.setText("");

        // Pre-fills the verification code when the previous step passed one, so the user does not
        // need to type it.
        if (!StringUtils.isEmpty(smsAuthCode)) {
            authCodeInput.setText(smsAuthCode);
        }

        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);

        genderView.setOnClickListener(clickListener);
        birthdayView.setOnClickListener(clickListener);
        weightView.setOnClickListener(clickListener);
        waistView.setOnClickListener(clickListener);
        heightView.setOnClickListener(clickListener);

        // Starts the countdown right away. sendSmsButton gets no click listener here; only
        // countdownTask or a failed send attaches one.
        handler.post(countdownTask);

        authCodeInput.requestFocus();

        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit cancels an earlier verification and hides the status, so a stale
                // "valid" state cannot carry over to new text.
                inviteVerified = false;
                inviteStatusView.setVisibility(View.GONE);
                // Invite codes are verified with the server once six characters are entered
                if(s.length() == 6){
                    LoadingDialog.show(RegisterSecondActivity.this, "正在验证邀请码");
                    // The check is asynchronous, and the loading dialog stays up until the
                    // callback dismisses it. A 200 reply with exists true marks the code verified
                    // and shows the returned doctor_name.
                    UserRequest.checkInviteCode(s.toString(), new OnResult() {
                        @Override
                        public void onResult(int statusCode, String statusMessage, Map<String, Object> data) {
                            LoadingDialog.dismiss();
                            if (statusCode == 200) {
                                if ((Boolean) data.get("exists")) {
                                    inviteVerified = true;
                                    inviteStatusView.setSelected(false);
                                    inviteStatusView.setText("邀请码正确:" + data.get("doctor_name"));
                                    inviteStatusView.setVisibility(View.VISIBLE);

                                }else {
                                    // On a rejected or failed check, focus goes back to the invite
                                    // field with the cursor at the end of the entered text, so the
                                    // user can correct it.
                                    inviteCodeInput.requestFocus();
                                    inviteCodeInput.setSelection(s.toString().length());
                                    ToastUtils.showShortToast("邀请码不存在");
                                    showInviteCodeError();
                                }
                            } else {
                                inviteCodeInput.requestFocus();
                                inviteCodeInput.setSelection(s.toString().length());
                                ToastUtils.showShortToast(statusMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    final void showInviteCodeError(){
        inviteStatusView.setSelected(true);
        inviteStatusView.setText("错误的邀请码");
        inviteStatusView.setVisibility(View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_left_button_id:
                    finish();
                    break;
                case R.id.register_submit_button_id:
                    final String authCode = authCodeInput.getText().toString();
                    final String password = passwordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();

                    // The checks run in order and stop at the first failure, which gets focus and
                    // a toast: an empty code, then an invalid password as judged by
                    // StringUtils.isValidPassword, then a confirmation mismatch.
                    if (StringUtils.isEmpty(authCode)) {
                        authCodeInput.requestFocus();
                        ToastUtils.showShortToast("验证码不能为空！");
                        return;
                    }

                    if (!StringUtils.isValidPassword(password)) {
                        passwordInput.requestFocus();
                        ToastUtils.showShortToast("密码长度必须是6到18位！");
                        return;
                    }

                    if (!password.equals(confirmPassword)) {
                        confirmPasswordInput.requestFocus();
                        ToastUtils.showShortToast("两次输入的密码不一致！");
                        return;
                    }
                    final String inviteCode = inviteCodeInput.getText().toString();
                    // Registration goes ahead directly when the invite field is blank, or when it
                    // holds exactly six characters that the server has confirmed. Any other invite
                    // text shows the error state and asks whether to continue.
                    if(!StringUtils.isNotBlank(inviteCode) || (inviteCode.length() == 6 && inviteVerified)){
                        submitRegistration(authCode, password, inviteCode);
                    }else {
                        //输错邀请码
                        showInviteCodeError();

                        final CustomDialog dialog = new CustomDialog(RegisterSecondActivity.this);
                        dialog.setSubtitleText("提示");
                        dialog.setTitleText("您输入的邀请码有误\n     要继续注册吗");
                        dialog.applyStyle(DialogButtonStyle.POSITIVE_AND_NEGATIVE);
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Confirming registers with an empty invite code, so the wrong code is
                        // never sent. Cancelling just closes the dialog.
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                submitRegistration(authCode, password, "");
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.send_sms_text_id:
                    // While the request runs, the click listener is removed so the SMS cannot be
                    // requested twice. smsCallback either restores the listener or restarts the
                    // countdown.
                    UserRequest.sendSms(getResources(), phone, 0, smsCallback);
                    sendSmsButton.setText("正在发送验证码……");
                    sendSmsButton.setOnClickListener(null);
                    sendSmsButton.setTextColor(0xffbbbbbb);
                    break;
                case R.id.user_gender_text:
                    // The items are ordered "女" then "男", and genderClickListener relies on those
                    // positions.
                    if (genderPicker == null) {
                        genderPicker = new EffectPickerDialog(RegisterSecondActivity.this);
                        String[] items = {"女", "男"};
                        genderPicker.setItems(items);
                        genderPicker.setOnItemClickListener(genderClickListener);
                    }
                    genderPicker.show();
                    break;
                case R.id.user_birth_text:
                    DatePickerDialog birthdayDialog = new DatePickerDialog(RegisterSecondActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1. For example, picking 5
                            // March 1990 shows "1990-3-5" and stores "1990-3-5 00:00:00".
                            birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            birthdayView.setText(birthday);
                            birthday += " 00:00:00";
                        }
                    }, 1970, 6, 15);
                    birthdayDialog.show();
                    break;
                case R.id.user_height_text:
                    final SelectNumDialog1 heightDialog = new SelectNumDialog1(RegisterSecondActivity.this);
                    heightDialog.setTitle("身高");
                    heightDialog.setContent(200, 50, 165, "厘米");
                    heightDialog.setOnResult(new SelectNumDialog1.OnResult() {
                        @Override
                        public void setTime(int height) {
                            RegisterSecondActivity.this.height = height;
                            heightView.setText(height + " 厘米");
                        }

                        @Override
                        public void close() {

                        }
                    });
                    heightDialog.show();
                    break;
                case R.id.user_waist_text:
                    final SelectNumDialog1 waistDialog = new SelectNumDialog1(RegisterSecondActivity.this);
                    waistDialog.setTitle("腰围");
                    waistDialog.setContent(200, 40, 75, "厘米");
                    waistDialog.setOnResult(new SelectNumDialog1.OnResult() {
                        @Override
                        public void setTime(int value) {
                            RegisterSecondActivity.this.waist = value;
                            waistView.setText(value + " 厘米");
                        }

                        @Override
                        public void close() {

                        }
                    });
                    waistDialog.show();
                    break;
                case R.id.user_weight_text:
                    final SelectNumDialog1 weightDialog = new SelectNumDialog1(RegisterSecondActivity.this);
                    weightDialog.setTitle("体重");
                    weightDialog.setContent(100, 10, 55, "公斤");
                    weightDialog.setOnResult(new SelectNumDialog1.OnResult() {
                        @Override
                        public void setTime(int value) {
                            RegisterSecondActivity.this.weight = value;
                            weightView.setText(value + " 公斤");
                        }

                        @Override
                        public void close() {

                        }
                    });
                    weightDialog.show();
                    break;
                default:
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener genderClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is "女" and position 1 is "男", matching the items array. The chosen text
            // is what submitRegistration later reads back.
            if (position == 0) {
                genderView.setText("女");
            } else if (position == 1) {
                genderView.setText("男");
            }
            genderPicker.dismiss();
        }
    };

    final void submitRegistration(String authCode, String password, String inviteCode) {
        user.setPassword(password);
        user.setMobile(phone);
        user.setName(nameInput.getText().toString());
        // Sex is read back from the displayed text: "男" gives 1, "女" gives 0, and anything else,
        // such as an untouched field, gives -1.
        user.setSex("男".contentEquals(genderView.getText()) ? 1 : "女".contentEquals(genderView.getText()) ? 0 : -1);
        // The pattern's single M and d accept the unpadded month and day built by the date picker.
        // "1990-3-5 00:00:00" becomes local midnight on that date, and dividing by 1000 turns
        // Joda's milliseconds into seconds.
        if (birthday != null)
            user.setBirthdayL(DateTimeFormat.forPattern("yyyy-M-d HH:mm:ss").parseMillis(birthday) / 1000);
        user.setHeight(height);
        user.setWaistline(waist);
        user.setWeight(weight);
        // The submit button is disabled until registerCallback answers, which prevents a second
        // register request.
        UserRequest.register(getResources(), authCode, smsAuthCodeId, user, inviteCode, registerCallback);
        submitButton.setText("正在提交");
        submitButton.setEnabled(false);
    }

    OnResult registerCallback = new OnResult() {
        @Override
        public void onResult(int statusCode, String statusMessage, Map<String, Object> data) {
            // Any non-200 status shows the server message and re-enables submit, so the form can
            // be corrected and sent again.
            if (statusCode != 200) {
                ToastUtils.showShortToast(statusMessage);
                submitButton.setText("提交");
                submitButton.setEnabled(true);

            } else {
                submitButton.setVisibility(View.GONE);
                ToastUtils.showShortToast("注册成功！");
                // Resets the "mask" counters so the new account starts with them at zero.
                clearMaskPreferences();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // The phone and password go to LoginActivity as extras, along with a flag that
                // marks the launch as coming from registration.
                intent.putExtra("from_register_activity", true);
                intent.putExtra("phone", user.getMobile());
                intent.putExtra("password", user.getPassword());
                startActivity(intent);

                //关闭activity1
                RegisterFirstActivity activity1 = (RegisterFirstActivity) SessionManager.getInstance().getAttribute("register_first_activity");
                if (activity1 != null) {
                    activity1.finish();
                }
                finish();
            }
        }
    };
    OnResult smsCallback = new OnResult() {

        @Override
        public void onResult(int statusCode, String statusMessage, Map<String, Object> data) {
            if (statusCode != 200) {
                ToastUtils.showShortToast(statusMessage);
                sendSmsButton.setText("重新发送验证码");
                sendSmsButton.setOnClickListener(clickListener);
                sendSmsButton.setTextColor(0xff159af3);
            } else {
                // A successful resend replaces the code id sent with registration and restarts the
                // 120-second countdown.
                smsAuthCodeId = (Integer) data.get("sms_auth_code_id");
                countdown = 120;
                handler.post(countdownTask);
            }
        }
    };
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The value is decremented before it is shown, so the first tick displays 119. Each
            // tick reposts itself one second later and keeps the button without a listener. When
            // the value reaches 0, after about 119 seconds, no further post is made and the click
            // listener is restored.
            countdown--;
            if (countdown == 0) {
                sendSmsButton.setText("重新发送验证码");
                sendSmsButton.setOnClickListener(clickListener);
                sendSmsButton.setTextColor(0xff159af3);
            } else {
                handler.postDelayed(countdownTask, 1000);
                sendSmsButton.setText("重新发送验证码(" + countdown + ")");
                sendSmsButton.setOnClickListener(null);
                sendSmsButton.setTextColor(0xffbbbbbb);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending ticks so countdownTask does not run and touch views after the activity
        // is destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    /**
     * Writes 0 to each of the five counters in the private "mask" preferences. commit() saves them
     * synchronously before registerCallback moves on.
     */
    public void clearMaskPreferences() {
        SharedPreferences preferences = getSharedPreferences("mask", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("maskNum", 0);
        editor.putInt("tool", 0);
        editor.putInt("doctor", 0);
        editor.putInt("mine", 0);
        editor.putInt("data", 0);
        editor.commit();
    }

}
