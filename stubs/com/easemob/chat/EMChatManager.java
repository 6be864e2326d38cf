// Stand-in for the Easemob chat SDK's chat manager (com.easemob.chat.EMChatManager). There is no
// chat server: conversations and messages are kept in memory, per logged-in user. login accepts
// any non-empty user name and tells the connection listeners; sendMessage stores the message in
// its conversation and reports success while logged in (failure otherwise); deliverMessage is
// the inbound path: it stores a message that arrives for a user and, when that user is the one
// logged in, sends the SDK's ordered broadcast (new-message: extras "from", "msgid";
// command: extras "msgid", "message").
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    public static final int ERROR_INVALID_USER = 1;
    public static final int ERROR_NOT_CONNECTED = 2;
    public static final int ERROR_NO_RECEIVER = 3;

    private static final String TAG = "EMChatManager";
    private static final String ACTION_NEW_MESSAGE = "com.easemob.chat.NEW_MESSAGE";
    private static final String ACTION_CMD_MESSAGE = "com.easemob.chat.CMD_MESSAGE";

    private static final EMChatManager instance = new EMChatManager();

    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    /** Conversations of each user, keyed by the other party's name or the group id. */
    private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
    private String currentUser;
    private boolean connected;

    public static EMChatManager getInstance() {
        return instance;
    }

    public String getNewMessageBroadcastAction() {
        return ACTION_NEW_MESSAGE;
    }

    public String getCmdMessageBroadcastAction() {
        return ACTION_CMD_MESSAGE;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnecting(username);
        }
        if (username == null || username.trim().length() == 0) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_USER, "no user name");
            }
            return;
        }
        synchronized (this) {
            currentUser = username;
            connected = true;
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Ends the session; the user's conversations are kept for the next login. */
    public synchronized void logout() {
        connected = false;
        currentUser = null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** The screens' resumes are of no interest to a stand-in without notifications of its own. */
    public void activityResumed() {
    }

    private synchronized Hashtable<String, EMConversation> storeOf(String user) {
        String key = user == null ? "" : user;
        Hashtable<String, EMConversation> store = stores.get(key);
        if (store == null) {
            store = new Hashtable<String, EMConversation>();
            stores.put(key, store);
        }
        return store;
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return storeOf(currentUser);
    }

    /** The conversation with this user or group, created empty when there is none. */
    public EMConversation getConversation(String username) {
        return conversationIn(storeOf(currentUser), username);
    }

    private static synchronized EMConversation conversationIn(Hashtable<String, EMConversation> store, String username) {
        EMConversation conversation = store.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            store.put(username, conversation);
        }
        return conversation;
    }

    public boolean deleteConversation(String username) {
        return storeOf(currentUser).remove(username) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : storeOf(currentUser).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : storeOf(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Marks a received message read. */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        EMMessage message = getMessage(msgId);
        if (message == null) {
            throw new EaseMobException("no message " + msgId + " from " + from);
        }
        message.unread = false;
        message.isAcked = true;
    }

    /** Attachments only exist as local files here: the message succeeds when its file is there. */
    public void asyncFetchMessage(EMMessage message) {
        MessageBody body = message.getBody();
        if (body instanceof FileMessageBody) {
            String path = ((FileMessageBody) body).getLocalUrl();
            message.status = path != null && new File(path).exists() ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        }
    }

    /** Stores the message in the conversation with its receiver and reports the outcome. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String user;
        boolean online;
        synchronized (this) {
            user = currentUser;
            online = connected;
        }
        message.direct = EMMessage.Direct.SEND;
        message.setFrom(user);
        if (message.getTo() == null || message.getTo().length() == 0) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) {
                callback.onError(ERROR_NO_RECEIVER, "no receiver");
            }
            return;
        }
        conversationIn(storeOf(user), message.getTo()).addMessage(message);
        message.status = online ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        if (callback != null) {
            if (online) {
                callback.onSuccess();
            } else {
                callback.onError(ERROR_NOT_CONNECTED, "not connected");
            }
        }
    }

    /**
     * A message arriving for its receiver (getTo(); a group message for the logged-in user).
     * A command message is only broadcast; any other is stored unread in the conversation with
     * its sender (or its group) and announced when its receiver is logged in.
     */
    public void deliverMessage(EMMessage message) {
        String user;
        boolean online;
        synchronized (this) {
            user = currentUser;
            online = connected;
        }
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        String owner = group ? user : message.getTo();
        boolean forCurrent = online && owner != null && owner.equals(user);
        Intent intent;
        if (message.getType() == EMMessage.Type.CMD) {
            intent = new Intent(ACTION_CMD_MESSAGE);
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("message", message);
        } else {
            message.unread = true;
            conversationIn(storeOf(owner), group ? message.getTo() : message.getFrom()).addMessage(message);
            intent = new Intent(ACTION_NEW_MESSAGE);
            intent.putExtra("from", message.getFrom());
            intent.putExtra("msgid", message.getMsgId());
        }
        Context context = EMChat.getInstance().appContext;
        if (!forCurrent) {
            return;
        }
        if (context == null) {
            Log.w(TAG, "EMChat.init was not called; no broadcast for " + message);
            return;
        }
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }
}
