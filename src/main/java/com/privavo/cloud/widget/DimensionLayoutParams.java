/*
 * Builds LinearLayout child params that accept a missing layout_width or layout_height. Either
 * dimension falls back to WRAP_CONTENT instead of being required.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DimensionLayoutParams extends LinearLayout.LayoutParams {

	public DimensionLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DimensionLayoutParams(int width, int height) {
		super(width, height);
	}

	@Override
	protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
		if (a.hasValue(widthAttr)) {
			this.width = a.getLayoutDimension(widthAttr, "layout_width");
		} else {
			this.width = DimensionLayoutParams.WRAP_CONTENT;

		}

		if (a.hasValue(heightAttr)) {
			this.height = a.getLayoutDimension(heightAttr, "layout_height");
		} else {
			this.height = DimensionLayoutParams.WRAP_CONTENT;
		}
	}

}
