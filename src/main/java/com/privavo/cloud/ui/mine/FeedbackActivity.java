/*
 * Collects feedback text, checks that it is 5 to 150 characters and not only whitespace, then
 * sends it with UtilRequest.feedback. The submit button is disabled while the request runs. The
 * callback re-enables it on failure, and on success hides it and closes the activity. For either
 * code, the callback saves any returned tasks through TaskDao, adds each task's reward to the
 * session "wealth" value and shows a coin toast for the last task.
 */
package com.privavo.cloud.ui.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UtilRequest;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 功能：意见反馈
 */
public class FeedbackActivity extends CloudBaseActivity {
    ImageView back;
    TextView title, right;
    Button submit;
    EditText input;
    /**
     * Holds the text of the most recent submit attempt.
     */
    String text;

    SessionManager session = SessionManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    public void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.content);
        right = (TextView) findViewById(R.id.right);
        input = (EditText) findViewById(R.id.feedback_text);
        input.addTextChangedListener(textWatcher);
        submit = (Button) findViewById(R.id.submit);

        title.setText("意见反馈");
        right.setVisibility(View.GONE);

        back.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Fires only when the length is exactly 150, so a paste that jumps past 150 shows no
            // toast.
            if (editable.length() == 150) {
                Toast.makeText(FeedbackActivity.this, "您已输入150字！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // 返回
                    finish();
                    break;
                case R.id.submit:
                    // 提交
                    text = input.getText().toString();

                    // length() counts UTF-16 chars, and this check also keeps empty input away
                    // from the whitespace loop below.
                    if (text.length() < 5 || text.length() > 150) {
                        showAlert("提交错误", "反馈内容必须在 5 到150 个字之间！");
                        return;
                    } else {
                        // space stays true only if every char is a space, tab, CR or LF. For "
                        // ab" the loop sets it false at index 2 and breaks.
                        boolean space = false;
                        for (int i = 0; i < text.length(); i++) {
                            if ((text.charAt(i) == ' ') || (text.charAt(i) == '\t') || (text.charAt(i) == '\r') || (text.charAt(i) == '\n')) {
                                space = true;
                            } else {
                                space = false;
                                break;
                            }
                        }

                        if (space) {
                            Toast.makeText(getApplicationContext(), "请输入文字！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    submit.setText("正在提交");
                    // Disabling the button blocks repeat submissions until the callback restores
                    // or hides it.
                    submit.setEnabled(false);
                    UtilRequest.feedback(text, resultListener);
                    break;

            }
        }
    };

    OnResult resultListener = new OnResult() {
        @Override
        public void onResult(int code, String message, Map<String, Object> data) {
            if (code != 200) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                submit.setText("提交");
                submit.setEnabled(true);
            } else {
                submit.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "反馈信息提交成功，感谢您对我们的支持！", Toast.LENGTH_SHORT).show();
            }
            // Tasks are handled whatever the result code, before the success path closes the
            // activity.
            if (data!=null){
                List<Task> tasks=(List<Task>)data.get("tasks");

                if (tasks!=null){
                    TaskDao taskDao=new TaskDao(FeedbackActivity.this);
                    String reward="";
                    String finishName="";
                    for (Task task:tasks){
                        taskDao.save(task);
                        // These are overwritten on each pass, so the toast shows only the last
                        // task's name and reward.
                        finishName=task.getName();
                        reward=task.getReward();

                        int dongfangdou=SessionManager.getInstance().getWealth();
                        // Drops the reward's first character and parses the rest, so "+20" on a
                        // wealth of 100 stores 120. A remainder that is not an integer throws
                        // NumberFormatException.
                        int addReward= Integer.parseInt(task.getReward().substring(1));
                        session.put("wealth", dongfangdou + addReward);
                    }
                    // The toast is skipped when there are no tasks, because both strings stay
                    // empty.
                    if (finishName.length()>0&&reward.length()>0){
                        ToastUtils.getInstance(FeedbackActivity.this).showCoinToast(Gravity.CENTER, finishName, reward);
                    }

                }
            }

            // Closing comes last so task saving and the coin toast happen first.
            if (code == 200) finish();
        }
    };

    /*
     * 弹出提示框
     */
    public void showAlert(String _title, String info) {
        // A single confirm button only dismisses the dialog and leaves the typed text in place.
        Dialog d = new AlertDialog.Builder(this).setTitle(_title).setMessage(info).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                    }
                }).create();
        d.show();
    }
}
