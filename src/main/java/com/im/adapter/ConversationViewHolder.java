/*
 * Caches one conversation row's views: name, time, unread count, last message, avatar and a
 * failure icon.
 */
package com.im.adapter;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class ConversationViewHolder {
	TextView nameText;
	TextView timeText;
	TextView unreadText;
	TextView lastMessageText;
	SimpleDraweeView avatarView;
	View failedIcon;
}
