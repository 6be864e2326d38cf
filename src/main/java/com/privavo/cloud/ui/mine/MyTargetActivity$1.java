package com.privavo.cloud.ui.mine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.BloodPressureTarget;
import com.privavo.cloud.models.Target;

import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * Fills the goal and advice views. The background step tags the response with 100, and the UI step
 * acts only on that tag.
 */
class MyTargetActivity$1 extends NetTask {
	final MyTargetActivity activity;

	MyTargetActivity$1(MyTargetActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onErray(Response response) {
		super.onErray(response);
	}

	@Override
	public void doInBackground(Response response) {
		super.doInBackground(response);
		// Passes the response to doInUI with tag 100. Views must only be touched there.
		this.transfer(response, 100);
	}

	@Override
	public void doInUI(Response response, Integer transfer) {
		if (transfer.intValue() == 100) {
			// Each glucose range is read from data.my_glucose_expect and shown as "min - max".
			Target target = response.modelFrom(Target.class, "data.my_glucose_expect");
			((TextView) this.activity.findViewById(R.id.mg_before_sleep))
					.setText(target.getBefore_sleep().getMin() + " - "
							+ target.getBefore_sleep().getMax());
			((TextView) this.activity.findViewById(R.id.mg_before_eat)).setText(target
					.getBefore_eat().getMin()
					+ " - " + target.getBefore_eat().getMax());
			((TextView) this.activity.findViewById(R.id.mg_after_eat)).setText(target
					.getAfter_eat().getMin()
					+ " - " + target.getAfter_eat().getMax());
			// Systolic and diastolic are set directly, while heart rate is shown as a "min - max"
			// pair.
			BloodPressureTarget bloodPressureTarget = response.modelFrom(BloodPressureTarget.class,
					"data.my_bloodpressure_expect");
			((TextView) this.activity.findViewById(R.id.mg_shrink_pressure))
					.setText(bloodPressureTarget.getSystolic_pressure());
			((TextView) this.activity.findViewById(R.id.mg_diastole_pressure)).setText(bloodPressureTarget
					.getDiastolic_pressure());
			((TextView) this.activity.findViewById(R.id.mg_heart_rate))
					.setText(bloodPressureTarget.getHeart_rate().getMin() + " - "
							+ bloodPressureTarget.getHeart_rate().getMax());
			// optJSONObject returns null when "data" is absent or not an object, and then the
			// whole advice block is skipped.
			JSONObject data = response.jSON().optJSONObject("data");
			if (data != null) {
				Log.i("我的目标", response.result);
				// With the "" default, missing or empty advice leaves its layout as the layout
				// file sets it. Only non-empty advice makes it visible.
				String diet_advice = data.optString("diet_advice", "");
				if (diet_advice.length() > 0) {
					this.activity.findViewById(R.id.mg_plan_diet_layout).setVisibility(View.VISIBLE);
					((TextView) this.activity.findViewById(R.id.mg_plan_diet)).setText(diet_advice);
				}

				String sport_advice = data.optString("sport_advice", "");
				if (sport_advice.length() > 0) {
					this.activity.findViewById(R.id.mg_plan_sport_layout).setVisibility(
							View.VISIBLE);
					((TextView) this.activity.findViewById(R.id.mg_plan_sport))
							.setText(sport_advice);
				}

				String other_advice = data.optString("other_advice", "");
				if (other_advice.length() > 0) {
					this.activity.findViewById(R.id.mg_plan_other_layout).setVisibility(
							View.VISIBLE);
					((TextView) this.activity.findViewById(R.id.mg_plan_other))
							.setText(other_advice);
				}

			}

		}
	}
}
