/*
 * Backs the chat list with the SDK's message list for one conversation, re-read by refresh. Rows
 * come in two layouts, chosen by direction. getView fills each row with a time header and a label
 * for the message kind, with tap handlers for voice and location. Layouts that have the views also
 * show a spinner while sending and an icon on failure.
 */
package com.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.LatLng;
import com.im.utils.SmileUtils;
import com.valvidor.tangguoyun.R;

import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation, oldest first: sent ones on the right, received ones on the
 * left, with a time header when five minutes have passed since the previous message.
 */
public class MessageAdapter extends BaseAdapter {
	/** The screen width, which ImageResource sizes chat pictures by. */
	public static int w_screen;

	Context context;
	Activity activity;
	private final String username;
	/**
	 * Replaced whole by refresh; getCount and getItem index into it.
	 */
	private List<EMMessage> messages;

	public MessageAdapter(Activity activity, String username) {
		this.activity = activity;
		this.context = activity;
		this.username = username;
		messages = EMChatManager.getInstance().getConversation(username).getAllMessages();
	}

	/** Reads the conversation again and redraws. */
	public void refresh() {
		messages = EMChatManager.getInstance().getConversation(username).getAllMessages();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the 0 and 1 of getItemViewType, so the list hands back only a
		// recycled row of the same direction and the inflated layout stays correct.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		MessageViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(message.direct == EMMessage.Direct.SEND
					? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			holder = new MessageViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.timestamp);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// A header shows on the first row and whenever the gap to the previous message is at least
		// 300000 ms. E.g. 10:00:00 then 10:04:59 hides it, while 10:05:00 shows it.
		if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() >= 5 * 60 * 1000) {
			holder.timeText.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timeText.setVisibility(View.VISIBLE);
		} else {
			holder.timeText.setVisibility(View.GONE);
		}

		// Cleared first because a recycled row may still carry the voice or location listener of
		// the message it showed before.
		holder.contentText.setOnClickListener(null);
		switch (message.getType()) {
		case TXT:
			holder.contentText.setText(SmileUtils.getSmiledText(context,
					((TextMessageBody) message.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
			break;
		case VOICE:
			VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
			// A voice of length 7 reads as the voice string followed by 7".
			holder.contentText.setText(context.getString(R.string.voice) + voiceBody.getLength() + "\"");
			// Each bind makes a new VoicePlayer for the file; VoicePlayer's static state keeps one
			// voice playing at a time.
			holder.contentText.setOnClickListener(new VoicePlayer(voiceBody.getLocalUrl()));
			break;
		case LOCATION:
			LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
			holder.contentText.setText(context.getString(R.string.location_prefix) + locationBody.getAddress());
			holder.contentText.setOnClickListener(new LocationClickListener(this,
					new LatLng(locationBody.getLatitude(), locationBody.getLongitude()), locationBody.getAddress()));
			break;
		case IMAGE:
			holder.contentText.setText(R.string.picture);
			break;
		case VIDEO:
			holder.contentText.setText(R.string.video);
			break;
		default:
			holder.contentText.setText(R.string.file);
			break;
		}

		// Only layouts with a pb_sending view show status, and statusIcon is used whenever the bar
		// exists. CREATE and INPROGRESS show the spinner; FAIL shows the icon.
		if (holder.progressBar != null) {
			boolean sending = message.status == EMMessage.Status.CREATE || message.status == EMMessage.Status.INPROGRESS;
			holder.progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
			holder.statusIcon.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
}
