/*
 * Glucose entry screen with a ruler wheel for the value, rows for measurement period, target
 * range, remark and time, and a save button. A host calls setMeasurement, and optionally setRemark
 * and setListener, before the view is built. onCreateView builds the views once, and updateViews
 * pushes the fields into them. Picking a period, a remark or a time updates the fields and labels
 * in place, and updatePanel rescales the ruler to the user's target from the session store. submit
 * hands the value, both periods, the manual flag, the remark and the time to the MeasureListener.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseFragment;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.ui.mine.MyTargetActivity;
import com.privavo.cloud.ui.user.LoginActivity;
import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.widget.DateTimeListener;
import com.privavo.cloud.widget.DateTimePickerDialog;
import com.privavo.cloud.widget.EffectPickerDialog;
import com.privavo.cloud.widget.InputDialog;
import com.privavo.cloud.widget.RulerWheel;
import com.privavo.cloud.widget.ValueChangeListener;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class MeasureResultFragment extends CloudBaseFragment {

    static boolean updating = false;

	RulerWheel ruler;
	private View rootView;
	TextView valueText;
	private View periodView;
	private Button saveButton;
	private View remarkView;
    private View timeView;
	private View targetView;
	private TextView rangeText;
	TextView periodText;
	TextView remarkText;
    TextView timeText;
    /**
     * Shared session store; its "user_target" entry decides whether the ruler uses the user's
     * target bounds or the fixed 1.1 to 33.3 scale.
     */
    SessionManager dataStore = SessionManager.getInstance();
	private MeasureListener listener;
	/**
	 * Sent to the listener as 0 or 1; setGlucoseValue is the only place that sets it to 1.
	 */
	private int manuallySet = 0;
	/**
	 * 血糖测量时段的参考值
	 */
	int period = -100;

	String remark;
	private float glucoseValue;
	/**
	 * Set with period in setMeasurement so the listener gets both the starting period and the one
	 * chosen later; -100 until then.
	 */
	private int initialPeriod = -100;
	/**
	 * When true, the time row ignores taps, and updateViews still attaches the ruler listener.
	 */
	boolean readOnly = false;
    /**
     * Captured when the fragment is constructed; setMeasurement or the time picker replace it.
     */
    DateTime measureTime = DateTime.now();

	/**
	 * Re-read from the session store on each updateViews and updatePanel call, so a target saved
	 * on the target screen shows up on the next refresh.
	 */
	private Target target;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused when the fragment's view is recreated. A View can have
		// only one parent, so it is detached from the old container before being returned again.
		if (rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
		} else {
			// Runs only on the first call, so fields set with setMeasurement after this point
			// never reach the views.
			initViews(inflater, container);
            updateViews();
		}
		return rootView;
	}

    private void updateViews() {
        if (measureTime == null)
            measureTime = DateTime.now();
		updating = false;
		// The wheel writes back into glucoseValue only in this branch, when no value was preset or
		// the screen is read-only. Each turn goes through setGlucoseValue, which also marks the
		// value as manual.
		if (glucoseValue == 0 || readOnly) {
			ruler.setValueChangeListener(new ValueChangeListener() {
				@Override
				public void onValueChanged(float value) {
					setGlucoseValue(value);
                    valueText.setTextColor(ruler.getGlucoseLevelColor());
					valueText.setText("" + value);
				}
			});
		} else {
            // For a preset value nothing listens to the wheel, so glucoseValue keeps what
            // setMeasurement stored and only the text colour is refreshed here.
            valueText.setTextColor(ruler.getGlucoseLevelColor());
		}

		// updatePanel sets the ruler and labels first. The block below then calls setRange again
		// for periods 10, 0 to 5 and 7, overriding it, while periods 9 and 11 keep updatePanel's
		// setting.
		updatePanel();
		// Pushes a remark given before the views existed into the remark row.
		setRemark(remark);

        timeText.setText(StringUtils.getFormattedString(R.string.event_date, measureTime.getMonthOfYear(),
                measureTime.getDayOfMonth(), measureTime.getHourOfDay(), measureTime.getMinuteOfHour()));

		if (dataStore.get("user_target") != null) {
			target = (Target) dataStore.get("user_target");
            // Period 10 uses the fixed 1.1 to 33.3 bounds even when the user has a target, unlike
            // updatePanel, which uses the target's panel bounds for it.
            if(period == 10){
                ruler.setRange(glucoseValue, 1.1F, 33.3F,
                        6.1F, period);
                rangeText.setText("\u4e34\u65f6\u6d4b\u8bd5");
            }else if(period == 0 || period==2 ||period==4){
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(),6.1F, period);
                rangeText.setText(target.getBefore_eat().getMin() + "-" + target.getBefore_eat().getMax());
            }else if (period == 1 || period==3 || period==5) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
                rangeText.setText(target.getAfter_eat().getMin() + "-" + target.getAfter_eat().getMax());
            }else if (period == 7) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(),6.1F, period);
                rangeText.setText(target.getBefore_sleep().getMin() + "-" + target.getBefore_sleep().getMax());
            }
		} else {
			// Without a target the ruler always gets the fixed scale and period 10, whatever
			// period is selected.
			ruler.setRange(glucoseValue, 1.1F, 33.3F, 6.1F,
                    10);
			rangeText.setText("\u5c1a\u672a\u767b\u5f55");
		}

        valueText.setTextColor(ruler.getGlucoseLevelColor());
		// Reads the value back from the ruler after setRange, so the field and the text show the
		// wheel's value, not the raw preset.
		glucoseValue = ruler.getValue();
		valueText.setText("" + glucoseValue);
	}

	private void initViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.glucose_value_measure, container, false);
		ruler = (RulerWheel) rootView.findViewById(R.id.wheel);
		valueText = (TextView) rootView.findViewById(R.id.glucose_value);
		rangeText = (TextView) rootView.findViewById(R.id.glucose_range);
		periodText = (TextView) rootView.findViewById(R.id.glucose_period);

        periodView = rootView.findViewById(R.id.measure_period);
        saveButton = (Button) rootView.findViewById(R.id.glucose_save);
        saveButton.setVisibility(View.VISIBLE);
        remarkView = rootView.findViewById(R.id.glucose_remark);
        remarkText = (TextView) rootView.findViewById(R.id.remark_text);
        targetView = rootView.findViewById(R.id.measure_range);
        timeView = rootView.findViewById(R.id.measure_time);
        timeText = (TextView) rootView.findViewById(R.id.time_text);

        // One listener serves every row. It branches on view id, and any id without a case does
        // nothing.
        targetView.setOnClickListener(clickListener);
        periodView.setOnClickListener(clickListener);
        remarkView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        timeView.setOnClickListener(clickListener);
	}

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            switch (arg0.getId()) {
                case R.id.measure_period:
                    // The nine list entries map to period codes. Positions 0 to 5 keep their
                    // number, 6 becomes 7, 7 becomes 11 and 8 becomes 9, so tapping the eighth
                    // entry stores 11. Codes 6, 8 and 10 never come from this picker.
                    final EffectPickerDialog effectDialog = new EffectPickerDialog(getActivity());
                    effectDialog.setItems(new String[] { "\u7a7a\u8179",
                            "\u65e9\u9910\u540e", "\u5348\u9910\u524d",
                            "\u5348\u9910\u540e", "\u665a\u9910\u524d", "\u665a\u9910\u540e",
                            "\u7761\u524d", "\u591c\u95f4",
                            "\u968f\u673a"});
                    effectDialog.setDialogTitle("\u9009\u62e9\u65f6\u95f4\u6bb5");
                    effectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            if (position == 0) {
                                period = 0;
                                periodText.setText("\u7a7a\u8179");
                            } else if (position == 1) {
                                period = 1;
                                periodText.setText("\u65e9\u9910\u540e");
                            } else if (position == 2) {
                                period = 2;
                                periodText.setText("\u5348\u9910\u524d");
                            } else if (position == 3) {
                                period = 3;
                                periodText.setText("\u5348\u9910\u540e");
                            } else if (position == 4) {
                                period = 4;
                                periodText.setText("\u665a\u9910\u524d");
                            } else if (position == 5) {
                                period = 5;
                                periodText.setText("\u665a\u9910\u540e");
                            } else if (position == 6) {
                                period = 7;
                                periodText.setText("\u7761\u524d");
                            } else if (position == 7) {
                                period = 11;
                                periodText.setText("\u591c\u95f4");
                            } else if (position == 8) {
                                period = 9;
                                periodText.setText("\u968f\u673a");
                            }
                            // Rescales the ruler and refreshes the range text for the new period
                            // before the dialog closes.
                            updatePanel();
                            effectDialog.dismiss();
                        }
                    });
                    effectDialog.show();
                    break;
                case R.id.measure_range:
                    Intent intent = new Intent();
                    // With no logged-in user the range row opens login instead of the target
                    // screen.
                    if (SessionManager.getInstance().getUser() == null)
                        intent.setClass(getActivity(), LoginActivity.class);
                    else
                        intent.setClass(getActivity(), MyTargetActivity.class);
                    startActivity(intent);
                    break;
                case R.id.glucose_remark:
                    showRemarkDialog();
                    break;
                case R.id.glucose_save:
                    submit();
                    break;
                case R.id.left_button:
                    dataStore.put("go_to_my_doctor", true);
                    getActivity().finish();
                    break;
                case R.id.measure_time:
                    if (!readOnly)
                        showTimePicker();
                    break;
                case R.id.glucose_graph:
                    // Opens HealthDataActivity and finishes the host activity, so back navigation
                    // does not return to this entry screen.
                    intent = new Intent();
                    intent.setClass(getActivity(), HealthDataActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * Every write through here flags the value as manual. submit also calls it, so any submitted
     * measurement carries manuallySet 1.
     */
    private void setGlucoseValue(float value) {
		glucoseValue = value;
		manuallySet = 1;
	}

	/**
	 * 根据设置的目标更新当前的血糖标尺
	 */
	final void updatePanel() {
		// With a target, periods 0, 2 and 4 show the before-eat range, 1, 3 and 5 the after-eat
		// range, and 7, 11 and 9 the before-sleep range, all on the target's panel bounds. Any
		// other code, such as the initial -100, leaves the ruler and both labels untouched.
		if (dataStore.get("user_target") != null) {
			target = (Target) dataStore.get("user_target");
            // Period 10 sets only the range text; the period label keeps whatever it showed
            // before.
            if(period == 10){
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
                rangeText.setText("\u4e34\u65f6\u6d4b\u8bd5");
            }else if (period == 0) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getBefore_eat().getMin() + "-" + target.getBefore_eat().getMax());
				periodText.setText("\u7a7a\u8179");
			} else if (period == 1) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getAfter_eat().getMin() + "-" + target.getAfter_eat().getMax());
				periodText.setText("\u65e9\u9910\u540e");
			} else if (period == 2) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getBefore_eat().getMin() + "-" + target.getBefore_eat().getMax());
				periodText.setText("\u5348\u9910\u524d");
			} else if (period == 3) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getAfter_eat().getMin() + "-" + target.getAfter_eat().getMax());
				periodText.setText("\u5348\u9910\u540e");
			} else if (period == 4) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getBefore_eat().getMin() + "-" + target.getBefore_eat().getMax());
				periodText.setText("\u665a\u9910\u524d");
			} else if (period == 5) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getAfter_eat().getMin() + "-" + target.getAfter_eat().getMax());
				periodText.setText("\u665a\u9910\u540e");
			} else if (period == 7) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getBefore_sleep().getMin() + "-" + target.getBefore_sleep().getMax());
				periodText.setText("\u7761\u524d");
			} else if (period == 11) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getBefore_sleep().getMin() + "-" + target.getBefore_sleep().getMax());
				periodText.setText("\u591c\u95f4");
			} else if (period == 9) {
                ruler.setRange(glucoseValue, target.getPanel_min(), target.getPanel_max(), 6.1F, period);
				rangeText.setText(target.getBefore_sleep().getMin() + "-" + target.getBefore_sleep().getMax());
				periodText.setText("\u968f\u673a");
			}
            // Recolours the value text for the new range. The no-target branch below does not
            // recolour it.
            valueText.setTextColor(ruler.getGlucoseLevelColor());
		} else {
			ruler.setRange(glucoseValue, 1.1F, 33.3F, 6.1F,
                    10);
            // For period 10 this range text is immediately replaced by the fixed text set after
            // the chain.
            if(period== 10){
                rangeText.setText("\u4e34\u65f6\u6d4b\u8bd5");
            } else if (period == 0) {
				periodText.setText("\u7a7a\u8179");
			} else if (period == 1) {
				periodText.setText("\u65e9\u9910\u540e");
			} else if (period == 2) {
				periodText.setText("\u5348\u9910\u524d");
			} else if (period == 3) {
				periodText.setText("\u5348\u9910\u540e");
			} else if (period == 4) {
				periodText.setText("\u665a\u9910\u524d");
			} else if (period == 5) {
				periodText.setText("\u665a\u9910\u540e");
			} else if (period == 7) {
				periodText.setText("\u7761\u524d");
			} else if (period == 11) {
				periodText.setText("\u591c\u95f4");
			} else if (period == 9) {
				periodText.setText("\u968f\u673a");
			}
			rangeText.setText("\u5c1a\u672a\u767b\u5f55");
		}
	}

	final void showRemarkDialog() {
		// The dialog is prefilled with the remark row's current text, so editing starts from what
		// is shown.
		final InputDialog inputDialog = new InputDialog(getActivity());
		inputDialog.setTitleText("\u8bbe\u7f6e\u5907\u6ce8");
		inputDialog.setHintAndText("请在此处输入备注", remarkText.getText().toString());
		inputDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				remark = inputDialog.getInputText().trim();
				// Only the positive button applies it. Empty or blank input keeps the current remark
				// text. The field remark still holds the trimmed input.
				if (arg0.getId() == R.id.btn_positive && remark.length() > 0 && !remark.equals(remarkText.getText())) {
					remarkText.setText(remark);
				}
				inputDialog.dismiss();
			}
		});
		inputDialog.show();
	}

	final void showTimePicker() {
		final DateTimePickerDialog timePicker = new DateTimePickerDialog(getActivity());
		timePicker.setTitleText(getString(R.string.measure_date));
        // Joda months are 1 to 12, and the same month number is passed to the picker and read back
        // into the DateTime below.
        timePicker.setDateTime(measureTime.getYear(),measureTime.getMonthOfYear(),measureTime.getDayOfMonth(),
                measureTime.getHourOfDay(),measureTime.getMinuteOfHour(), true);
        timePicker.setListener(new DateTimeListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
                timeText.setText(StringUtils.getFormattedString(R.string.event_date, month, day, hour, minute));
                // Each change is applied at once, building a time in the default zone with seconds
                // set to zero. onConfirm adds nothing, so closing the picker does not undo a
                // change.
                measureTime= new DateTime(year,month,day,hour,minute);
            }

            @Override
            public void onConfirm() {

            }

        });
		timePicker.show();
	}

	public void setListener(MeasureListener listener) {
		this.listener = listener;
	}

	public void submit() {
		// Without a listener, pressing save does nothing.
		if (listener != null) {
			setGlucoseValue(glucoseValue);
			// The remark is read from the remark row, not the remark field. The last argument is
			// whole seconds: 1500 ms gives 1, because integer division truncates.
			listener.onMeasured(initialPeriod, period, glucoseValue, manuallySet,
					getRemark(), DateTimeUtils.formatDateMillis(measureTime.getMillis()),measureTime.getMillis()/1000);
		}
	}

    public void setMeasurement(float x,int position,boolean readOnly,DateTime measureDate){
        // Rounds to one decimal, half up; 7.25f is exact in binary and becomes 7.3.
        glucoseValue = new BigDecimal(x).setScale(1, BigDecimal.ROUND_HALF_UP)
                .floatValue();
		this.period = position;
		// Both periods start equal, so the listener can tell whether the user picked a different
		// period.
		this.initialPeriod = position;
		this.readOnly = readOnly;
        this.measureTime = measureDate;
		// A null date falls back to the current time, so updateViews and showTimePicker always
		// have a time to read.
		if (measureDate == null)
			this.measureTime = DateTime.now();

    }

	private String getRemark() {
		return remarkText.getText().toString();
	}

	public void setRemark(String remark) {
		// Kept until the view exists; a null remark is ignored.
		this.remark = remark;
		if (remarkText != null && remark != null)
			remarkText.setText(remark);
	}

}
