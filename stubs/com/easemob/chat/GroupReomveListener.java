// Stand-in for the Easemob chat SDK's group-removal listener (com.easemob.chat.GroupReomveListener,
// the SDK's own spelling). Registered with EMGroupManager.
package com.easemob.chat;

public abstract class GroupReomveListener {

    public abstract void onUserRemoved(String groupId, String groupName);

    public abstract void onGroupDestroy(String groupId, String groupName);
}
