/*
 * Advances an image banner by one page each time a message with what equal to 1 arrives. The
 * activity is held weakly, so a message delivered after the activity is gone does nothing.
 */
package com.privavo.cloud.ui.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class BannerHandler extends Handler {
    WeakReference<Activity> activityRef;
    NewHealthKnowledgeActivity knowledgeActivity;
    BannerHandler(Activity activity){
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if(1==msg.what){
            Activity activity = activityRef.get();
            if(null!=activity&&activity instanceof NewHealthKnowledgeActivity){
                NewHealthKnowledgeActivity knowledgeActivity = (NewHealthKnowledgeActivity) activity;
                // The page wraps from the last head image back to the first. With three images,
                // currentPage 2 becomes 0 and currentPage 1 becomes 2.
                if(knowledgeActivity.currentPage == knowledgeActivity.headImages.size() - 1){
                    knowledgeActivity.currentPage = 0;
                }else{
                    knowledgeActivity.currentPage ++;
                }
                knowledgeActivity.bannerPager.setCurrentItem(knowledgeActivity.currentPage);
            }
        }
    }
}
