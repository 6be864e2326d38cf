package com.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the chat SDK: logs the chat user in and out, keeps the unread count's
 * listener informed and announces new messages to the app ("ACTION_HUAN_XIN_NEW_MESSAGE").
 * appKey is the root of the app's own server, which ImApi's calls go to.
 */
public class ChatManager {
	public static String appKey;
	/** Set while the SDK is connecting; the login result clears it. */
	public static boolean ready;

	private static final ChatManager instance = new ChatManager();

	private Context context;
	private UnreadCountListener unreadListener;
	/** The screen to open for each kind of message. */
	private final Map<Integer, Class<?>> classes = new HashMap<Integer, Class<?>>();

	/**
	 * Receives the SDK's new-message broadcast after any open chat screen has declined it (an
	 * open chat with the sender aborts it).
	 */
	private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			notifyUnreadCount();
			context.sendBroadcast(new Intent("ACTION_HUAN_XIN_NEW_MESSAGE"));
		}
	};

	public static ChatManager getInstance() {
		return instance;
	}

	public void init(Context context, String urlDomain) {
		this.context = context.getApplicationContext();
		appKey = urlDomain;
		EMChat.getInstance().init(this.context);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(1);
		this.context.registerReceiver(newMessageReceiver, filter);
	}

	public void registerClass(int type, Class<?> cls) {
		classes.put(type, cls);
	}

	/**
	 * Logs hxUser in with token as the password; callback gets 1 on success, 0 and the SDK's
	 * message on failure.
	 */
	public void login(String hxUser, String token, final ResultCallback callback) {
		context.sendBroadcast(new Intent("ACTION_LOGIN_EMCHAT_START"));
		EMChatManager.getInstance().login(hxUser, token, new EMCallBack() {
			@Override
			public void onSuccess() {
				callback.onResult(1, null);
			}

			@Override
			public void onError(int code, String message) {
				callback.onResult(0, message);
			}
		});
	}

	public void logout() {
		EMChatManager.getInstance().logout();
		notifyUnreadCount();
	}

	public int getUnreadCount() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	public void setUnreadListener(UnreadCountListener listener) {
		unreadListener = listener;
	}

	public void notifyUnreadCount() {
		if (unreadListener != null) {
			unreadListener.onUnreadCountChanged(getUnreadCount());
		}
	}

	public void onActivityResumed() {
		EMChatManager.getInstance().activityResumed();
	}
}
