// Stand-in for the Easemob chat SDK's group (com.easemob.chat.EMGroup): a contact named by its
// group id.
package com.easemob.chat;

public class EMGroup extends EMContact {

    private final String groupName;

    public EMGroup(String groupId, String groupName) {
        super(groupId);
        this.groupName = groupName;
    }

    public String getGroupId() {
        return username;
    }

    public String getGroupName() {
        return groupName;
    }
}
