/*
 * Holds the icon image and name views of one icon cell, so recycled cells avoid repeated lookups.
 */
package com.privavo.cloud.ui.tools;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class IconItemViewHolder {
    final NewHealthKnowledgeActivity activity;
    NetworkImageView icon;
    TextView name;
    IconItemViewHolder(NewHealthKnowledgeActivity activity){
        this.activity = activity;
    }
}
