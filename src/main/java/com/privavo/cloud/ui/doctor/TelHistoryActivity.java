package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

/**
 * The "历史" screen of TelConsultActivity. No server call lists past phone consultations, so it
 * shows only its bar.
 */
public class TelHistoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_history);
		((TextView) findViewById(R.id.top_title)).setText("历史");
		findViewById(R.id.right_text).setVisibility(View.GONE);
		findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
