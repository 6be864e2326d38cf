package com.privavo.cloud.widget;

import android.content.Context;

/**
 * EffectPickerDialog under the names the older screens use; its title and items may change
 * between shows.
 */
public class SelectTextDialog extends EffectPickerDialog {

	public SelectTextDialog(Context context) {
		super(context);
	}

	public void setTitle(String title) {
		setDialogTitle(title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setAction(String[] items) {
		setItems(items);
		adapter.notifyDataSetChanged();
	}
}
