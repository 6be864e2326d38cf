package com.privavo.cloud.ui.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

/**
 * Shown after TelConsultActivity has submitted a phone consultation: the number from the "phone"
 * extra that the doctor will call back.
 */
public class TelResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_result);
		((TextView) findViewById(R.id.top_title)).setText(R.string.tel_title);
		findViewById(R.id.right_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.result_tel)).setText("回电号码：" + getIntent().getStringExtra("phone"));
		findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
