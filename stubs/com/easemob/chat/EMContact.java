// Stand-in for the Easemob chat SDK's contact (com.easemob.chat.EMContact): the other party of a
// conversation, by user name.
package com.easemob.chat;

public class EMContact {

    protected String username;

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
