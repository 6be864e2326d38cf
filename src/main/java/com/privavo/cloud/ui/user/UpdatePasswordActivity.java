/*
 * Lets a logged-in user change their password. The form requires the old password, a new password
 * accepted by StringUtils.isValidPassword and a matching confirmation before it calls
 * UserRequest.modifyPwd. Both save controls are disabled while the request runs, and saveCallback
 * either re-enables them or stores the new password on the session user through UserDao and closes
 * the screen. A forgot-password link opens FindPasswordActivity with the current user's mobile
 * number.
 */
package com.privavo.cloud.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.UserDao;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;

import java.util.Map;

public class UpdatePasswordActivity extends CloudBaseActivity {

    ImageView backButton;
    TextView titleView, saveText, forgotPasswordLink;
    Button saveButton;
    EditText oldPasswordInput;
    EditText newPasswordInput, confirmPasswordInput;

    SessionManager session = SessionManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        initViews();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_left_button_id);
        titleView = (TextView) findViewById(R.id.title_text_id);
        saveText = (TextView) findViewById(R.id.right_text_id);
        saveButton = (Button) findViewById(R.id.register_submit_button_id);
        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_new_password);
        forgotPasswordLink = (TextView) findViewById(R.id.forgot_password);

        titleView.setText("修改密码");
        saveText.setText("保存");

        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        forgotPasswordLink.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * One listener serves every control. The bottom button and the title-bar "保存" text share the
     * save case, so both start the same request.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_left_button_id:
                    finish();
                    break;
                case R.id.register_submit_button_id:
                case R.id.right_text_id:
                    String oldPass = oldPasswordInput.getText().toString();
                    String newPass = newPasswordInput.getText().toString();
                    String confirmPass = confirmPasswordInput.getText().toString();

                    // The first failing check focuses its field, shows a toast and returns before
                    // any request is sent.
                    if (StringUtils.isEmpty(oldPass)) {
                        oldPasswordInput.requestFocus();
                        Toast.makeText(getApplicationContext(), "原密码不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!StringUtils.isValidPassword(newPass)) {
                        newPasswordInput.requestFocus();
                        Toast.makeText(getApplicationContext(), "密码必须是6到18位！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!confirmPass.equals(newPass)) {
                        confirmPasswordInput.requestFocus();
                        Toast.makeText(getApplicationContext(), "两次输入的密码必须一致！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    UserRequest.modifyPwd(getResources(), oldPass, newPass, saveCallback);

                    // The listeners are removed from both save controls and the background is
                    // swapped, which blocks repeat submits until saveCallback restores them.
                    saveButton.setText("正在保存");
                    saveButton.setBackgroundResource(R.drawable.custom_btn_bg);
                    saveButton.setOnClickListener(null);
                    saveText.setOnClickListener(null);
                    break;
                case R.id.forgot_password:
                    // The current user's mobile number is passed on, so the find-password screen
                    // starts with it filled in.
                    User user = SessionManager.getInstance().getCurrentUser();
                    Intent intent = new Intent(UpdatePasswordActivity.this, FindPasswordActivity.class);
                    intent.putExtra("phone", user.getMobile());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    OnResult saveCallback = new OnResult() {
        @Override
        public void onResult(int statusCode, String statusMessage, Map<String, Object> data) {
            // On failure, the server message is shown and the original text, background and
            // listeners are put back on both save controls.
            if (statusCode != 200) {
                Toast.makeText(UpdatePasswordActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
                saveButton.setText("保存");
                saveButton.setBackgroundResource(R.drawable.custom_btn);
                saveButton.setOnClickListener(clickListener);
                saveText.setOnClickListener(clickListener);

            } else {
                Toast.makeText(UpdatePasswordActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
                // The new password is read again from the input field, which still holds the value
                // that was sent. It is stored on the session user and saved locally through
                // UserDao, so the stored credentials match the server.
                User me = SessionManager.getInstance().getCurrentUser();
                me.setPassword(newPasswordInput.getText().toString());
                UserDao userDao = new UserDao(UpdatePasswordActivity.this);
                userDao.saveUser(me);
                finish();
                finish();
            }
        }
    };
}
