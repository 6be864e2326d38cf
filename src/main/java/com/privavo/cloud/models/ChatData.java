/*
 * Plain holder for one chat-list row, filled through its setters. The partner's shown name, avatar
 * and user type sit beside the last message's content, its type, a length and its time.
 */
package com.privavo.cloud.models;

/**
 * A stored row of the chat list: the last message with one partner (uid) of one user (user_id).
 */
public class ChatData {
    /**
     * id has no getter or setter, so only code that sets the field directly fills it.
     */
    private int id;
    private String avatar;
    private String name;
    private String msg_content;
    private String user_type;
    private int msg_content_type;
    private int msg_tip_length;
    private int uid;
    private int user_id;
    /**
     * A long, wide enough for millisecond time stamps.
     */
    private long msg_time;

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMsg_content() { return msg_content; }
    public void setMsg_content(String msg_content) { this.msg_content = msg_content; }
    public String getUser_type() { return user_type; }
    public void setUser_type(String user_type) { this.user_type = user_type; }
    public int getMsg_content_type() { return msg_content_type; }
    public void setMsg_content_type(int msg_content_type) { this.msg_content_type = msg_content_type; }
    public int getMsg_tip_length() { return msg_tip_length; }
    public void setMsg_tip_length(int msg_tip_length) { this.msg_tip_length = msg_tip_length; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }
    public long getMsg_time() { return msg_time; }
    public void setMsg_time(long msg_time) { this.msg_time = msg_time; }
}
