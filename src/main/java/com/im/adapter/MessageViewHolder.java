/*
 * Caches the child views of one chat message row, so a recycled row needs no new lookups. These
 * include the avatar, name and text fields, the image and thumbnail, the status icon, the progress
 * bar and the left and right layouts.
 */
package com.im.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class MessageViewHolder {
	ImageView avatarIcon;
	TextView nameText;
	TextView titleText;
	TextView detailText;
	TextView contentText;
	ImageView rightIcon;
	ImageView imageContent;
	ImageView statusIcon;
	ProgressBar progressBar;
	TextView durationText;
	TextView sizeText;
	TextView timeText;
	LinearLayout leftLayout;
	TextView descriptionText;
	TextView subtitleText;
	SimpleDraweeView thumbnailView;
	LinearLayout rightLayout;
}
