/*
 * Lets the user fill in one sport record and saves it through SportRequest, either adding a new
 * record or updating the one received. The chosen type sets the calories per minute, and the
 * duration field's watcher keeps the calorie total equal to that rate times the minutes typed. The
 * time picker changes only the start time's hour and minute and keeps its date. Saving checks the
 * type and duration, writes the fields into record, and finishes only after the server answers
 * with code 200. Any other answer shows its message and leaves the screen open.
 */
package com.privavo.cloud.ui.sport;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.privavo.cloud.CloudBaseActivity;
import com.privavo.cloud.models.Sport;
import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.net.AddSportRecordResponse;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.SportRequest;
import com.privavo.cloud.util.LoadingDialog;
import com.privavo.cloud.util.ToastUtils;
import com.privavo.cloud.widget.NavigationBar;
import com.valvidor.tangguoyun.R;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * Adds a sport record, or edits the one passed as "EXTRA_DATA": its type (SportTypeActivity),
 * start time, minutes and memo. The saved record goes back as "EXTRA_DATA" with RESULT_OK.
 */
public class SportEventActivity extends CloudBaseActivity implements View.OnClickListener {

    SportRecord record;
    /**
     * True when a record came in the intent. It picks the title, the update call over the add
     * call, and whether the server's id is copied back.
     */
    private boolean editing;
    /** Calories per minute of the chosen type. */
    private int consumption;
    private DateTime beginTime;
    private TextView typeText, startTimeText, calorieText;
    private EditText durationInput, remarkInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_event);
        record = (SportRecord) getIntent().getSerializableExtra("EXTRA_DATA");
        editing = record != null;
        if (!editing) {
            record = new SportRecord();
        }
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle(editing ? R.string.edit_sport : R.string.add_sport);
        navigationBar.setRightButtonVisibility(false);
        navigationBar.setLeftButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        typeText = (TextView) findViewById(R.id.tv_sport_type);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        durationInput = (EditText) findViewById(R.id.et_duration_time);
        calorieText = (TextView) findViewById(R.id.tv_calori_sum);
        remarkInput = (EditText) findViewById(R.id.et_remark);
        findViewById(R.id.view_sport_type).setOnClickListener(this);
        findViewById(R.id.view_start_time).setOnClickListener(this);
        findViewById(R.id.bt_complete).setOnClickListener(this);
        durationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calorieText.setText("" + consumption * getDuration());
            }
        });
        if (editing) {
            beginTime = new DateTime(record.getBegin_time());
            // The rate is rebuilt from the stored totals by integer division: 250 calories over 30
            // minutes gives 8, so saving again without picking a type stores 240. Zero minutes
            // gives a rate of 0.
            consumption = record.getDuration() > 0 ? record.getCalories() / record.getDuration() : 0;
            typeText.setText(record.getName());
            remarkInput.setText(record.getMemo());
            // Set after consumption so that the watcher it fires shows the right calorie total at
            // once.
            durationInput.setText("" + record.getDuration());
        } else {
            // Seconds and milliseconds are cleared because the picker can only set hour and
            // minute.
            beginTime = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
        }
        startTimeText.setText(beginTime.toString(getString(R.string.sport_time_format)));
    }

    private int getDuration() {
        String text = durationInput.getText().toString();
        // An empty field counts as 0 minutes, which save rejects.
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_sport_type:
                // Request code 1 is the one onActivityResult checks for the chosen type.
                startActivityForResult(new Intent(this, SportTypeActivity.class), 1);
                break;
            case R.id.view_start_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        beginTime = beginTime.withTime(hourOfDay, minute, 0, 0);
                        startTimeText.setText(beginTime.toString(getString(R.string.sport_time_format)));
                    }
                }, beginTime.getHourOfDay(), beginTime.getMinuteOfHour(), true).show();
                break;
            case R.id.bt_complete:
                save();
                break;
        }
    }

    private void save() {
        // A typeId of 0 is taken to mean no type has been chosen yet.
        if (record.getTypeId() == 0) {
            ToastUtils.showShortToast("请选择运动类型");
            return;
        }
        int duration = getDuration();
        if (duration <= 0) {
            ToastUtils.showShortToast("请输入运动时长");
            return;
        }
        record.setBegin_time(beginTime.toDate());
        // The end time is derived, not entered: a start of 08:00 with 45 minutes ends at 08:45.
        record.setEnd_time(beginTime.plusMinutes(duration).toDate());
        record.setDuration(duration);
        // Calories are recomputed from the current rate: 8 per minute over 45 minutes stores 360.
        record.setCalories(consumption * duration);
        record.setMemo(remarkInput.getText().toString());
        LoadingDialog.show(this, "正在保存运动记录");
        OnResult result = new OnResult() {
            @Override
            public void onResult(int statusCode, String statusMessage, Map<String, Object> resultData) {
                LoadingDialog.dismiss();
                if (statusCode == 200) {
                    if (!editing) {
                        // A new record learns its server id here, from the AddSportRecordResponse
                        // that saveSportRecord puts in the result map. An edited record keeps the
                        // id it came with.
                        record.setId(((AddSportRecordResponse) resultData.get("EXTRA_DATA")).getRecord_id());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", record);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShortToast(statusMessage);
                }
            }
        };
        if (editing) {
            SportRequest.updateSportRecord(record, result);
        } else {
            SportRequest.addSportRecord(record, result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored, so the earlier type and rate stay.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Sport sport = (Sport) data.getSerializableExtra("EXTRA_DATA");
            record.setTypeId(sport.getId());
            record.setName(sport.getName());
            consumption = sport.getConsumption();
            typeText.setText(sport.getName());
            // The watcher runs only on text changes, so a new type needs the total refreshed here.
            calorieText.setText("" + consumption * getDuration());
        }
    }
}
