/*
 * Background service that listens for chat command-message broadcasts and turns wiki messages into
 * notifications. Its receiver is registered in onCreate and unregistered in onDestroy. For a
 * message whose open_to attribute is 1, it builds an intent that either goes through
 * SplashActivity with the wiki details stored in SessionManager, when the app's process is not
 * found running, or opens the wiki detail activity directly with extras. It then shows a
 * notification, records the new wiki type and id in the session and broadcasts action_new_wiki.
 */
package com.privavo.cloud;

import com.valvidor.tangguoyun.R;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.exceptions.EaseMobException;
import com.privavo.cloud.models.WikiType;
import com.privavo.cloud.ui.SplashActivity;
import com.privavo.cloud.ui.tools.HealthKnowledgeDetailActivity;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;

import java.util.List;
import java.util.UUID;

public class CmdMsgService extends Service {
    private String tag = "CmdMsgService";
    SessionManager dataManager = SessionManager.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.log("chatManager", "CmdMsgService onCreate");
        super.onCreate();
        registerCmdReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("chatManager","CmdMsgService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.log("chatManager","CmdMsgService onDestroy");
        // Exceptions from unregistering, for example when the receiver is not registered, are
        // ignored.
        try {
            unregisterReceiver(cmdReceiver);
        } catch (Exception e){

        }
    }

    private BroadcastReceiver cmdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            EMMessage msg = intent.getParcelableExtra("message");
            LogUtil.log("chatManager", "cmdMessageReceiver msgId=" + msgId);
            if (msg != null) {
                // 获取消息body
                CmdMessageBody cmdMsgBody = (CmdMessageBody) msg.getBody();
                try {
                    // A missing or unreadable attribute throws EaseMobException, which is caught
                    // below and skips the rest of the handling.
                    int openTo = msg.getIntAttribute("open_to");
                    if (openTo == 1) {
                        String tittle = msg.getStringAttribute("title");
                        int wikiId = msg.getIntAttribute("target_id");
                        final String source_url = msg.getStringAttribute("content");
                        String wikiTypeText = msg.getStringAttribute("wiki_type");
                        WikiType type = WikiType.getWikiTypeByText(wikiTypeText);
                        Intent wikiIntent = new Intent();
                        // When the process is not listed, the details go into SessionManager with
                        // toActivity naming the detail activity, and the notification opens
                        // SplashActivity instead.
                        if (!isAppRunning(context)) {
                            dataManager.put("toActivity", HealthKnowledgeDetailActivity.class.getName());
                            wikiIntent.setClass(context, SplashActivity.class);
                            dataManager.put("wiki_id", wikiId);
                            dataManager.put("wiki_tittle", tittle);
                            dataManager.put("wiki_info", source_url);
                        } else {
                            // Only this branch passes the wiki type, as the WIKI_TYPE extra.
                            wikiIntent.setAction("com.privavo.cloud.ui.tools.HealthKnowledgeDetailActivity");
                            wikiIntent.putExtra("wiki_id", wikiId);
                            wikiIntent.putExtra("wiki_tittle", tittle);
                            wikiIntent.putExtra("wiki_info", source_url);
                            wikiIntent.putExtra("WIKI_TYPE", type);
                        }
                        // The fixed id 1 makes each new wiki notification replace the previous
                        // one.
                        showNotification(1, tittle, tittle, source_url, wikiIntent);
                        SessionManager.getInstance().put("new_wiki_type", type);
                        SessionManager.getInstance().put("new_wiki_id", wikiId);
                        Intent wikiBroadIntent = new Intent();
                        wikiBroadIntent.setAction("action_new_wiki");
                        sendBroadcast(wikiBroadIntent);
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                // Runs for every non-null message, whatever its open_to value or whether an
                // attribute read failed, so lower-priority receivers of the ordered broadcast
                // never get it.
                abortBroadcast();
            }
        }
    };

    /**
     * Returns true when any running process has this package's name as its process name.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void registerCmdReceiver() {
        // The action string comes from EMChatManager, so it matches whatever action the chat
        // library broadcasts command messages under.
        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        registerReceiver(cmdReceiver, cmdIntentFilter);
    }

    final void showNotification(int nid, String tickerTittle, String title, String content, Intent intent) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.logo);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(tickerTittle);
        builder.setContentTitle(title);
        builder.setContentText(content);
        // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite extras of an earlier notification's intent.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        nm.notify(nid, builder.build());
    }
}
