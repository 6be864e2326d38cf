package com.im.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.ProfileBean;
import com.im.utils.SmileUtils;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.ImageLoader2;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per EMContact conversation. Names and avatars come from userInfoMap, keyed by username,
 * whose values are ProfileBean.
 */
public class ConversationAdapter extends ArrayAdapter<EMContact> {

	private LayoutInflater inflater;
	Map<String, Object> userInfoMap;

	public ConversationAdapter(Context context, int textViewResourceId,
			List<EMContact> objects, Map<String, Object> userInfoMap) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		this.userInfoMap = userInfoMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent,
					false);
		}

		// The holder is created on first use of a view and then kept as its tag.
		ConversationViewHolder holder = (ConversationViewHolder) convertView
				.getTag();
		if (holder == null) {
			holder = new ConversationViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.unreadText = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			holder.lastMessageText = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.avatarView =(SimpleDraweeView) convertView
					.findViewById(R.id.tv_head);
			holder.failedIcon = convertView
					.findViewById(R.id.msg_state);
			
			convertView.setTag(holder);
		}

		// 获取与此用户/群组的会话
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(getItem(position).getUsername());

		// 获取用户username或者群组groupid
		String username = getItem(position).getUsername();

		// Name and avatar are set only for usernames present in userInfoMap.
		if (userInfoMap.containsKey(username)) {
			ProfileBean bean = (ProfileBean) userInfoMap.get(username);
			if (bean.getValue().startsWith("http://"))
				ImageLoader2.loadImage(holder.avatarView, bean.getValue());
			else
				ImageLoader2.loadImage(holder.avatarView, CloudApplication.urlDomain
						+ bean.getValue());
			holder.nameText.setText(bean.getName());
		}

		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unreadText
					.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.unreadText.setVisibility(View.VISIBLE);
		} else {
			holder.unreadText.setVisibility(View.INVISIBLE);
		}

		// Last message text, time and failure icon are set only when the conversation has
		// messages.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();

			holder.lastMessageText.setText(SmileUtils.getSmiledText(
					getContext(), getMessageDigest(lastMessage)),
					TextView.BufferType.SPANNABLE);

			holder.timeText.setText(DateUtils
					.getTimestampString(new Date(lastMessage.getMsgTime())));
			// The failure icon shows only for outgoing messages whose status is FAIL.
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.failedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.failedIcon.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = CloudApplication.getInstance().getString(
						R.string.location_recv);
			} else {
				digest = CloudApplication.getInstance().getString(
						R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			digest = CloudApplication.getInstance().getString(
					R.string.picture);
			break;
		case VOICE:// 语音消息
			digest = CloudApplication.getInstance().getString(
					R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = CloudApplication.getInstance().getString(
					R.string.video);
			break;
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			// The -1000 defaults keep messages that lack these attributes from matching the 0/4
			// test below.
			int userType = message.getIntAttribute("user_type", -1000);
			int contentType = message.getIntAttribute("msg_content_type", -1000);
			// With user_type 0 and msg_content_type 4, the body is JSON with a "title" field. The
			// digest is the bracketed label plus the title, or the label alone if parsing fails.
			if (userType == 0 && contentType == 4) {
				try {
					JSONObject jsonObj = new JSONObject(txtBody.getMessage());
					String title = jsonObj.getString("title");
					Log.e("test", "title : " + title);
					digest = "[健康知识] " + title;
				} catch (JSONException e) {
					e.printStackTrace();
					digest = "[健康知识]";
				}
			} else {
				// 判断消息是否为语音通话记录
				if (message.getBooleanAttribute("is_voice_call", false)) {
					digest = CloudApplication.getInstance().getString(
							R.string.voice_call)
							+ txtBody.getMessage();
				} else {
					digest = txtBody.getMessage();
				}
			}
			break;
		case FILE: // 普通文件消息
			digest = CloudApplication.getInstance().getString(
					R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}
		// If the sender is in userInfoMap, the digest takes the form "name:digest".
		if (userInfoMap != null && message != null&&userInfoMap.containsKey(message.getFrom()))
			digest = String.format("%s:%s", ((ProfileBean) userInfoMap.get(message
					.getFrom())).getName(), digest);

		return digest;
	}
	
	/**
	 * Replaces the profile map and redraws every row.
	 */
	public void setUserInfoMap(Map<String, Object> userInfoMap)
	{
		this.userInfoMap =userInfoMap;
		ConversationAdapter.this.notifyDataSetChanged();
	}

	public void addContacts(EMContact...params ){
		// ArrayAdapter.addAll exists only from API 11. Older devices add the contacts one at a
		// time.
		if (Build.VERSION.SDK_INT >= 11) {
            super.addAll(params);
        } else {
        	for(EMContact contact:params){
        		super.add(contact);
        	}
        }
	}

	/**
	 * Routed through addContacts so the API-level check applies to this overload too.
	 */
	@Override
	public void addAll(EMContact... params) {
		addContacts(params);
	}
	
	    @Override
	    public void addAll(Collection<? extends EMContact> collection) {
	        // Same API 11 check as addContacts, for the collection overload.
	        if (Build.VERSION.SDK_INT >= 11) {
	            super.addAll(collection);
	        } else {
	            for (EMContact item : collection) {
	                super.add(item);
	            }
	        }
	    }
}
