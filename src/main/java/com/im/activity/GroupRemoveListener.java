/*
 * Forwards chat SDK group events to one ChatActivity: when the user is removed from a group or the
 * group is dissolved, and that group is the one open in the activity, it shows a toast and closes
 * the activity. Each callback posts its work through runOnUiThread, so the UI is touched only on
 * the main thread.
 */
package com.im.activity;

import com.easemob.chat.GroupReomveListener;
import com.privavo.cloud.util.ToastUtils;

/**
 * 群组change事件监听
 * 实现用户被群组管理员移除的监听
 */
class GroupRemoveListener extends GroupReomveListener {
    final ChatActivity chatActivity;

    GroupRemoveListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onUserRemoved(final String groupId, String groupName) {
        chatActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // For group chats toChatUsername holds the group id, so only the open group's
                // events close the screen.
                if (chatActivity.toChatUsername.equals(groupId)) {
                    ToastUtils.showShortToast("你被群创建者从此群中移除");
                    chatActivity.finish();
                }
            }
        });
    }

    @Override
    public void onGroupDestroy(final String groupId, String groupName) {
        chatActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (chatActivity.toChatUsername.equals(groupId)) {
                    ToastUtils.showShortToast("当前群聊已被群创建者解散");
                    chatActivity.finish();
                }
            }
        });

    }

}
