/*
 * Lets the user choose a daily step target from a fixed picker list and save it. The stored
 * "step_target" value, defaulting to 5000, seeds both the text and the picker selection; picking
 * updates the text and the target field, and saving sends the target to the server, then stores it
 * locally and closes with RESULT_OK.
 */
package com.privavo.cloud.ui.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.util.OnSelectListener;
import com.privavo.cloud.util.PickerView;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SportSetTargetActivity extends CloudBaseActivity {

  private PickerView picker;
  TextView targetText;
  private Button saveButton;
  private TextView knowledgeLink;
  int target;
  /**
   * Index 4 is "5000" in the picker list; it stays selected when the stored target is not one of
   * the listed values.
   */
  private int selectedIndex = 4;
  PreferenceHelper settings = PreferenceHelper.getInstance();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_set_sport_target);
    target = settings.getInt("step_target", 5000);
    initViews();

  }

  private void initViews() {

    NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    navigationBar.setTitle(getString(R.string.sport_target_title_label));
    navigationBar.setRightButtonVisibility(false);
    navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        finish();
      }
    });

    picker = (PickerView) findViewById(R.id.view_sport_target_picker);
    targetText = (TextView) findViewById(R.id.view_sport_target);
    saveButton = (Button) findViewById(R.id.save_button);
    knowledgeLink = (TextView) findViewById(R.id.text_more);
    targetText.setText(target + "");

    List<String> list = new ArrayList<String>();
    int i = 1;
    int j = 0;
    // First part: 1000 to 14000 in steps of 1000, indices 0 to 13; j ends at 14 and carries into
    // the next loop.
    for (i = 1; i < 15; i++, j++) {
      list.add((i * 1000) + "");
      if (target == i * 1000) {
        selectedIndex = j;
      }
    }

    // Second part: 15000 to 50000 in steps of 5000, indices 14 to 21, so a target of 20000 selects
    // index 15.
    for (i = 0; i <= 7; i++, j++) {
      list.add((15000 + i * 5000) + "");
      if (target == 15000 + i * 5000) {
        selectedIndex = j;
      }
    }
    picker.setData(list);
    picker.setSelected(selectedIndex);
    picker.setOnSelectListener(new OnSelectListener() {

      @Override
      public void onSelect(String text) {
        targetText.setText(text);
        target = Integer.valueOf(text);
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SportRequest.setSportTarget(target, new OnResult() {
          @Override
          public void onResult(int statusCode, String info, Map<String, Object> data) {
            // The toast needs status 200, but the local save, the result and finish below run for
            // any status.
            if (statusCode == 200) {
              ToastUtils.showShortToast("设置成功");
            }
            settings.putInt("step_target", target);
            setResult(Activity.RESULT_OK);
            finish();
          }
        });
      }
    });

    knowledgeLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent cderIntent = new Intent(SportSetTargetActivity.this, HealthKnowledgeWebActivity.class);
        startActivity(cderIntent);
      }
    });
  }
}
