package com.privavo.cloud.util;

import android.graphics.Outline;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import java.util.Map;
import java.util.WeakHashMap;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows a remote image in a SimpleDraweeView, optionally at an aspect ratio (width / height),
 * with rounded corners and an image for a failed load.
 */
public class ImageLoader2 {

	public static void display(SimpleDraweeView view, String url) {
		view.setImageURI(url == null ? null : Uri.parse(url));
	}

	public static void displayImage(SimpleDraweeView view, String url) {
		display(view, url);
	}

	public static void displayImage(SimpleDraweeView view, String url, float aspectRatio) {
		setAspectRatio(view, aspectRatio);
		display(view, url);
	}

	public static void load(SimpleDraweeView view, String url) {
		display(view, url);
	}

	public static void loadImage(SimpleDraweeView view, String url) {
		display(view, url);
	}

	public static void loadImage(SimpleDraweeView view, String url, float aspectRatio) {
		setAspectRatio(view, aspectRatio);
		display(view, url);
	}

	public static void displayRounded(SimpleDraweeView view, String url, int failureRes, final float radius) {
		view.setHierarchy(new GenericDraweeHierarchyBuilder(view.getResources())
				.setFailureImage(view.getResources().getDrawable(failureRes)).build());
		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View v, Outline outline) {
				outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
			}
		});
		view.setClipToOutline(true);
		display(view, url);
	}

	private static final Map<View, Float> aspectRatios = new WeakHashMap<View, Float>();

	/**
	 * Once the view is laid out, its height follows its width. A view reused for another image
	 * keeps its one listener and takes the new ratio.
	 */
	private static void setAspectRatio(SimpleDraweeView view, float aspectRatio) {
		if (aspectRatios.put(view, aspectRatio) != null) {
			view.requestLayout();
			return;
		}
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				int height = (int) ((right - left) / aspectRatios.get(v));
				if (params != null && right > left && params.height != height) {
					params.height = height;
					v.setLayoutParams(params);
				}
			}
		});
	}
}
