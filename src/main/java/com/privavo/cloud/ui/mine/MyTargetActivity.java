/*
 * Loads the user's blood-glucose and blood-pressure goals, plus diet, sport and other advice, from
 * the server and shows them on screen. ClickListener routes every tap: back closes the screen,
 * each range row calls showValueDialog, and save sends the eight glucose bounds through
 * MineRequest.saveMyTarget. SaveResultListener receives the save outcome and restores the save
 * controls. The eight float bounds are shared state: showValueDialog reads them, the save sends
 * them, and a successful save copies them into target.
 */
package com.privavo.cloud.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.BloodPressureTarget;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.net.MineRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.widget.ValueDialog;

import java.text.DecimalFormat;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONObject;

public class MyTargetActivity extends CloudBaseActivity {
	ImageView backButton;
	TextView titleText;
	TextView saveText;
	RelativeLayout beforeSleepMinLayout;
	TextView beforeSleepMinText;

	RelativeLayout beforeSleepMaxLayout;
	TextView beforeSleepMaxText;
	RelativeLayout beforeEatMinLayout;
	TextView beforeEatMinText;

	RelativeLayout beforeEatMaxLayout;
	TextView beforeEatMaxText;

	RelativeLayout afterEatMinLayout;
	TextView afterEatMinText;

	RelativeLayout afterEatMaxLayout;
	TextView afterEatMaxText;

	RelativeLayout panelMinLayout;
	TextView panelMinText;
	RelativeLayout panelMaxLayout;
	TextView panelMaxText;
	Button saveButton;
	/**
	 * Session store read once, in initViews, to get the bearer_token sent with the goals request.
	 */
	SessionManager prefs = SessionManager.getInstance();
	/**
	 * Drops a trailing zero decimal and keeps at most one fraction digit, so 7.0f formats as "7"
	 * and 6.8f as "6.8".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.#");
	/**
	 * Eight glucose bounds, one per row, each defaulting to 0. showValueDialog formats them, the
	 * save sends them in this min/max pairing, and a successful save mirrors them into target.
	 */
	float beforeSleepMin;
	float beforeSleepMax;
	float beforeEatMin;
	float beforeEatMax;
	float afterEatMin;
	float afterEatMax;
	float panelMin;
	float panelMax;
	/**
	 * Goal model that a successful save updates; SaveResultListener skips that update while this
	 * is null.
	 */
	Target target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_target);
		// All view lookups, listeners and the server request happen here, so every field holds its
		// view before any click or response arrives.
		this.initViews();
	}

	public void initViews() {
		backButton = (ImageView) this.findViewById(R.id.back);
		titleText = (TextView) this.findViewById(R.id.title);
		saveText = (TextView) this.findViewById(R.id.save);
		saveButton = (Button) this.findViewById(R.id.save_button);
		beforeSleepMinLayout = (RelativeLayout) this
				.findViewById(R.id.mg_before_sleep_min_layout);
		beforeSleepMinText = (TextView) this.findViewById(R.id.mg_before_sleep_min_text);
		beforeEatMinLayout = (RelativeLayout) this.findViewById(R.id.mg_before_eat_min_layout);
		beforeEatMinText = (TextView) this.findViewById(R.id.mg_before_eat_min_text);
		afterEatMinLayout = (RelativeLayout) this.findViewById(R.id.mg_after_eat_min_layout);
		afterEatMinText = (TextView) this.findViewById(R.id.mg_after_eat_min_text);

		beforeSleepMaxLayout = (RelativeLayout) this
				.findViewById(R.id.mg_before_sleep_max_layout);
		beforeSleepMaxText = (TextView) this.findViewById(R.id.mg_before_sleep_max_text);
		beforeEatMaxLayout = (RelativeLayout) this.findViewById(R.id.mg_before_eat_max_layout);
		beforeEatMaxText = (TextView) this.findViewById(R.id.mg_before_eat_max_text);
		afterEatMaxLayout = (RelativeLayout) this.findViewById(R.id.mg_after_eat_max_layout);
		afterEatMaxText = (TextView) this.findViewById(R.id.mg_after_eat_max_text);

		panelMinLayout = (RelativeLayout) this.findViewById(R.id.mg_panel_min_layout);
		panelMinText = (TextView) this.findViewById(R.id.mg_panel_min_text);
		panelMaxLayout = (RelativeLayout) this.findViewById(R.id.mg_panel_max_layout);
		panelMaxText = (TextView) this.findViewById(R.id.mg_panel_max_text);

		titleText.setText("我的目标");
		saveText.setText("保存");

		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		saveText.setOnClickListener(clickListener);
		beforeSleepMinLayout.setOnClickListener(clickListener);
		beforeEatMinLayout.setOnClickListener(clickListener);
		afterEatMinLayout.setOnClickListener(clickListener);

		beforeSleepMaxLayout.setOnClickListener(clickListener);
		beforeEatMaxLayout.setOnClickListener(clickListener);
		afterEatMaxLayout.setOnClickListener(clickListener);

		panelMinLayout.setOnClickListener(clickListener);
		panelMaxLayout.setOnClickListener(clickListener);

		// Both save controls start hidden, but each already has clickListener attached, so making
		// either visible is enough to enable saving.
		this.saveText.setVisibility(View.GONE);
		this.saveButton.setVisibility(View.GONE);

		// The GET is authorized only by the bearer_token query parameter taken from the session
		// store.
		String url = CloudApplication.urlDomain + "/is_api/patient/get_expect_and_advices/";
		DhNet net = new DhNet(url);
		// Under POLICY_ON_NET_ERROR a cached response for this request is used when the network
		// call fails.
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.addParam("bearer_token", String.valueOf(prefs.getValue("bearer_token")));
		// The response is handled in TargetAndAdviceTask, which fills the goal and advice views.
		net.doGet(new TargetAndAdviceTask(this, this));
	}

	/**
	 * 
	 * @param valueType:
	 *            0 before-sleep min, 1 before-eat min, 2 after-eat min, 3 panel min,
	 *            4 panel max, 5 before-sleep max, 6 before-eat max, 7 after-eat max
	 */
	public void showValueDialog(int valueType) {
		// The dialog starts at "6.8", and each of the eight valueType codes replaces that with the
		// matching bound. Any other code keeps "6.8", so code 4 with panelMax 9.0 gives "9", while
		// code 8 gives "6.8".
		ValueDialog dialog = new ValueDialog(this);
		dialog.setValue("6.8");
		switch (valueType) {
		case 0:
			dialog.setValue(decimalFormat.format(beforeSleepMin));
			break;
		case 1:
			dialog.setValue(decimalFormat.format(beforeEatMin));
			break;
		case 2:
			dialog.setValue(decimalFormat.format(afterEatMin));
			break;
		case 3:
			dialog.setValue(decimalFormat.format(panelMin));
			break;
		case 4:
			dialog.setValue(decimalFormat.format(panelMax));
			break;
		case 5:
			dialog.setValue(decimalFormat.format(beforeSleepMax));
			break;
		case 6:
			dialog.setValue(decimalFormat.format(beforeEatMax));
			break;
		case 7:
			dialog.setValue(decimalFormat.format(afterEatMax));
			break;
		}
	}

	/**
	 * A single listener instance serves every clickable view, so SaveResultListener can reattach
	 * this same object after a save.
	 */
	View.OnClickListener clickListener = new ClickListener(this);

	/**
	 * Passed to MineRequest.saveMyTarget as the callback for the save request.
	 */
	OnResult saveResultListener = new SaveResultListener(this);

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Handles the goals-and-advice response; it keeps a reference to the activity so doInUI can
	 * look up views on that screen.
	 */
	static class TargetAndAdviceTask extends NetTask {
		final MyTargetActivity activity;

		TargetAndAdviceTask(MyTargetActivity activity, Context context) {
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
			// Tagging the response with 100 is what makes the branch in doInUI run; any other
			// transfer value leaves the screen unchanged.
			this.transfer(response, 100);
		}

		@Override
		public void doInUI(Response response, Integer transfer) {
			if (transfer.intValue() == 100) {
				// Each glucose range is read from data.my_glucose_expect and shown as "min - max",
				// for example a before-sleep range of 4.4 to 7.8 shows "4.4 - 7.8".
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
				// Systolic and diastolic values come from data.my_bloodpressure_expect and are set
				// as given, while heart rate uses the same "min - max" form as the glucose ranges.
				BloodPressureTarget bloodPressureTarget = response.modelFrom(BloodPressureTarget.class,
						"data.my_bloodpressure_expect");
				((TextView) this.activity.findViewById(R.id.mg_shrink_pressure))
						.setText(bloodPressureTarget.getSystolic_pressure());
				((TextView) this.activity.findViewById(R.id.mg_diastole_pressure)).setText(bloodPressureTarget
						.getDiastolic_pressure());
				((TextView) this.activity.findViewById(R.id.mg_heart_rate))
						.setText(bloodPressureTarget.getHeart_rate().getMin() + " - "
								+ bloodPressureTarget.getHeart_rate().getMax());
				// Each advice block becomes visible only when its key holds a non-empty string. A
				// missing key yields "" through optString, which leaves that block's visibility as
				// it was.
				JSONObject data = response.jSON().optJSONObject("data");
				if (data != null) {
					Log.i("我的目标", response.result);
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

	static class ClickListener implements View.OnClickListener {
		final MyTargetActivity activity;

		ClickListener(MyTargetActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The view id selects the action. Each range row maps to the showValueDialog code
			// listed on that method, and an unknown id does nothing.
			switch (v.getId()) {
			case R.id.back:
				this.activity.finish();
				return;
			case R.id.save_button:
			case R.id.save:
				// Detaching both save listeners blocks a second save until SaveResultListener
				// reattaches them, on success or on failure.
				this.activity.saveText.setOnClickListener(null);
				this.activity.saveButton.setOnClickListener(null);
				// Background and label switch to a busy look until SaveResultListener restores the
				// save button's background and its label "保存".
				this.activity.saveButton.setBackgroundResource(R.drawable.nm_d_b);
				this.activity.saveButton.setText("正在保存");
				// The eight bounds are passed positionally in the order sleep, eat, after-eat,
				// then panel, each as min then max, so swapping two arguments would swap those
				// goals on the server.
				MineRequest.saveMyTarget(this.activity.getResources(), this.activity.beforeSleepMin,
						this.activity.beforeSleepMax, this.activity.beforeEatMin,
						this.activity.beforeEatMax, this.activity.afterEatMin,
						this.activity.afterEatMax, this.activity.panelMin, this.activity.panelMax,
						this.activity.saveResultListener);
				return;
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

	static class SaveResultListener implements OnResult {
		final MyTargetActivity activity;

		SaveResultListener(MyTargetActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onResult(int statusCode, String errorMsg, Map<String, Object> result) {
			// Any status other than 200 counts as failure. In that case the server's errorMsg is
			// toasted (duration 0 is Toast.LENGTH_SHORT), and the save controls are restored so
			// the user can try again.
			if (statusCode != 200) {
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
				// On success the saved bounds are copied into the in-memory target, keeping it in
				// step with what the server accepted. Nothing is copied when target is null.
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
}
