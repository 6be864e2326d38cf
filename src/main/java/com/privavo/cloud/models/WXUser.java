/*
 * Holds one binding record as six package-private fields, each with a getter and setter: three int
 * identifiers, two strings and a long time value. No logic links the fields, so nothing checks
 * that they agree with each other.
 */
package com.privavo.cloud.models;

public class WXUser {
    int id;
    int wx_bind_id;
    int wx_uid;
    String wx_useravatar;
    String wx_name;
    /**
     * A long, unlike the int fields, so it can hold values beyond the int range.
     */
    long wx_bind_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWx_bind_id() {
        return wx_bind_id;
    }

    public void setWx_bind_id(int wx_bind_id) {
        this.wx_bind_id = wx_bind_id;
    }

    public int getWx_uid() {
        return wx_uid;
    }

    public void setWx_uid(int wx_uid) {
        this.wx_uid = wx_uid;
    }

    public String getWx_useravatar() {
        return wx_useravatar;
    }

    public void setWx_useravatar(String wx_useravatar) {
        this.wx_useravatar = wx_useravatar;
    }

    public String getWx_name() {
        return wx_name;
    }

    public void setWx_name(String wx_name) {
        this.wx_name = wx_name;
    }

    public long getWx_bind_time() {
        return wx_bind_time;
    }

    public void setWx_bind_time(long wx_bind_time) {
        this.wx_bind_time = wx_bind_time;
    }

}
