/*
 * Backs a grid of videos taken from the parent fragment's videoList, with one extra first cell
 * that offers recording a new video instead of showing a file. Cells are reused through an
 * ImageGridViewHolder stored as the view's tag. Thumbnails share one layout-params object that
 * setItemHeight replaces; it also passes the new size to the fragment's image loader and redraws
 * the grid.
 */
package com.im.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.easemob.util.TextFormater;
import com.im.domain.ImageItem;
import com.im.widget.RecyclingImageView;
import com.valvidor.tangguoyun.R;

class ImageGridAdapter extends BaseAdapter {

	/**
	 * 父ImageGridFragment的引用
	 */
	private final ImageGridFragment fragment;

	/**
	 * 缓存的item view的高度
	 */
	private int cachedHeight = 0;

	/**
	 * item view的布局参数
	 */
	private RelativeLayout.LayoutParams itemLayoutParams;

	private final Context context;

	/**
	 * 构造方法，初始化参数
	 * 
	 * @param imageGridFragment
	 *            父ImageGridFragment的引用
	 */
	public ImageGridAdapter(ImageGridFragment imageGridFragment,
			Context context) {
		this.fragment = imageGridFragment;
		this.context = context;
		itemLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		// One more than the video count because position 0 is the fixed record cell, so an empty
		// list still yields one item.
		return fragment.videoList.size() + 1;

	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no ImageItem and returns null; other positions shift down by one, e.g.
		// position 3 maps to videoList index 2.
		return position == 0 ? null : fragment.videoList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageGridViewHolder holder;
		if (convertView == null) {
			holder = new ImageGridViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_gird_item, parent, false);
			holder.thumbnail = (RecyclingImageView) convertView
					.findViewById(R.id.thumbnail);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.icon_img);

			holder.durationText = (TextView) convertView
					.findViewById(R.id.duration_text);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.id_video_size);
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// New thumbnails take the current shared params so their height matches the latest
			// setItemHeight value.
			holder.thumbnail.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ImageGridViewHolder) convertView.getTag();
		}

		// 重置缓存的高度
		if (holder.thumbnail.getLayoutParams().height != cachedHeight) {
			// A recycled thumbnail may still carry the height from before the last setItemHeight
			// call, so the shared params are applied again.
			holder.thumbnail.setLayoutParams(itemLayoutParams);
		}

		// Position 0 hides the icon and duration and shows a fixed label and drawable instead of a
		// file thumbnail.
		if (position == 0) {
			holder.iconView.setVisibility(View.GONE);
			holder.durationText.setVisibility(View.GONE);
			holder.sizeText.setText("拍摄录像");
			holder.thumbnail.setImageResource(R.drawable.chatfrom_video_bg2);
		} else {
			// Visibility must be restored here because a recycled view may come from position 0,
			// where these views were hidden.
			holder.iconView.setVisibility(View.VISIBLE);
			
			ImageItem imageItem = fragment.videoList.get(position - 1);

			holder.durationText.setVisibility(View.VISIBLE);
			holder.durationText.setText(DateUtils.toTime(imageItem.duration));
			holder.sizeText.setText(TextFormater.getDataSize(imageItem.size));
			// 显示的图片为路径文件
			holder.thumbnail.setImageResource(R.drawable.empty_photo);
			// The placeholder set just before means a recycled view shows no stale picture before
			// loadImage handles this file path.
			fragment.imageResizer.loadImage(imageItem.filePath, holder.thumbnail);
		}
		return convertView;
	}

	/**
	 * 设置item的高度
	 */
	public void setItemHeight(int height) {
		// An unchanged height returns early, so no new params are built and no full redraw
		// happens.
		if (height == cachedHeight) {
			return;
		}

		cachedHeight = height;
		// A new params object replaces the old one, and views already on screen pick it up through
		// the height check in getView.
		itemLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, cachedHeight);
		// Keeps the loader's image size in step with the cell height.
		fragment.imageResizer.setImageSize(height);
		notifyDataSetChanged(); // 更新UI
	}
}
