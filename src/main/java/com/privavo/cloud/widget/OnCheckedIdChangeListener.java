/*
 * Callback taking a RadioGroup and the id of a checked child.
 */
package com.privavo.cloud.widget;

public abstract interface OnCheckedIdChangeListener {
	public abstract void onCheckedIdChanged(RadioGroup group,
			int checkedId);
}
