/*
 * Holds two public int fields that a YJKMsg carries in msg_ext.
 */
package com.privavo.cloud.models;

public class YJKMsgExt {

    public int msg_content_type;

    public int user_type;
}
