package com.privavo.cloud.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.widget.ValueDialog;

import java.text.DecimalFormat;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.cache.CachePolicy;

/**
 * Screen showing the user's glucose, blood-pressure and heart-rate goals and advice text from the
 * server. The eight glucose limits are held as floats and are sent together on save.
 */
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
	SessionManager prefs = SessionManager.getInstance();
	/**
	 * Keeps at most one decimal and drops a trailing zero: 6.0 shows as "6", and 7.25 shows as
	 * "7.2" under the default half-even rounding.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.#");
	/**
	 * These eight fields are what a save sends, and they are copied into target only after a
	 * successful save.
	 */
	float beforeSleepMin;
	float beforeSleepMax;
	float beforeEatMin;
	float beforeEatMax;
	float afterEatMin;
	float afterEatMax;
	float panelMin;
	float panelMax;
	Target target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_target);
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

		// The back, save-button and save-label clicks all go to the one shared listener, which
		// tells them apart by view id.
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

		// Both save controls start hidden, and nothing in this class makes them visible.
		this.saveText.setVisibility(View.GONE);
		this.saveButton.setVisibility(View.GONE);

		String url = CloudApplication.urlDomain + "/is_api/patient/get_expect_and_advices/";
		DhNet net = new DhNet(url);
		// A cached response is used when the network request fails.
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		// A missing token is sent as the text "null", because String.valueOf does not throw on
		// null.
		net.addParam("bearer_token", String.valueOf(prefs.getValue("bearer_token")));
		// The response is handled in MyTargetActivity$1, which fills the goal and advice views.
		net.doGet(new MyTargetActivity$1(this, this));
	}

	/**
	 * 
	 * @param valueType:
	 *            0 before-sleep min, 1 before-eat min, 2 after-eat min, 3 panel min,
	 *            4 panel max, 5 before-sleep max, 6 before-eat max, 7 after-eat max
	 */
	public void showValueDialog(int valueType) {
		ValueDialog dialog = new ValueDialog(this);
		// "6.8" is left in place only when valueType is outside 0–7. Every listed case overwrites
		// it.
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
	 * The same instance is detached while a save runs and reattached afterwards, so all clickable
	 * views keep sharing it.
	 */
	View.OnClickListener clickListener = new MyTargetActivity$2(this);

	/**
	 * Receives the outcome of MineRequest.saveMyTarget and restores the save controls.
	 */
	OnResult saveResultListener = new MyTargetActivity$3(this);

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
