// Stand-in for the Easemob chat SDK's command body (com.easemob.chat.CmdMessageBody): a command
// message carries its data in the message attributes; the body names the action.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public final String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
