/*
 * Shows the user's tasks in two tabs, group 1 and group 2 of the local TaskDao table, with a
 * header showing avatar, nickname and wealth from the session. On create it requests the task
 * lists from the server. The reply rewrites the local table and then, whether or not the request
 * succeeded, binds the tab listeners, builds the list for currentTab from the table, styles the
 * tabs and fills the header. Tapping a row opens the screen matching the task's jump value.
 * Claiming a task calls the sign request, saves the returned tasks, adds the reward to the session
 * wealth and rebuilds the list from the table.
 */
package com.privavo.cloud.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.tools.NewHealthKnowledgeActivity;
import com.privavo.cloud.ui.tools.glucose.MeasureGlucoseActivity;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class TaskActivity extends CloudBaseActivity {

    SessionManager userManager = SessionManager.getInstance();
    ToastUtils rewardNotifier = ToastUtils.getInstance(this);

    ImageView backButton;

    TextView titleView;
    TextView rightView;
    LayoutInflater inflater;

    private SimpleDraweeView avatarView;

    private TextView nicknameView;
    TextView wealthView;
    private TextView changeView;
    TextView dailyTab;
    TextView newTab;

    /**
     * Static, so the selected tab carries over to later instances of this activity; 1 queries
     * group 1 and 2 queries group 2 in TaskDao.
     */
    public static int currentTab = 1;

    ListView listView;

    TaskDao taskDatabase;
    List<Task> tasks;


    private TaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);
        initView();
        fetchTasks();
    }

    private void initView() {
        inflater = this.getLayoutInflater();

        backButton = (ImageView) this.findViewById(R.id.back_btn);
        titleView = (TextView) this.findViewById(R.id.title_view);
        rightView = (TextView) this.findViewById(R.id.right_view);

        backButton.setOnClickListener(clickListener);

        titleView.setText("我的任务");
        rightView.setVisibility(View.GONE);

        // 头像昵称
        avatarView = (SimpleDraweeView) this.findViewById(R.id.avatar_view);
        nicknameView = (TextView) this.findViewById(R.id.nickname_view);
        wealthView = (TextView) this.findViewById(R.id.wealth_view);

        changeView = (TextView) this.findViewById(R.id.change_view);
        dailyTab = (TextView) this.findViewById(R.id.daily_view);
        newTab = (TextView) this.findViewById(R.id.new_view);
        listView = (ListView) this.findViewById(R.id.list_view);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Rows call onClaim through this listener, which sends every claim to claimTask.
        taskClickListener = new TaskClickListener() {

            @Override
            public void onClaim(Task task) {
                claimTask(task);
            }
        };
        // The footer shows the task description text; as a footer it sits at position tasks.size()
        // in item clicks.
        RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.task_item_footer, null);
        TextView idf = (TextView) item.findViewById(R.id.task_task);
        idf.setText(R.string.task_desp);

        listView.addFooterView(item);

    }

    /**
     * Creates the taskDatabase field used by claimTask, the tab handlers and refreshCallback, so
     * those paths depend on this having run first.
     */
    final void loadTaskList() {
        taskDatabase = new TaskDao(this);
        tasks = taskDatabase.findByGroupId(currentTab);
        taskAdapter = new TaskAdapter(this, tasks, taskClickListener);
        listView.setAdapter(taskAdapter);
        // The item listener is attached only here, after tasks is set, so its lookup into tasks
        // never sees null.
        listView.setOnItemClickListener(itemClickListener);

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Skips the footer row, whose position equals tasks.size().
            if (position < tasks.size()) {
                Task task = tasks.get(position);
                int itemId = task.getItemId();
                String jump = task.getJump();
                String name = task.getName();
                int already = task.getAlready();
                int need = task.getNeed();

                // A task with this exact name is claimed directly, and it still goes through the
                // jump checks below.
                if (name.equals("每日签到")) {
                    claimTask(task);
                }
                // The jump string picks the target screen. An unmatched value, add_mydoctor and
                // create_medicalrecord do nothing on tap.
                if (jump.equals("chat_with_mydoctor")) {
                    // A task counts as done when already equals need. Otherwise the row opens its
                    // screen; for chat this is onTaskChat, whose body is empty.
                    if (already != need) {
                        onTaskChat(task);
                    } else {
                        Toast.makeText(getApplicationContext(), "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                } else if (jump.equals("test_glucose")) {
                    if (already != need) {

                        Intent intent = new Intent(getApplicationContext(), MeasureGlucoseActivity.class);
                        intent.putExtra("itemId", itemId);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                } else if (jump.equals("update_userinfo")) {
                    if (already != need) {
                        Intent intent = new Intent(getApplicationContext(), NewInfoActivity.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(TaskActivity.this, "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                } else if (jump.equals("add_mydoctor")) {
                    // no action for this task
                } else if (jump.equals("test_glucose")) {
                    if (already != need) {

                        Intent intent = new Intent(getApplicationContext(), MeasureGlucoseActivity.class);
                        intent.putExtra("itemId", itemId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(TaskActivity.this, "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                } else if (jump.equals("create_medicalrecord")) {
                    // no action for this task
                } else if (jump.equals("share_wiki")) {

                    if (already != need) {
                        Intent intent = new Intent(getApplicationContext(), NewHealthKnowledgeActivity.class);
                        intent.putExtra("itemId", itemId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(TaskActivity.this, "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                } else if (jump.equals("forward_pincode")) {
                    if (already != need) {

                        Intent intent = new Intent(getApplicationContext(), MyFamilyActivity.class);
                        intent.putExtra("itemId", itemId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                } else if (jump.equals("add_feedback")) {
                    if (already != need) {
                        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                        intent.putExtra("itemId", itemId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "该任务已完成！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private void onTaskChat(Task task) {
    }

    /**
     * A task that is already done only shows a toast. Otherwise the daliySign request runs, and
     * its callback saves tasks, updates wealth and reloads the list. The request is the same call
     * whichever task is passed.
     */
    final void claimTask(final Task task) {
        if (task.getAlready() == task.getNeed()) {
            Toast.makeText(TaskActivity.this, "该任务已完成！", Toast.LENGTH_SHORT).show();
        } else {
            UserRequest.daliySign(getResources(), new OnResult() {

                @SuppressWarnings("unchecked")
                @Override
                public void onResult(int rc, String message, Map<String, Object> data) {
                    // The returned task list is read before rc is checked, so it can be saved on
                    // both the success and the error path.
                    List<Task> newTasks = null;
                    if (data != null) {
                        newTasks = (List<Task>) data.get("tasks");
                    }
                    if (rc == 200) {
                        // The reward toast and wealth update happen only when the server also
                        // returned tasks; a 200 reply without tasks leads only to the list reload.
                        if (newTasks != null) {
                            for (Task t : newTasks) {
                                taskDatabase.save(t);
                            }
                            // The coin toast shows the claimed task's own name and reward text.
                            rewardNotifier.showCoinToast(Gravity.CENTER, task.getName(), task.getReward());
                            // 更新Session中的wealth
                            int newWealth = Integer.parseInt(task.getReward().substring(1));
                            // newWealth above drops the reward text's first character and parses
                            // the rest, so "+5" adds 5 to the stored wealth. A remainder that is
                            // not a decimal integer throws NumberFormatException.
                            int oldWealth = SessionManager.getInstance().getWealth();
                            userManager.put("wealth", oldWealth + newWealth);
                            // 更新UI
                            wealthView.setText(SessionManager.getInstance().getWealth() + "");
                        }
                    } else {
                        Toast.makeText(TaskActivity.this, message + "!", Toast.LENGTH_SHORT).show();
                        if (newTasks != null) {
                            for (Task t : newTasks) {
                                taskDatabase.save(t);
                            }
                        }
                    }
                    // Both paths re-read the current tab from the table and install a new adapter,
                    // so the list shows the counts just saved.
                    tasks = taskDatabase.findByGroupId(currentTab);
                    TaskAdapter taskAdapter = new TaskAdapter(TaskActivity.this, tasks, taskClickListener);
                    listView.setAdapter(taskAdapter);
                }
            });
        }
    }

    private void fetchTasks() {
        // String.valueOf turns a missing token into the text "null", which is what gets sent in
        // that case.
        UserRequest.getMyTask(String.valueOf(userManager.get("bearer_token")), null, fetchCallback);
    }

    OnResult fetchCallback = new OnResult() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int rc, String msg, Map<String, Object> data) {
            // The local table is rewritten only on a 200 reply with data; otherwise the screen is
            // built from whatever the table already holds.
            if (rc == 200 && data != null) {
                // Uses a local TaskDao, because the taskDatabase field is only created later by
                // loadTaskList.
                TaskDao taskDatabase = new TaskDao(TaskActivity.this);
                List<Task> dailyTasks = (List<Task>) data.get("daliyTasks");
                List<Task> newTasks = (List<Task>) data.get("newTasks");
                // The table is cleared only when the daliyTasks list is present. A reply carrying
                // only newTasks saves them on top of the existing rows.
                if (dailyTasks != null) {
                    taskDatabase.deleteAll();
                    for (Task t : dailyTasks) {
                        if (t != null) {
                            taskDatabase.save(t);
                        }
                    }
                }
                if (newTasks != null) {
                    for (Task t : newTasks) {
                        if (t != null) {
                            taskDatabase.save(t);
                        }
                    }
                }
            }
            // These run after every reply, success or not. Binding the tab listeners here keeps
            // tab clicks from reaching showDailyTasks or showNewTasks before loadTaskList has
            // created taskDatabase.
            bindTabListeners();
            loadTaskList();
            selectTab(currentTab);
            refreshHeader();
        }
    };

    /**
     * Merges returned tasks into the table without clearing it and refreshes only the wealth text;
     * it needs taskDatabase to exist already.
     */
    OnResult refreshCallback = new OnResult() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int rc, String msg, Map<String, Object> data) {
            if (rc == 200) {
                if (data != null) {
                    Log.i("TaskActivity", "有数据更新");
                    List<Task> dailyTasks = (List<Task>) data.get("daliyTasks");
                    List<Task> newTasks = (List<Task>) data.get("newTasks");
                    if (dailyTasks != null) {
                        for (Task t : dailyTasks) {
                            if (t != null) {
                                taskDatabase.save(t);
                            }
                        }
                    }
                    if (newTasks != null) {
                        for (Task t : newTasks) {
                            if (t != null) {
                                taskDatabase.save(t);
                            }
                        }
                    }
                }
                // The wealth text is refreshed from the session on any 200 reply, even one without
                // data.
                wealthView.setText(SessionManager.getInstance().getWealth() + "");
            } else {
                System.out.println("更新数据失败");
            }
        }
    };

    final void bindTabListeners() {
        changeView.setOnClickListener(clickListener);
        dailyTab.setOnClickListener(clickListener);
        newTab.setOnClickListener(clickListener);
        // The daily tab starts unclickable because group 1 is the default; selectTab then sets
        // clickability from currentTab.
        dailyTab.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The selected tab is filled, white-texted and unclickable, and the other is outlined and
     * clickable. Values other than 1 or 2 leave the styling unchanged.
     */
    private void selectTab(int groupId) {
        if (groupId == 1) {
            dailyTab.setBackgroundResource(R.drawable.white_left_round_corner_selected);
            dailyTab.setTextColor(Color.WHITE);
            dailyTab.setClickable(false);
            newTab.setBackgroundResource(R.drawable.blue_right_round_corner_unselected);
            newTab.setTextColor(0xFF159AF3);
            newTab.setClickable(true);
        } else if (groupId == 2) {
            newTab.setBackgroundResource(R.drawable.blue_right_round_corner_selected);
            newTab.setTextColor(Color.WHITE);
            newTab.setClickable(false);
            dailyTab.setBackgroundResource(R.drawable.white_left_round_corner_unselected);
            dailyTab.setTextColor(0xFF159AF3);
            dailyTab.setClickable(true);
        }
    }

    /**
     * The avatar URL is the app domain followed by the session user's avatar path; the nickname
     * comes from the session's nickname key and the wealth from getWealth.
     */
    final void refreshHeader() {
        String avatar = SessionManager.getInstance().getUser().getAvatar();
        String imageUrl = CloudApplication.urlDomain + avatar;
        ImageLoader2.displayRounded(avatarView, imageUrl, R.drawable.default_user_icon, 10.0F);
        nicknameView.setText((String) userManager.get("nickname"));
        wealthView.setText(SessionManager.getInstance().getWealth() + "");
    }

    /**
     * Switches to group 1 and rebuilds the adapter from the table; the click handler applies the
     * tab styling before calling this.
     */
    final void showDailyTasks() {
        currentTab = 1;
        tasks = taskDatabase.findByGroupId(currentTab);
        TaskAdapter adapter = new TaskAdapter(TaskActivity.this, tasks, taskClickListener);
        listView.setAdapter(adapter);
    }

    final void showNewTasks() {
        currentTab = 2;
        tasks = taskDatabase.findByGroupId(currentTab);
        TaskAdapter adapter = new TaskAdapter(TaskActivity.this, tasks, taskClickListener);
        listView.setAdapter(adapter);
    }

    TaskClickListener taskClickListener;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    TaskActivity.this.finish();
                    break;
                case R.id.change_view:
                    Intent intent = new Intent(TaskActivity.this, ChangeActivity.class);
                    startActivity(intent);
                    break;
                // This styling matches selectTab(1); showDailyTasks then swaps the list.
                case R.id.daily_view:
                    dailyTab.setBackgroundResource(R.drawable.white_left_round_corner_selected);
                    dailyTab.setTextColor(Color.WHITE);
                    dailyTab.setClickable(false);
                    newTab.setBackgroundResource(R.drawable.blue_right_round_corner_unselected);
                    newTab.setTextColor(0xFF159AF3);
                    newTab.setClickable(true);
                    showDailyTasks();
                    break;
                // This styling matches selectTab(2); showNewTasks then swaps the list.
                case R.id.new_view:
                    newTab.setBackgroundResource(R.drawable.blue_right_round_corner_selected);
                    newTab.setTextColor(Color.WHITE);
                    newTab.setClickable(false);
                    dailyTab.setBackgroundResource(R.drawable.white_left_round_corner_unselected);
                    dailyTab.setTextColor(0xFF159AF3);
                    dailyTab.setClickable(true);
                    showNewTasks();
                    break;
                default:
                    break;
            }
        }
    };

}
