/*
 * Opens a conversation from the intent extras, registers a high-priority new-message receiver and,
 * for groups, a group-change listener, and removes both in onDestroy. Every outgoing message,
 * whatever its kind, goes through send. send marks group chats, addresses the message, hands it to
 * the SDK and redraws the list at once, then again when the SDK reports success or error. Text is
 * also passed to ImApi with the SDK message's id, so both records share that id.
 */
package com.im.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.im.ChatManager;
import com.im.ImApi;
import com.im.adapter.MessageAdapter;
import com.privavo.cloud.widget.NavigationBar;
import com.valvidor.tangguoyun.R;

import java.io.File;

/**
 * Chat with one user (chatType 1, extra userId) or a group (chatType 2, extra groupId): shows the
 * conversation and keeps it read while open, sends text, a voice held to record and a location
 * picked on the map. Sent texts are also reported to the app's server.
 */
public class ChatActivity extends ChatBaseActivity implements View.OnClickListener {
	/**
	 * Values of the chatType extra; a missing extra counts as a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Request code of the map pick, matched in onActivityResult.
	 */
	static final int REQUEST_CODE_MAP = 1;

	/**
	 * The user id or group id read in onCreate; it names the conversation and is the receipt of
	 * every sent message.
	 */
	String toChatUsername;
	int chatType;
	ListView listView;
	MessageAdapter adapter;
	EditText editText;
	View recordingContainer;
	TextView recordingHint;
	/**
	 * Created in onCreate but not acquired there; onDestroy releases it only if it is still held.
	 */
	PowerManager.WakeLock wakeLock;
	VoiceRecorder voiceRecorder = new VoiceRecorder();
	private EMConversation conversation;
	private NewMessageReceiver receiver;
	private GroupRemoveListener groupListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// The extra key follows chatType, so a group chat must be started with groupId and a
		// single chat with userId.
		toChatUsername = getIntent().getStringExtra(chatType == CHATTYPE_GROUP ? "groupId" : "userId");

		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		String title = getIntent().getStringExtra("title");
		navigationBar.setTitle(title == null || title.length() == 0 ? toChatUsername : title);
		navigationBar.setRightButtonVisibility(false);

		// Set before the adapter is built so the width is known when rows are drawn.
		MessageAdapter.w_screen = getResources().getDisplayMetrics().widthPixels;
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat marks its messages read; onDestroy then reports the new total to
		// ChatManager's listener.
		conversation.resetUnreadMsgCount();
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter(this, toChatUsername);
		listView.setAdapter(adapter);
		// Starts on the newest message, which is the last row.
		listView.setSelection(listView.getCount() - 1);

		editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		findViewById(R.id.btn_press_to_speak).setOnTouchListener(new VoiceTouchListener(this));
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat:voice");

		// Above ChatManager's receiver, so a message of this chat is taken here and aborted.
		receiver = new NewMessageReceiver(this);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(3);
		registerReceiver(receiver, filter);
		if (chatType == CHATTYPE_GROUP) {
			groupListener = new GroupRemoveListener(this);
			EMGroupManager.getInstance().addGroupChangeListener(groupListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate on this same activity.
		unregisterReceiver(receiver);
		if (groupListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Runs last so the count includes the messages read while the screen was open.
		ChatManager.getInstance().notifyUnreadCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText(editText.getText().toString());
			break;
		case R.id.btn_location:
			startActivityForResult(new Intent(this, GaodeMapActivity.class), REQUEST_CODE_MAP);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries data makes a message; a missing latitude or
		// longitude becomes 0.
		if (requestCode == REQUEST_CODE_MAP && resultCode == RESULT_OK && data != null) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
			message.addBody(new LocationMessageBody(data.getStringExtra("address"),
					data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
			send(message);
		}
	}

	/** A message of this chat arrived while it is open: it is read at once. */
	void onNewMessage(String msgId) {
		conversation.resetUnreadMsgCount();
	}

	void sendText(String content) {
		// Only all-blank text is dropped; any other text is sent untrimmed, spaces kept.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		send(message);
		editText.setText("");
		// Reports the untrimmed content together with the id of the SDK message just sent.
		ImApi.sendMessage(getResources(), toChatUsername, 2, chatType, content, null, message.getMsgId(), null);
	}

	void sendVoice(String filePath, String fileName, String length, boolean isResend) {
		File file = new File(filePath);
		// A missing recording file is dropped without sending anything.
		if (!file.exists()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		// length must be a decimal integer string, e.g. "7" gives 7; Integer.parseInt throws
		// NumberFormatException otherwise.
		message.addBody(new VoiceMessageBody(file, Integer.parseInt(length)));
		send(message);
	}

	private void send(EMMessage message) {
		// Group messages need the GroupChat type; single chats keep the default type.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}
		});
		// Redraws at once so the new row appears in its sending state, then scrolls to it; the
		// callback redraws again once the status becomes sent or failed.
		adapter.refresh();
		listView.setSelection(listView.getCount() - 1);
	}

	private void refreshOnUiThread() {
		// runOnUiThread lets the SDK callback update the list whatever thread it runs on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refresh();
			}
		});
	}
}
