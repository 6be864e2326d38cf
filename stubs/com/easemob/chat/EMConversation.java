// Stand-in for the Easemob chat SDK's conversation (com.easemob.chat.EMConversation): the
// messages exchanged with one user or group, oldest first, and how many received ones are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    /** The newest message, or null when the conversation has none. */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /** Stores a message in time order (a message already held, by id, is kept once). */
    public synchronized void addMessage(EMMessage message) {
        if (getMessage(message.getMsgId()) != null) {
            return;
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            messages.remove(message);
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    /** Marks every message read. */
    public synchronized void resetUnreadMsgCount() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }
}
