/*
 * First step of password recovery. It takes a phone number, either typed in or pre-filled and
 * locked from a "phone" extra, and checks it with StringUtils.isPhoneNumber. It then asks
 * UserRequest.sendSms to send a code. On a 200 result it opens FindPassword2Activity with the same
 * number and the sms_auth_code_id from the response, then closes itself. On failure it shows the
 * error in hintView and re-enables the button. The phone field is written by the click handler and
 * read later by the callback, so the number passed on is the one that was submitted.
 */
package com.privavo.cloud.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import java.util.Map;

public class FindPasswordActivity extends CloudBaseActivity {
    ImageView backButton;
    TextView titleView;
    TextView rightText;
    EditText phoneEdit;
    Button submitButton;
    TextView hintView;

    String phone;
    SessionManager sessionManager = SessionManager.getInstance();

    /**
     * Default hint text. It is shown at start and shown again after every edit, replacing any
     * error text.
     */
    String hintText = "如果您的手机号已更换，请拨打客服电话400-000-0000找回您的密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        initViews();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.right_text);
        submitButton = (Button) findViewById(R.id.register_btn);
        phoneEdit = (EditText) findViewById(R.id.phone_edt);
        hintView = (TextView) findViewById(R.id.hint_view);

        titleView.setText("找回密码");
        rightText.setVisibility(View.GONE);

        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        hintView.setText(hintText);

        // When a number is supplied, the field is filled and disabled, so the user cannot submit a
        // different one.
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getStringExtra("phone");
            phoneEdit.setText(phone);
            phoneEdit.setEnabled(false);
        }

        // Only afterTextChanged acts. Any edit resets hintView to the default text, which clears a
        // previous format or server error.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hintView.setText(hintText);
            }
        });
    }

    @Override
    public void onResume() {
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
                    // Stored in the field rather than a local, because resultCallback forwards
                    // this exact value to the next screen.
                    phone = phoneEdit.getText().toString();
                    if (!StringUtils.isPhoneNumber(phone)) {
                        Toast.makeText(FindPasswordActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
                        hintView.setText("手机号格式不正确！");
                        // Breaking here skips the request, so the button stays enabled for another
                        // try.
                        break;
                    }
                    UserRequest.sendSms(FindPasswordActivity.this.getResources(), phone, 1, resultCallback);
                    submitButton.setText("正在找回密码……");
                    submitButton.setBackgroundResource(R.drawable.helpdesk_transfer_btn_disabled);
                    // The listener is removed while the SMS request is pending; only the failure
                    // branch of resultCallback restores it.
                    submitButton.setOnClickListener(null);
                    break;
                case R.id.back_btn:
                    FindPasswordActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    OnResult resultCallback = new OnResult() {
        @Override
        public void onResult(int code, String message, Map<String, Object> object) {
            // On failure the message goes both to hintView (with a fallback text for null) and to
            // a toast. The button text is set to a different label than the one it had before
            // submission.
            if (code != 200) {
                if (message != null) {
                    hintView.setText(message);
                } else {
                    hintView.setText("未知错误");
                }
                submitButton.setText("确定");
                submitButton.setBackgroundResource(R.drawable.top_other_item_add_btn);
                submitButton.setOnClickListener(clickListener);
                ToastUtils.showShortToast(message);
            } else {
                Intent intent = new Intent(getApplicationContext(), FindPassword2Activity.class);
                intent.putExtra("mobile", phone);
                // On success the response map must be non-null. The id, when present, must be an
                // Integer because of the cast. A missing key sends 0.
                intent.putExtra("sms_auth_code_id", object.containsKey("sms_auth_code_id") ? ((Integer) object.get("sms_auth_code_id")).intValue() : 0);
                startActivity(intent);
                // Finishing removes this step from the back stack, so Back from the second step
                // does not return here.
                finish();
            }
        }
    };
}
