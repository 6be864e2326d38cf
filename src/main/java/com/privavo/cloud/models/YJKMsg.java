/*
 * Carries one message as public fields, with its extra data nested in a YJKMsgExt.
 */
package com.privavo.cloud.models;

public class YJKMsg {

    public String hx_msgid;

    public String msg_content;

    public String from_hxuser;

    public String to_hxuser;

    public long msg_time;

    public String chat_type;

    public YJKMsgExt msg_ext;
}
