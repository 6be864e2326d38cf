/*
 * Caches the image, title and excerpt views of one knowledge row, so a recycled row skips lookups.
 */
package com.privavo.cloud.ui.tools;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class HealthKnowledgeViewHolder {
	SimpleDraweeView image;
	TextView title;
	TextView excerpt;
	final HealthKnowledgeListActivity activity;
	HealthKnowledgeViewHolder(HealthKnowledgeListActivity activity){
		this.activity = activity;
	}
}
