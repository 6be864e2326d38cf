package com.im.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.im.BaseUser;
import com.valvidor.tangguoyun.R;
import com.im.Session;
import com.im.UserInfo;
import com.im.activity.ChatFragment;
import com.im.util.ImageResource;
import com.im.utils.SmileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryAdapter extends ArrayAdapter<EMContact> {

	private LayoutInflater inflater;

	Map<String, BaseUser> baseUsers;
	Map<String, UserInfo> userInfos = null;
	Map<String,Object> map;
	List<EMContact> filterContacts;

	Session session = Session.getSession();
	private Context context;
	List<EMContact> contacts;
	ImageResource ir = ImageResource.instance();

	String patientName = "患者昵称";

	public ChatHistoryAdapter(Context context, int textViewResourceId,
                              List<EMContact> objects,Map<String,Object> map) {
		super(context, textViewResourceId, objects);
		this.context = context;

		inflater = LayoutInflater.from(context);
		this.map=map;
		this.baseUsers = (Map<String, BaseUser>) session.get("BaseUser");
		this.contacts = (List<EMContact>) session.get("contacts");
	}

	@Override
	public Filter getFilter() {
		Filter mFilter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();
				addAll((List<EMContact>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				filterContacts = new ArrayList<EMContact>();

				if(null == contacts){
					return (FilterResults) null;
				}

				String keyword = constraint.toString();
				if (keyword != null && keyword.length() > 0) {
					for (EMContact ec : contacts) {
						if(ec instanceof EMGroup){
							if (((EMGroup)ec).getGroupName().contains(keyword)) {
								filterContacts.add(ec);
							}
						}else {
							String key = ec.getUsername();
							if(baseUsers.containsKey(key) && baseUsers.get(key).getNickname().contains(keyword)){
								filterContacts.add(ec);
							}
						}
					}
					filterResults.values = filterContacts;
					filterResults.count = filterContacts.size();
					return filterResults;
				} else {
					filterResults.values = contacts;
					filterResults.count = contacts.size();
					return filterResults;
				}
			}
		};
		return mFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (session.contains("UserInfos")) {
			userInfos = (Map<String, UserInfo>) session.get("UserInfos");
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history2, parent, false);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.msgState = convertView.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		}

		// 获取与此用户/群组的会话
		EMContact user = getItem(position);
		String contactName = user.getUsername();

		if(user instanceof EMGroup){
			holder.avatar.setImageResource(R.drawable.group_icon);
		}else {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		String username = user.getUsername();
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		holder.name.setText("");
		if (user instanceof EMGroup) {
			holder.name.setText(ChatFragment.vertionInt==0?((EMGroup) user).getGroupName():patientName);
		} else{
			if(map.containsKey(contactName)){
				ir.getBitmap(holder.avatar, context.getResources().getString(R.string.domain)+((BaseUser)map.get(contactName)).getAvatar(), ImageResource.ROUND_CORNER);
				holder.name.setText(((BaseUser)map.get(contactName)).getNickname());
			}
		}

		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.message.setText(SmileUtils.getSmiledText(getContext(),
					getMessageDigest(lastMessage, (this.getContext()))), TextView.BufferType.SPANNABLE);

			holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.msgState.setVisibility(View.VISIBLE);
			} else {
				holder.msgState.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest;
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getStrng(context, R.string.picture);
			break;
		case VOICE:// 语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStrng(context, R.string.video);
			break;
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			int type = message.getIntAttribute("user_type", -1000);//用户类型
			int content_type = message.getIntAttribute("msg_content_type", -1000);//消息类型
			//消息内容为JSON时取其中的title作为摘要
			if(type==0&&content_type==4){
				try {
					JSONObject jsonObject = new JSONObject(txtBody.getMessage());
					String title = jsonObject.getString("title");
					Log.e("test","title : "+title);
					digest = "[健康知识] "+title;
				} catch (JSONException e) {
					digest = "[健康知识]";
					e.printStackTrace();
				}
			}else {
				digest = message.getBooleanAttribute("is_voice_call", false) ?
						getStrng(context, R.string.voice_call) + txtBody.getMessage() :
						txtBody.getMessage();
			}
			break;
 		case FILE: //普通文件消息
			digest = getStrng(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		if(userInfos!=null&&message!=null){
			if(userInfos.containsKey(message.getFrom())){
				digest = String.format("%s:%s", userInfos.get(message.getFrom()).getNickname(),digest);
			}
		}

		return digest;
	}

	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		View msgState;
		View delete;
		RelativeLayout list_item_layout;
	}
	
	
	
	
}
