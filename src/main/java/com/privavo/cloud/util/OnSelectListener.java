package com.privavo.cloud.util;

/**
 * Told by PickerView which item is selected once a scroll comes to rest.
 */
public interface OnSelectListener {
	void onSelect(String text);
}
