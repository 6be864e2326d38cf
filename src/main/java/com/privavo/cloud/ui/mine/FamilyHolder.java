package com.privavo.cloud.ui.mine;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Row view references for MyFamilyActivity's list, kept as the row's tag.
 */
public class FamilyHolder {
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView timeView;
    public TextView deleteView;
}
