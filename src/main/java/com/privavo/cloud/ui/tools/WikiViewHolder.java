/*
 * Caches the image, title and excerpt views of one wiki row.
 */
package com.privavo.cloud.ui.tools;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class WikiViewHolder {
    public SimpleDraweeView image;
    public TextView title;
    public TextView excerpt;
}
