/*
 * Base activity that tells the chat SDK's manager an activity resumed, after the parent's own
 * resume.
 */
package com.im.activity;

import com.easemob.chat.EMChatManager;
import com.privavo.cloud.CloudBaseActivity;

public class ChatBaseActivity extends CloudBaseActivity {
    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().activityResumed();
    }
}
