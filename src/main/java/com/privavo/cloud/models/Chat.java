/*
 * Bean for one chat message. It holds numeric user, peer and session ids, content-type and
 * message-type codes, a long timestamp, text content, an image-and-text list of Wiki items and the
 * other party's User profile. The accessors only read and write fields, with no checks.
 */
package com.privavo.cloud.models;

import java.util.List;

public class Chat {
    int id;
    /*
    消息发送类型
     */
    int msg_content_type;
    /**
     * Stored as a raw long with no unit applied; it keeps whatever value the setter received.
     */
    long msg_time;
    String msg_content;
    /**
     * other_user_uid and other_user_profile are set separately, and nothing here keeps them
     * consistent.
     */
    int other_user_uid;
    User other_user_profile;
    int msg_tip_length;
    int session_id;
    int msg_type;
    int user_id;
    String _msg_it;
    /**
     * Null unless set. The getter returns the stored list itself, so changes made through it alter
     * this message.
     */
    List<Wiki> msg_content_image_and_text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMsg_content_type() {
        return msg_content_type;
    }

    public void setMsg_content_type(int msg_content_type) {
        this.msg_content_type = msg_content_type;
    }

    public long getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(long msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public int getOther_user_uid() {
        return other_user_uid;
    }

    public void setOther_user_uid(int other_user_uid) {
        this.other_user_uid = other_user_uid;
    }

    public User getOther_user_profile() {
        return other_user_profile;
    }

    public void setOther_user_profile(User other_user_profile) {
        this.other_user_profile = other_user_profile;
    }

    public int getMsg_tip_length() {
        return msg_tip_length;
    }

    public void setMsg_tip_length(int msg_tip_length) {
        this.msg_tip_length = msg_tip_length;
    }

    public int getSession_id() {
        return session_id;
    }

    public void setSession_id(int session_id) {
        this.session_id = session_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public List<Wiki> getMsg_content_image_and_text() {
        return msg_content_image_and_text;
    }

    public void setMsg_content_image_and_text(List<Wiki> msg_content_image_and_text) {
        this.msg_content_image_and_text = msg_content_image_and_text;
    }

    /**
     * These accessor names keep the field's leading underscore.
     */
    public String get_msg_it() {
        return _msg_it;
    }

    public void set_msg_it(String _msg_it) {
        this._msg_it = _msg_it;
    }
}
