/*
 * Hosts the app's four-page tab screen and starts the signed-in user's background work. onCreate
 * builds the pager, tabs and unread badge first, then initData starts chat login with growing
 * retry delays, replaces locally stored tasks with the server's, refreshes glucose data and, after
 * a second, offers to upload or discard glucose records kept on the phone. The single handler runs
 * all delayed work (login retries, the bind prompt, spaced uploads) on the thread that created the
 * activity. The static refresh flags are set by the chat unread listener and by a fresh login, and
 * are cleared when their page is next selected. onResume also acts on one-shot navigation requests
 * left in the session store.
 */
package com.privavo.cloud.ui;

import com.valvidor.tangguoyun.R;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.im.ChatManager;
import com.im.ResultCallback;
import com.im.UnreadCountListener;
import com.im.activity.ChatActivity;
import com.im.activity.ChatHistoryFragment;
import com.umeng.analytics.MobclickAgent;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.privavo.cloud.db.GlucoseRecordManager;
import com.privavo.cloud.db.TaskDao;
import com.privavo.cloud.db.UserDao;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.storage.WebZipCache;
import com.privavo.cloud.ui.doctor.DoctorManager;
import com.privavo.cloud.ui.tools.HealthKnowledgeDetailActivity;
import com.privavo.cloud.ui.tools.glucose.GlucoseSectionCache;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.ParentViewPager;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class MainActivity extends CloudBaseActivity {

    private RelativeLayout chatTab;
    private View bottomBar;
    private TeamFragment teamFragment;
    private ChatHistoryFragment chatFragment;
    private MineFragment mineFragment;

    ParentViewPager viewPager;
    ToolFragment toolFragment;
    /**
     * Order is page order and must match tabIcons, tabLabels, selectedIcons and normalIcons: 0
     * tool, 1 team, 2 chat, 3 mine. onPageSelected reloads by index 1 and 2.
     */
    List<BaseFragment> fragments;
    List<ImageView> tabIcons;
    List<TextView> tabLabels;
    ImageView unreadBadge;

    // 刷新标志
    public static boolean needRefreshChat = false;
    /**
     * Each flag is consumed in onPageSelected. Selecting page 2 reloads it only if needRefreshChat
     * is true, and selecting page 1 does the same for needRefreshTeam. The flag is then reset, so
     * a page reloads once per request.
     */
    public static boolean needRefreshTeam = false;

    /**
     * Must stay declared above pagerAdapter, because field initializers run in order and the
     * adapter's constructor receives this manager.
     */
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    private SessionManager sessionPrefs;
    User currentUser;
    UserDao userDao;

    /**
     * Indexed by page position, as are normalIcons; a new tab needs an entry in both arrays at the
     * same index.
     */
    int[] selectedIcons = new int[]{R.drawable.main_tab_tool_selected, R.drawable.main_tab_team_selected, R.drawable.main_tab_chat_selected, R.drawable.main_tab_mine_selected};
    int[] normalIcons = new int[]{R.drawable.main_tab_tool_normal, R.drawable.main_tab_team_normal, R.drawable.main_tab_chat_normal, R.drawable.main_tab_mine_normal};

    /**
     * 上传本地血糖数据的结果回调
     */
    OnResult saveResultCallback = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            // Only logs the outcome. Deleting the record after a save is done by the per-record
            // callback in uploadGlucoseRunnable.
            LogUtil.debug("保存本地数据", "Code:" + code + " msg:" + msg);
        }
    };

    /**
     * Posts one upload per stored record, each 100 ms after the previous one. With three records
     * the uploads start at 0, 100 and 200 ms, so the requests are spread out instead of sent in a
     * burst. An empty or null list posts nothing.
     */
    Runnable uploadGlucoseRunnable = new Runnable() {

        @Override
        public void run() {
            List<GlucoseRecord> list = GlucoseRecordManager.loadLocalRecords();
            if (null != list && list.size() > 0) {
                long delay = 0;
                for (final GlucoseRecord record : list) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The stored measure time is multiplied by 1000 for Joda's millisecond
                            // DateTime constructor, so it is treated as seconds. The server gets
                            // it both as a formatted date string and as the raw value.
                            GlucoseRequest.saveGlucoseValue(record.getValue(), record.getMeasureType(), record.getRemark(),
                                    record.getDeviceType(), record.getMeasureTimePoint(), new DateTime(record.getMeasureTime() * 1000).toString(),
                                    record.getMeasureTime(), new OnResult() {

                                        @Override
                                        public void onResult(int code, String msg, Map<String, Object> data) {
                                            saveResultCallback.onResult(code, msg, data);
                                            // Only a record that the server saved leaves the phone.
                                            if (code == 200)
                                                GlucoseRecordManager.deleteById(record.getId());
                                        }
                                    });
                        }
                    }, delay);
                    delay += 100;
                }
            }
        }
    };

    /**
     * Created during construction, so it uses the main thread's looper and every posted runnable
     * can touch views.
     */
    Handler handler = new Handler();

    /**
     * Counts login attempts in the current chain. A success and onNewIntent's fresh login reset it
     * to zero; retryLogin bases its delay on it.
     */
    int loginRetryCount;
    private int loginDelaySeconds;
    int maxLoginRetries = 5;
    ResultCallback loginListener = new ResultCallback() {
        @Override
        public void onResult(int resultCode, String message) {

            // Cleared on every result, success or failure, before the branch runs.
            ChatManager.ready = false;
            // A resultCode of 1 means success. Any other value counts as a failure and feeds the
            // retry chain.
            if (resultCode == 1) {
                LogUtil.debug("chatManager", "登录成功");
                loginRetryCount = 0;
                // Once the listener is installed, unread changes keep the badge in step and mark
                // the chat page for reload. onDestroy removes it again.
                ChatManager.getInstance().setUnreadListener(new UnreadCountListener() {

                    @Override
                    public void onUnreadCountChanged(int unreadCount) {
                        if (unreadCount == 0) {
                            unreadBadge.setVisibility(View.GONE);
                        } else {
                            unreadBadge.setVisibility(View.VISIBLE);
                        }
                        needRefreshChat = true;
                    }
                });
                updateUnreadBadge();

            } else {

                LogUtil.debug("chatManager", "登录失败" + message);
                // Five attempts in all. The first comes from initData with the count at 1. Each
                // failure retries while the count is below 5, so after the fifth failure the chain
                // gives up. The delays before each attempt are 0.2, 2.2, 4.2, 6.2 and 8.2 seconds.
                if (loginRetryCount < maxLoginRetries) {
                    retryLogin();
                } else {
                    // After the last failure it marks a conflict on the application and broadcasts
                    // the failure action for whatever listens for it.
                    CloudApplication.getInstance().setConflict(true);
                    Intent intent = new Intent();
                    intent.setAction("ACTION_EMCHAT_LOGIN_FAIL");
                    sendBroadcast(intent);
                }
            }
        }
    };
    /**
     * Mirrors the server's task lists into the local task table. When "daliyTasks" is present, the
     * table is emptied and refilled with those tasks. "newTasks" are then saved on top, after the
     * delete, so they survive it. If only newTasks comes back, the existing rows are kept. Null
     * entries are skipped, and a null data map changes nothing.
     */
    OnResult taskResultCallback = new OnResult() {

        @Override
        public void onResult(int code, String msg, Map<String, Object> data) {
            TaskDao dao = new TaskDao(MainActivity.this);

            if (null != data) {
                @SuppressWarnings("unchecked")
                List<Task> dailyList = (List<Task>) data.get("daliyTasks");
                @SuppressWarnings("unchecked")
                List<Task> newList = (List<Task>) data.get("newTasks");

                if (null != dailyList) {
                    // 先清空
                    dao.deleteAll();
                    for (Task t : dailyList) {
                        if (null != t) {
                            dao.save(t);
                        }
                    }
                }

                if (null != newList) {
                    for (Task t : newList) {
                        if (null != t) {
                            dao.save(t);
                        }
                    }
                }
            }
        }
    };

    /**
     * The order matters: initViews assigns unreadBadge and the fragments before initData can start
     * a login whose listener changes the badge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.debug(CloudApplication.getInstance().tag, "main activity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionPrefs = SessionManager.getInstance();

        this.parseIntentData(this.getIntent());
        initViews();

        userDao = new UserDao(getApplicationContext());

        this.initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.parseIntentData(intent);
        // Only a launch flagged as coming from login reloads the data. Other new intents are just
        // parsed.
        Boolean isFromLogin = intent.getBooleanExtra("is_from_login", false);
        if (isFromLogin) {
            // 重新加载统计信息
            if (this.toolFragment != null) {
                this.toolFragment.loadStatistics();
            }

            // 标记聊天和团队界面需要刷新
            needRefreshTeam = true;
            needRefreshChat = true;
            // Index 1 is the team page, which is reloaded at once here as well as being flagged.
            this.fragments.get(1).reload();

            // 重新初始化聊天登录和数据
            this.loginRetryCount = 0;
            this.initData();
        }
    }

    /**
     * Reads only the "data" query parameter of a launch URI, and only to log it. Nothing is stored
     * or acted on.
     */
    private void parseIntentData(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String data = uri.getQueryParameter("data");
            LogUtil.debug(CloudApplication.getInstance().tag, "uri query param data:" + data);
        }
    }

    /**
     * Chat login, task sync and the glucose refreshes run only with a logged-in session; login is
     * skipped if chat is already connected. The web cache update, bind prompt and doctor loading
     * run either way.
     */
    private void initData() {
        if (SessionManager.getInstance().isLoggedIn()) {
            if (!EMChatManager.getInstance().isConnected()) {
                this.retryLogin();
            }
            // 同步任务
            UserRequest
                    .getMyTask(String.valueOf(this.sessionPrefs.get("bearer_token")), null, taskResultCallback);

            // 刷新血糖分析数据
            GlucoseSectionCache.getInstance().loadSections();
            // 刷新血糖目标值
            GlucoseRequest.getMyTarget(null);
        }
        startBackgroundSync();
        scheduleBindPrompt();
        // 加载医生数据
        DoctorManager.getInstance().loadMyDoctors();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so wiki reloads happen only while the
        // activity is visible. The two calls must stay paired, or unregisterReceiver throws.
        registerReceiver(newWikiReceiver, new IntentFilter("action_new_wiki"));
        LogUtil.debug(CloudApplication.getInstance().tag, "main activity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(newWikiReceiver);
    }

    /**
     * One second after start, and only when a user is present and local glucose records exist,
     * asks whether to bind them to the account. The button labelled 取消 deletes the records. The
     * one labelled 确定 posts uploadGlucoseRunnable one second later.
     */
    private void scheduleBindPrompt() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (SessionManager.getInstance().getUser() != null && GlucoseRecordManager.hasLocalRecords()) {
                    // 绑定
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("发现已有测量过的数据，是否绑定到您的账号上？");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 删除本地数据
                            GlucoseRecordManager.deleteLocalRecords();
                        }
                    });
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 上传本地数据
                            dialog.dismiss();
                            handler.postDelayed(uploadGlucoseRunnable, 1000);
                        }
                    });
                    builder.create().show();
                }
            }
        }, 1000);
    }

    /**
     * Schedules the next login attempt. It does nothing if the activity is finishing, which ends
     * the chain. The delay comes from the count before it is incremented: a count of 2 gives 2 × 2
     * = 4 s, plus 200 ms, for the third attempt.
     */
    final void retryLogin() {
        if (this.isFinishing()) {
            return;
        }
        this.loginDelaySeconds = 2 * loginRetryCount;
        loginRetryCount++;
        LogUtil.debug("chatManager", "login number:" + loginRetryCount);
        LogUtil.debug("chatManager", " delaySeconds:" + loginDelaySeconds);
        handler.postDelayed(loginRetryRunnable, loginDelaySeconds * 1000 + 200);
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        // 初始化Tab内容
        viewPager = (ParentViewPager) findViewById(R.id.tab_pager);
        // A limit of 4 is enough to keep all three other pages alive, so switching tabs does not
        // destroy and rebuild them.
        viewPager.setOffscreenPageLimit(4);

        bottomBar = findViewById(R.id.bottom_bar);
        RelativeLayout toolTab = (RelativeLayout) findViewById(R.id.tab_1_layout);
        RelativeLayout teamTab = (RelativeLayout) findViewById(R.id.tab_2_layout);
        chatTab = (RelativeLayout) findViewById(R.id.tab_chat_layout);
        RelativeLayout mineTab = (RelativeLayout) findViewById(R.id.tab_4_layout);

        ImageView toolIcon = (ImageView) findViewById(R.id.tab_1_icon);
        ImageView teamIcon = (ImageView) findViewById(R.id.tab_2_icon);
        ImageView chatIcon = (ImageView) findViewById(R.id.tab_chat_icon);
        ImageView mineIcon = (ImageView) findViewById(R.id.tab_4_icon);
        unreadBadge = (ImageView) findViewById(R.id.tab_chat_unread);

        TextView toolLabel = (TextView) findViewById(R.id.tab_1_label);
        TextView teamLabel = (TextView) findViewById(R.id.tab_2_label);
        TextView chatLabel = (TextView) findViewById(R.id.tab_chat_label);
        TextView mineLabel = (TextView) findViewById(R.id.tab_4_label);

        toolFragment = new ToolFragment();
        teamFragment = new TeamFragment();
        chatFragment = new ChatHistoryFragment();
        mineFragment = new MineFragment();

        fragments = new ArrayList<BaseFragment>();
        fragments.add(toolFragment);
        fragments.add(teamFragment);
        fragments.add(chatFragment);
        fragments.add(mineFragment);

        tabIcons = new ArrayList<ImageView>();
        tabIcons.add(toolIcon);
        tabIcons.add(teamIcon);
        tabIcons.add(chatIcon);
        tabIcons.add(mineIcon);

        tabLabels = new ArrayList<TextView>();
        tabLabels.add(toolLabel);
        tabLabels.add(teamLabel);
        tabLabels.add(chatLabel);
        tabLabels.add(mineLabel);

        // The adapter and listener are attached only after the fragments and tab lists are filled,
        // because both read those lists.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        ParentViewPager.activeCount = 0;

        toolTab.setOnClickListener(tabClickListener);
        teamTab.setOnClickListener(tabClickListener);
        chatTab.setOnClickListener(tabClickListener);
        mineTab.setOnClickListener(tabClickListener);

        LogUtil.debug("MainActivity", "新消息数据 " + ChatManager.getInstance().getUnreadCount());
        this.updateUnreadBadge();

    }

    /**
     * The badge shows only when the session is logged in and the chat unread count is nonzero. In
     * every other case it is hidden.
     */
    final void updateUnreadBadge() {
        // 登录状态才显示未读消息
        if (SessionManager.getInstance().isLoggedIn()) {
            if (ChatManager.getInstance().getUnreadCount() == 0) {
                unreadBadge.setVisibility(View.GONE);
            } else {
                unreadBadge.setVisibility(View.VISIBLE);
            }
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    private void startBackgroundSync() {
        WebZipCache.getInstance().updateAll();
    }

    /**
     * Built during field initialization, while fragments is still null. This works only because
     * getCount and getItem are not called before setAdapter in initViews. getItem returns the same
     * instances kept in fragments.
     */
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(this.fragmentManager) {

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.debug("MainActivity OnPageChangeListener", "Selected:" + position);
            // Only the chat (2) and team (1) pages use refresh flags. The tool and mine pages are
            // never reloaded here.
            if (position == 2) {
                if (needRefreshChat) {
                    fragments.get(position).reload();
                    needRefreshChat = false;
                }
            } else if (position == 1) {
                if (needRefreshTeam) {
                    fragments.get(position).reload();
                    needRefreshTeam = false;
                }
            }

            // First greys every tab (0xFF999999, normal icon), then highlights the selected one
            // (0xFF159AF3, selected icon). Exactly one tab ends up highlighted, whether the change
            // came from a swipe or a tab click.
            int count = fragments.size();
            for (int i = 0; i < count; i++) {
                tabLabels.get(i).setTextColor(0xFF999999);
                tabIcons.get(i).setImageResource(normalIcons[i]);
            }

            tabLabels.get(position).setTextColor(0xFF159AF3);
            tabIcons.get(position).setImageResource(selectedIcons[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 切换tab事件
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Maps each bottom-bar layout to its page index and logs an analytics event for it.
            // The chat layout opens index 2 and the fourth tab opens index 3, which follows the
            // fragments order rather than the id names.
            switch (v.getId()) {
                case R.id.tab_1_layout:
                    viewPager.setCurrentItem(0);
                    MobclickAgent.onEvent(getApplication(), "CLICK_TOOL_MENU");
                    break;
                case R.id.tab_2_layout:
                    viewPager.setCurrentItem(1);
                    MobclickAgent.onEvent(getApplication(), "CLICK_TEAM_FRAGMENT");
                    break;
                case R.id.tab_4_layout:
                    viewPager.setCurrentItem(3);
                    MobclickAgent.onEvent(getApplication(), "CLICK_ME_FRAGMENT");
                    break;
                case R.id.tab_chat_layout:
                    viewPager.setCurrentItem(2);
                    MobclickAgent.onEvent(getApplication(), "CLICK_MESSAGE_FRAGMENT");
                    break;
                default:
                    break;
            }
        }
    };

    Runnable loginRetryRunnable = new Runnable() {

        @Override
        public void run() {
            // The user is read when the attempt runs, not when it was scheduled. With no user, no
            // login call is made and no callback arrives, so the retry chain stops quietly.
            currentUser = SessionManager.getInstance().getUser();
            if (currentUser != null) {
                ChatManager.getInstance().login(currentUser.getHx_username(), currentUser.get_token(), loginListener);
            }
        }
    };
    /**
     * 再按一次返回键退出的提示
     */
    private ToastUtils backPressHelper;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes state before routing, so the badge and wiki state are current before any other
        // screen opens.
        this.refreshOnResume();
        this.routeToTarget();
        LogUtil.debug(CloudApplication.getInstance().tag, "main activity onResume");
    }

    private void refreshOnResume() {
        ChatManager.getInstance().onActivityResumed();
        this.updateUnreadBadge();
        // 从后台回来后刷新wiki状态
        if (null != this.toolFragment) {
            this.toolFragment.refreshWikiState();
        }
    }

    /**
     * Acts on navigation requests left in the session store and removes the keys it uses, so each
     * request fires once. A true "go_to_my_doctor" selects page 1. A "toActivity" naming the chat
     * screen switches to the chat tab and opens it with chatType plus an optional userId or
     * groupId. A name matching the knowledge screen opens it with wiki_id plus an optional title
     * and info.
     */
    private void routeToTarget() {
        // 跳转到我关注的医生界面
        if (null != this.sessionPrefs.get("go_to_my_doctor")) {
            boolean isGo = (Boolean) this.sessionPrefs.get("go_to_my_doctor");
            if (isGo) {
                this.viewPager.setCurrentItem(1);
            }
            sessionPrefs.remove("go_to_my_doctor");
        }

        // 跳转到其他activity
        if (this.sessionPrefs.contains("toActivity")) {
            String toActivityName = (String) this.sessionPrefs.get("toActivity");
            if (toActivityName.equalsIgnoreCase(ChatActivity.class.getName())) {
                // 聊天
                this.chatTab.performClick();
                Intent intent = new Intent(this, ChatActivity.class);
                // Unboxing requires "chatType" to be stored whenever "toActivity" names the chat
                // screen. A missing value throws.
                int chatType = (Integer) sessionPrefs.get("chatType");
                intent.putExtra("chatType", chatType);
                if (this.sessionPrefs.contains("userId")) {
                    intent.putExtra("userId", (String) this.sessionPrefs.get("userId"));
                    this.sessionPrefs.remove("userId");
                }
                if (this.sessionPrefs.contains("groupId")) {
                    intent.putExtra("groupId", (String) this.sessionPrefs.get("groupId"));
                    this.sessionPrefs.remove("groupId");
                }

                this.sessionPrefs.remove("toActivity");
                this.sessionPrefs.remove("chatType");
                startActivity(intent);
            } else if (toActivityName.equalsIgnoreCase(HealthKnowledgeDetailActivity.class.getName())) {
                // 打开知识详情页
                Intent intent = new Intent(this, HealthKnowledgeDetailActivity.class);
                // Likewise, "wiki_id" must be present as an Integer for this branch.
                int wikiId = (Integer) this.sessionPrefs.get("wiki_id");
                intent.putExtra("wiki_id", wikiId);
                if (sessionPrefs.contains("wiki_tittle")) {
                    intent.putExtra("wiki_tittle", (String) this.sessionPrefs.get("wiki_tittle"));
                    this.sessionPrefs.remove("wiki_tittle");
                }
                if (sessionPrefs.contains("wiki_info")) {
                    intent.putExtra("wiki_info", (String) this.sessionPrefs.get("wiki_info"));
                    this.sessionPrefs.remove("wiki_info");
                }
                this.sessionPrefs.remove("wiki_id");
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the listener from the ChatManager singleton so it stops reaching this activity's
        // badge after destruction.
        ChatManager.getInstance().setUnreadListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The toast helper is created on the first back press and reused after that.
        if (this.backPressHelper == null) {
            this.backPressHelper = ToastUtils.getInstance(this);
        }
        // When showToastThrottled returns true, the whole task moves to the background and the
        // activity is not finished, so its state survives.
        if (backPressHelper.showToastThrottled("再按一次返回键即可退出")) {
            super.moveTaskToBack(true);
        }
    }

    private final BroadcastReceiver newWikiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the tool page when the new-wiki broadcast arrives. It relies on initViews
            // having assigned toolFragment, which is done in onCreate before onStart registers the
            // receiver.
            if ("action_new_wiki".equals(intent.getAction())) {
                toolFragment.reload();
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds only logging to the default save; no extra state is written.
        super.onSaveInstanceState(outState);

        LogUtil.debug(CloudApplication.getInstance().tag, "main activity onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Adds only logging to the default restore.
        super.onRestoreInstanceState(savedInstanceState);

        LogUtil.debug(CloudApplication.getInstance().tag, "main activity onRestoreInstanceState");
    }

}
