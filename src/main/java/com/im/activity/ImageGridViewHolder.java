/*
 * Holds the child views of one video grid cell, so ImageGridAdapter can reuse cells without
 * looking them up again.
 */
package com.im.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.im.widget.RecyclingImageView;

class ImageGridViewHolder {
	final ImageGridAdapter adapter;
	RecyclingImageView thumbnail;
	ImageView iconView;
	TextView durationText;
	TextView sizeText;

	ImageGridViewHolder(ImageGridAdapter imageGridAdapter) {

		this.adapter = imageGridAdapter;
	}
}
