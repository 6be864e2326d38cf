/*
 * Keeps a single child checked in its RadioGroup. Under suppressCallback it unchecks the
 * previously recorded child, so that uncheck does not re-enter this method, and then records this
 * button's id. The checked flag is not consulted.
 */
package com.privavo.cloud.widget;

import android.widget.CompoundButton;

class RadioGroupCheckListener implements CompoundButton.OnCheckedChangeListener {
	final RadioGroup group;

	RadioGroupCheckListener(RadioGroup group) {
		this.group = group;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		if (!this.group.suppressCallback) {
			this.group.suppressCallback = true;

			if (this.group.checkedId != -1) {
				this.group.setChildChecked(this.group.checkedId, false);
			}

			this.group.suppressCallback = false;
			int checkedId = buttonView.getId();
			this.group.setCheckedId(checkedId);
		}
	}
}
