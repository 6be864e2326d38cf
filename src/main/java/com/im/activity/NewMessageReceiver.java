/*
 * Lets an open ChatActivity handle new-message broadcasts for its own conversation: it loads the
 * message, refreshes the list, scrolls to the bottom and aborts the broadcast, which for an
 * ordered broadcast keeps it from reaching later receivers.
 */
package com.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

class NewMessageReceiver extends BroadcastReceiver {
    final ChatActivity chatActivity;

    NewMessageReceiver(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String username = intent.getStringExtra("from");
        String msgid = intent.getStringExtra("msgid");
        EMMessage message = EMChatManager.getInstance().getMessage(msgid);
        // A group message's sender is a member, so the group id in the recipient field is used to
        // match the open conversation.
        if (message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
            username = message.getTo();
        }
        if (username.equals(chatActivity.toChatUsername)) {
            chatActivity.onNewMessage(msgid);
            chatActivity.adapter.refresh();
            // Scrolls to the last row so the new message is visible.
            chatActivity.listView.setSelection(chatActivity.listView.getCount() - 1);
            // 记得把广播给终结掉
            abortBroadcast();
        }
    }
}
