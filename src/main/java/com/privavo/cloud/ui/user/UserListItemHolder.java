/*
 * Holds the avatar, title and icon views of one user list row.
 */
package com.privavo.cloud.ui.user;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class UserListItemHolder {
    public SimpleDraweeView avatarView;
    public TextView titleView;
    public ImageView iconView;
}
