/*
 * Shows the signed-in user's list of bound family members, their pin code and an invite action,
 * and lets the user delete a binding. onCreate finishes at once when the session has no user;
 * otherwise initViews wires the views and calls MineRequest.loadFamilys. loadCallback then fills
 * wxUsers, which the adapter reads, and switches between the list and the empty layout. A delete
 * goes through a confirmation dialog to MineRequest.deleteWXUser, and deleteCallback reloads the
 * list through the same loadCallback. Tasks returned with the list are saved and may add to the
 * session's wealth.
 */
package com.privavo.cloud.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.User;
import com.privavo.cloud.models.WXUser;
import com.privavo.cloud.net.MineRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ShareHelper;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFamilyActivity extends CloudBaseActivity {

    User user;
    int maxItems = 10;

    ImageView backButton;
    TextView titleView;
    TextView rightButton;
    ListView familyList;
    TextView pinCodeView;
    TextView inviteButton;
    RelativeLayout emptyLayout;

    List<WXUser> wxUsers;
    LayoutInflater inflater;

    /**
     * Caches one delete listener per row position, so a recycled row view gets the listener for
     * the position it now shows rather than the one it was built for.
     */
    Map<Integer, View.OnClickListener> deleteListeners;

    SessionManager session = SessionManager.getInstance();

    /**
     * Shared by the back button, the invite button and the empty layout; ids with no case here
     * fall through the switch and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.top_bar_back_button:
                    finish();
                    break;
                case R.id.invite_button:
                    ShareHelper.reset();
                    ShareHelper.shareToWx = true;
                    ShareHelper.shareToTimeline = true;
                    ShareHelper.shareToSms = true;
                    // Fills the shared text template: $code comes from the displayed pin code, and
                    // $username uses the nickname, or "tg_" plus the user id when the nickname is
                    // null or empty.
                    String message = getResources().getString(R.string.shared_pin_code_text)
                            .replace("$code", pinCodeView.getText().toString())
                            .replace("$username",
                                    user.getNickname() == null ||
                                            user.getNickname().length() == 0 ?
                                            "tg_" + user.getUser_id() : user.getNickname());
                    ShareHelper.share(MyFamilyActivity.this, "转发绑定码", message, 2, 3);
                    break;
            }
        }
    };

    /**
     * Reads wxUsers directly, so it shows nothing until loadCallback has set the list, and a
     * reload only shows after notifyDataSetChanged.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return wxUsers == null ? 0 : wxUsers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the WXUser; row data is always read from
            // wxUsers by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are reused through a FamilyHolder kept in the view tag, so findViewById
            // runs only when a row is first inflated.
            FamilyHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.family_item, null);
                holder = new FamilyHolder();
                holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
                holder.deleteView = (TextView) convertView.findViewById(R.id.delete_view);
                convertView.setTag(holder);
            } else {
                holder = (FamilyHolder) convertView.getTag();
            }

            // 头像
            if (!StringUtils.isEmpty(wxUsers.get(position).getWx_useravatar())) {
                ImageLoader2.display(holder.avatarView, wxUsers.get(position).getWx_useravatar());
            } else {
                holder.avatarView.setImageResource(R.drawable.mine_user);
            }

            holder.nameView.setText(wxUsers.get(position).getWx_name());

            // 时间
            holder.timeView.setText("绑定时间:" + StringUtils.formatDateMinute(new Date(wxUsers.get(position).getWx_bind_time() * 1000L)));

            // The listener only captures the position; delete reads wxUsers again when the dialog
            // is confirmed, so a reloaded list is used rather than the list from when the row was
            // drawn.
            if (deleteListeners.get(position) != null) {
                holder.deleteView.setOnClickListener(deleteListeners.get(position));
            } else {
                View.OnClickListener deleteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delete(position);
                    }
                };

                deleteListeners.put(position, deleteListener);
                holder.deleteView.setOnClickListener(deleteListener);
            }
            return convertView;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family);
        // When there is no user, initViews never runs, so no views are wired and no load is
        // started before finishing.
        user = SessionManager.getInstance().getUser();
        if (user == null) {
            MyFamilyActivity.this.finish();
        } else {
            initViews();
        }
    }

    public void initViews() {
        inflater = getLayoutInflater();
        backButton = (ImageView) this.findViewById(R.id.top_bar_back_button);
        titleView = (TextView) this.findViewById(R.id.top_bar_title);
        rightButton = (TextView) this.findViewById(R.id.top_bar_right_button);
        familyList = (ListView) this.findViewById(R.id.family_list);
        pinCodeView = (TextView) this.findViewById(R.id.pin_code_view);
        inviteButton = (TextView) this.findViewById(R.id.invite_button);
        emptyLayout = (RelativeLayout) this.findViewById(R.id.empty_layout);

        backButton.setOnClickListener(clickListener);
        titleView.setText("我的亲属");
        rightButton.setVisibility(View.GONE);

        // 绑定码
        pinCodeView.setText(user.getPin_code());
        inviteButton.setOnClickListener(clickListener);

        familyList.setAdapter(adapter);
        familyList.setOnItemClickListener(itemClickListener);
        emptyLayout.setOnClickListener(clickListener);

        // Created before the load starts, because getView reads this map as soon as the adapter
        // has rows.
        deleteListeners = new HashMap<>();
        MineRequest.loadFamilys(getResources(), loadCallback);
    }

    /**
     * Only asks for confirmation here; the binding id is looked up from wxUsers when the positive
     * button is pressed, not when the dialog opens.
     */
    public void delete(final int position) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this).setTitle("删除提示")
                .setMessage("您确定要删除此人吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The list may have shrunk through a reload while the dialog was open, so
                        // an out-of-range position sends no request.
                        if (position < wxUsers.size()) MineRequest.deleteWXUser(MyFamilyActivity.this.getResources(),
                                wxUsers.get(position).getWx_bind_id(), deleteCallback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        deleteDialog.create().show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    OnResult loadCallback = new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> content) {
            // Any code other than 200 only shows the server message and leaves the current list
            // and visibility unchanged.
            if (code != 200) {
                Toast.makeText(MyFamilyActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                if (content != null && content.get("users") != null) {
                    // The list and the empty layout are toggled together so that exactly one of
                    // them is visible after each load.
                    wxUsers = (List<WXUser>) content.get("users");
                    if (wxUsers != null && wxUsers.size() > 0) {
                        familyList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        familyList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Every task is saved, but only the name and reward of the last one in the
                    // list are kept for the toast and the wealth update.
                    List<Task> tasks = (List<Task>) content.get("tasks");
                    TaskDao taskDao = new TaskDao(MyFamilyActivity.this);
                    String taskName = null;
                    String reward = null;
                    if (tasks != null) {
                        for (Task t : tasks) {
                            taskDao.save(t);
                            taskName = t.getName();
                            reward = t.getReward();
                        }
                        ToastUtils toast = ToastUtils.getInstance(MyFamilyActivity.this);
                        // An empty task list, or a last task without a name or reward, skips the
                        // toast and leaves wealth unchanged.
                        if (taskName == null || reward == null) return;
                        toast.showCoinToast(Gravity.CENTER, taskName, reward);
                        int wealth = SessionManager.getInstance().getWealth();
                        // The first character of the reward is dropped before parsing, so a reward
                        // of "+5" adds 5 to the stored wealth.
                        int add = Integer.parseInt(reward.substring(1));
                        session.setValue("wealth", add + wealth);
                    }
                } else {
                    familyList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    OnResult deleteCallback = new OnResult() {
        @Override
        public void onResult(int code, String msg, Map<String, Object> content) {
            if (code != 200) {
                Toast.makeText(MyFamilyActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyFamilyActivity.this, "删除成功，正在亲属刷新列表", Toast.LENGTH_SHORT).show();
                // Reloading goes through loadCallback, so any tasks in this response are saved and
                // rewarded again in the same way as on the first load.
                MineRequest.loadFamilys(MyFamilyActivity.this.getResources(), loadCallback);
            }
        }
    };
}
