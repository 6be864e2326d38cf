// Stand-in for the Easemob chat SDK's message (com.easemob.chat.EMMessage): id, sender,
// receiver, time, type, body, attributes, direction and send status. Parcelable, as it travels in
// the command broadcast.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;
    /** A received message stays unread until its conversation is reset or the message is acked. */
    boolean unread;

    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private HashMap<String, Object> attributes = new HashMap<String, Object>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** A message this user sends; EMChatManager.sendMessage sets the sender. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    /** A message that arrives for this user; EMChatManager.deliverMessage stores it. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.unread = true;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver: a user name, or a group id for a group message. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public int getIntAttribute(String name, int defaultValue) {
        try {
            return getIntAttribute(name);
        } catch (EaseMobException e) {
            return defaultValue;
        }
    }

    public int getIntAttribute(String name) throws EaseMobException {
        Object value = attributes.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                throw new EaseMobException("attribute " + name + " is not an int: " + value);
            }
        }
        throw new EaseMobException("no int attribute " + name);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public String getStringAttribute(String name) throws EaseMobException {
        Object value = attributes.get(name);
        if (value == null) {
            throw new EaseMobException("no string attribute " + name);
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return "EMMessage{" + msgId + " " + type + " " + from + "->" + to + " " + status + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(msgId);
        out.writeString(from);
        out.writeString(to);
        out.writeLong(msgTime);
        out.writeString(type.name());
        out.writeString(chatType.name());
        out.writeString(direct.name());
        out.writeString(status.name());
        out.writeInt(isAcked ? 1 : 0);
        out.writeInt(unread ? 1 : 0);
        out.writeSerializable(body);
        out.writeSerializable(attributes);
    }

    @SuppressWarnings("unchecked")
    private EMMessage(Parcel in) {
        msgId = in.readString();
        from = in.readString();
        to = in.readString();
        msgTime = in.readLong();
        type = Type.valueOf(in.readString());
        chatType = ChatType.valueOf(in.readString());
        direct = Direct.valueOf(in.readString());
        status = Status.valueOf(in.readString());
        isAcked = in.readInt() != 0;
        unread = in.readInt() != 0;
        body = (MessageBody) in.readSerializable();
        attributes = (HashMap<String, Object>) in.readSerializable();
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            return new EMMessage(in);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
