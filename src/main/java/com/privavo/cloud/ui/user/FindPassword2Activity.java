/*
 * Second step of password recovery. It reads the mobile number and the SMS auth code id that the
 * previous screen put in the intent, and collects the SMS code and a new password entered twice.
 * It checks these locally and then sends all four values through UserRequest.findMyPwd. While the
 * request is pending, the submit button loses its listener and turns grey. resultCallback then
 * either restores the button after a non-200 code or closes the screen after a 200.
 */
package com.privavo.cloud.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.util.StringUtils;

import java.util.Map;

public class FindPassword2Activity extends CloudBaseActivity {
    ImageView backButton;
    TextView titleView;
    TextView rightText;
    EditText codeEdit;
    EditText passwordEdit;
    EditText confirmEdit;
    Button submitButton;

    /**
     * Both values come from the launching intent and are passed back unchanged with the reset
     * request.
     */
    String mobile;
    int smsAuthCodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword2);
        mobile = getIntent().getStringExtra("mobile");
        // When the extra is absent this falls back to 0, the same value FindPasswordActivity sends
        // when the SMS response has no id.
        smsAuthCodeId = getIntent().getIntExtra("sms_auth_code_id", 0);
        initViews();
    }

    /**
     * Must run after setContentView, since every findViewById here resolves against that layout.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.right_text);
        submitButton = (Button) findViewById(R.id.register_btn);
        codeEdit = (EditText) findViewById(R.id.code_edt);
        passwordEdit = (EditText) findViewById(R.id.password);
        confirmEdit = (EditText) findViewById(R.id.password_confirm);

        titleView.setText("找回密码");
        // The text is emptied but the view keeps its click listener; a click on it lands in the
        // default case and does nothing.
        rightText.setText("");

        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        codeEdit.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_btn:
                    String code = codeEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    String confirm = confirmEdit.getText().toString();
                    // Checks run in the order code, password rule, then match. The first failure
                    // focuses its field, shows a toast and breaks out of the switch before any
                    // request is made. For example, code "1234" with password "abc" stops at the
                    // second check, whose toast asks for 6 to 18 characters.
                    if (StringUtils.isEmpty(code)) {
                        codeEdit.requestFocus();
                        Toast.makeText(FindPassword2Activity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!StringUtils.isValidPassword(password)) {
                        passwordEdit.requestFocus();
                        Toast.makeText(FindPassword2Activity.this, "密码长度必须是6到18位！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!password.equals(confirm)) {
                        confirmEdit.requestFocus();
                        Toast.makeText(FindPassword2Activity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    UserRequest.findMyPwd(FindPassword2Activity.this.getResources(), smsAuthCodeId, code, mobile, password, resultCallback);
                    submitButton.setBackgroundResource(R.drawable.helpdesk_transfer_btn_disabled);
                    submitButton.setText("正在提交");
                    // Removing the listener means extra taps cannot send another request;
                    // resultCallback puts clickListener back on failure.
                    submitButton.setOnClickListener(null);
                    break;
                case R.id.back_btn:
                    FindPassword2Activity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A toast always appears, showing the server message or a generic fallback when it is null. A
     * non-200 code restores the button text, background and listener, while 200 closes this
     * screen.
     */
    OnResult resultCallback = new OnResult() {
        @Override
        public void onResult(int code, String message, Map<String, Object> object) {
            if(message != null) {
                Toast.makeText(FindPassword2Activity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FindPassword2Activity.this, "操作失败，未知错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
            if(code != 200) {
                submitButton.setText("提交");
                submitButton.setBackgroundResource(R.drawable.top_other_item_add_btn);
                submitButton.setOnClickListener(clickListener);
            } else {
                FindPassword2Activity.this.finish();
            }
        }
    };
}
