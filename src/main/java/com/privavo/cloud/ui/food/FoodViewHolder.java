/*
 * Holds one list row's child views so FoodsAdapter.getView finds them only once per inflated row;
 * the holder is stored as the row's tag.
 */
package com.privavo.cloud.ui.food;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class FoodViewHolder {

    final FoodsAdapter adapter;
    public LinearLayout container;
    public TextView timeText;
    public TextView dateText;
    public TextView nameText;
    public ImageView deleteIcon;
    public SimpleDraweeView photo;
    /**
     * Found by the flContainer id; it carries the row's Food tag and the item click listener.
     */
    public View divider;

    FoodViewHolder(FoodsAdapter parent) {
        adapter = parent;
    }
}
