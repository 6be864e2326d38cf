package com.privavo.cloud.ui.mine;

import android.view.View;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.net.MineRequest;

/**
 * Dispatches clicks by view id. The save label and the save button run the same save.
 */
class MyTargetActivity$2 implements View.OnClickListener {
	final MyTargetActivity activity;

	MyTargetActivity$2(MyTargetActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.activity.finish();
			return;
		case R.id.save_button:
		case R.id.save:
			// Detaching both save listeners blocks a second save until MyTargetActivity$3
			// reattaches them, on success or on failure.
			this.activity.saveText.setOnClickListener(null);
			this.activity.saveButton.setOnClickListener(null);
			this.activity.saveButton.setBackgroundResource(R.drawable.nm_d_b);
			this.activity.saveButton.setText("正在保存");
			MineRequest.saveMyTarget(this.activity.getResources(), this.activity.beforeSleepMin,
					this.activity.beforeSleepMax, this.activity.beforeEatMin,
					this.activity.beforeEatMax, this.activity.afterEatMin,
					this.activity.afterEatMax, this.activity.panelMin, this.activity.panelMax,
					this.activity.saveResultListener);
			return;
		// These codes must match the switch in showValueDialog: 0–3 are minimums with panel at 3,
		// and panel max is 4, ahead of the other maximums at 5–7.
		case R.id.mg_before_sleep_min_layout:
			this.activity.showValueDialog(0);
			return;
		case R.id.mg_before_eat_min_layout:
			this.activity.showValueDialog(1);
			return;
		case R.id.mg_after_eat_min_layout:
			this.activity.showValueDialog(2);
			return;
		case R.id.mg_panel_min_layout:
			this.activity.showValueDialog(3);
			return;
		case R.id.mg_panel_max_layout:
			this.activity.showValueDialog(4);
			return;
		case R.id.mg_before_sleep_max_layout:
			this.activity.showValueDialog(5);
			return;
		case R.id.mg_before_eat_max_layout:
			this.activity.showValueDialog(6);
			return;
		case R.id.mg_after_eat_max_layout:
			this.activity.showValueDialog(7);
			return;
		}
	}
}
