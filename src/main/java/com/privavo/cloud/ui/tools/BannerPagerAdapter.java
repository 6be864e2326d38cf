/*
 * Feeds the activity's list of banner views to a ViewPager. Each page object is the view itself:
 * it is added to the container when its page is created and removed when the page is destroyed.
 */
package com.privavo.cloud.ui.tools;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class BannerPagerAdapter extends PagerAdapter {

    final NewHealthKnowledgeActivity activity;

    BannerPagerAdapter(NewHealthKnowledgeActivity activity){
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.bannerViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page matches its key only when the key is the same view instance returned by
        // instantiateItem.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {

        viewGroup.addView(activity.bannerViews.get(i));
        return activity.bannerViews.get(i);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView(activity.bannerViews.get(i));
    }
}
