package com.privavo.cloud.ui.mine;

import android.widget.Toast;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.net.OnResult;

import java.util.Map;

/**
 * On both outcomes it restores the listeners, background and label that the save click changed.
 */
class MyTargetActivity$3 implements OnResult {
	final MyTargetActivity activity;

	MyTargetActivity$3(MyTargetActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onResult(int statusCode, String errorMsg, Map<String, Object> result) {
		if (statusCode != 200) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this.activity, errorMsg, 0).show();
			this.activity.saveText.setOnClickListener(this.activity.clickListener);
			this.activity.saveButton.setOnClickListener(this.activity.clickListener);
			this.activity.saveButton.setBackgroundResource(R.drawable.nm_d_o);
			this.activity.saveButton.setText("保存");
		} else {
			Toast.makeText(this.activity, "保存成功！", 0).show();
			this.activity.saveText.setOnClickListener(this.activity.clickListener);
			this.activity.saveButton.setOnClickListener(this.activity.clickListener);
			this.activity.saveButton.setBackgroundResource(R.drawable.nm_d_o);
			this.activity.saveButton.setText("保存");
			// target is updated only after a successful save, so a failed save leaves it as it
			// was. A null target is skipped.
			if (this.activity.target != null) {
				this.activity.target.setPanel_max(this.activity.panelMax);
				this.activity.target.setPanel_min(this.activity.panelMin);
				this.activity.target.getAfter_eat().setMin(this.activity.afterEatMin);
				this.activity.target.getAfter_eat().setMax(this.activity.afterEatMax);
				this.activity.target.getBefore_eat().setMin(this.activity.beforeEatMin);
				this.activity.target.getBefore_eat().setMax(this.activity.beforeEatMax);
				this.activity.target.getBefore_sleep().setMin(this.activity.beforeSleepMin);
				this.activity.target.getBefore_sleep().setMax(this.activity.beforeSleepMax);
			}
		}
	}
}
