/*
 * Shows a dialog of five number pickers for year, month, day, hour and minute, where the year can
 * only be last year or the current year. The constructor inflates the layout, looks up the views,
 * sets the ranges and attaches listeners, in that order, because each step uses what the one
 * before set up. Each picker change updates the day limit where the month length may change, can
 * undo a change that would lead past the present, and then reports the pickers' values to the
 * DateTimeListener. Confirm calls onConfirm and closes the dialog, while cancel only closes it.
 * The static nested classes are standalone handlers that reach the dialog through a stored
 * reference instead of the enclosing instance.
 */
package com.privavo.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

import net.simonvt.numberpicker.NumberPicker;

import org.joda.time.DateTime;

public class DateTimePickerDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    /**
     * Receives the change and confirm callbacks. The inline handlers call it without a null check,
     * so setListener must be called before the user touches a picker or a button.
     */
    DateTimeListener listener;
    /**
     * Off by default, so any moment is accepted until setDateTime turns on the rule that
     * rollbackIfFuture applies.
     */
    private boolean checkFuture;


    public DateTimePickerDialog(Context context) {
        this(context, R.style.dialog);
    }

    public DateTimePickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.datatime_picker_view);
        bindViews();
        initRanges();
        bindListeners();
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * Puts a starting moment into the pickers and sets whether later edits may move past now. The
     * day limit is recomputed last so it matches the month and year just set. The values
     * themselves are not checked against now here; only later picker changes go through
     * rollbackIfFuture.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute, boolean checkFuture) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        dayPicker.setValue(day);

        hourPicker.setValue(hour);
        minutePicker.setValue(minute);

        this.checkFuture = checkFuture;
        updateMaxDay();
    }

    /**
     * The year range is read from the clock when the dialog is built. The day picker starts at the
     * widest range, 31, and updateMaxDay narrows it once a month is known.
     */
    private void initRanges() {
        yearPicker.setMaxValue(DateTime.now().getYear());
        yearPicker.setMinValue(DateTime.now().getYear() - 1);
        yearPicker.setValue(1970);


        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(7);

        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        dayPicker.setValue(15);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
    }

    private void bindListeners() {
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Recompute the day limit first, because a year change can move February between
                // 28 and 29 days, so the day range fits the new year before the future check.
                updateMaxDay();
                // The new year goes in the second argument, the year slot; the other fields are
                // read from their pickers.
                rollbackIfFuture(oldVal, newVal, picker, getMonth(), getDay(), getHour(), getMinute());
                // Every listener reads the pickers back after the rollback, so a rejected value is
                // reported as the restored one.
                listener.onDateTimeChanged(getYear(), getMonth(), getDay(), getHour(), getMinute());
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A month change alters the day limit too; for example, moving to month 4 lowers
                // the maximum to 30.
                updateMaxDay();
                // The changed month is passed in the month slot after the picker argument, not in
                // the year slot.
                rollbackIfFuture(oldVal, getYear(), picker, newVal, getDay(), getHour(), getMinute());
                listener.onDateTimeChanged(getYear(), getMonth(), getDay(), getHour(), getMinute());
            }
        });

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Day, hour and minute changes leave the month length alone, so these handlers
                // skip updateMaxDay.
                rollbackIfFuture(oldVal, getYear(), picker, getMonth(), newVal, getHour(), getMinute());
                listener.onDateTimeChanged(getYear(), getMonth(), getDay(), getHour(), getMinute());
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                rollbackIfFuture(oldVal, getYear(), picker, getMonth(), getDay(), newVal, getMinute());
                listener.onDateTimeChanged(getYear(), getMonth(), getDay(), getHour(), getMinute());
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                rollbackIfFuture(oldVal, getYear(), picker, getMonth(), getDay(), getHour(), newVal);
                listener.onDateTimeChanged(getYear(), getMonth(), getDay(), getHour(), getMinute());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm carries no values. The receiver relies on what onDateTimeChanged last
                // reported, or on the values it passed to setDateTime if nothing changed.
                listener.onConfirm();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling the listener, so the receiver keeps whatever the
                // change callbacks already delivered.
                dismiss();
            }
        });

    }

    // Restores the picker's previous value when the chosen moment lies in the future.
    final void rollbackIfFuture(int oldVal, int year, NumberPicker picker, int month, int day, int hour, int minute) {
        // With checkFuture off, every combination is accepted as it is.
        if (checkFuture) {
            // The moment is built in the default time zone from the candidate values: the changed
            // field carries its new value, and the others come from their pickers.
            DateTime check = new DateTime(year, month, day, hour, minute);
            // Example: the other pickers show the current day and the current hour is 14. Turning
            // the hour to 15 gives a moment after now, so the hour picker is set back to 14.
            if (check.isAfterNow()) {
                picker.setValue(oldVal);
                // Restoring a year or month can change the month length again, so the day limit is
                // recomputed after the rollback.
                updateMaxDay();

            }
        }
    }

    final int getHour() {
        return hourPicker.getValue();
    }

    final int getMinute() {
        return minutePicker.getValue();
    }

    /**
     * Sets the day picker's maximum from the month and year pickers: 30 for months 4, 6, 9 and 11,
     * and 31 for the other months. February gets 29 when the year divides by 4, otherwise 28.
     * Example: month 2 with a year that leaves remainder 1 when divided by 4 gives 28.
     */
    final void updateMaxDay() {
        int month = getMonth();
        if (month == 2) {
            int year = getYear();
            if (year % 4 == 0) {
                dayPicker.setMaxValue(29);
            } else {
                dayPicker.setMaxValue(28);
            }
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            dayPicker.setMaxValue(30);
        } else {
            dayPicker.setMaxValue(31);
        }
    }

    /**
     * Looks up every view in the content set by the constructor. The casts assume each id refers
     * to that widget type.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        confirmButton = (Button) findViewById(R.id.btn_positive);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        yearPicker = (NumberPicker) findViewById(R.id.year_picker);
        monthPicker = (NumberPicker) findViewById(R.id.month_picker);
        dayPicker = (NumberPicker) findViewById(R.id.day_picker);
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
    }

    final int getDay() {
        return dayPicker.getValue();
    }

    final int getMonth() {
        return monthPicker.getValue();
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public void setListener(DateTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Year handler that keeps a dialog reference. It recomputes the day limit and applies the
     * no-future rule to the year picker, but sends no change report to the listener.
     */
    static class YearChangeListener implements NumberPicker.OnValueChangeListener {
        final DateTimePickerDialog dialog;

        YearChangeListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            dialog.updateMaxDay();
            dialog.rollbackIfFuture(oldVal, newVal, dialog.yearPicker, dialog.getMonth(), dialog.getDay(), dialog.getHour(), dialog.getMinute());
        }
    }

    /**
     * Month counterpart of YearChangeListener; it passes the new month in the month slot.
     */
    static class MonthChangeListener implements NumberPicker.OnValueChangeListener {
        final DateTimePickerDialog dialog;

        MonthChangeListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            dialog.updateMaxDay();
            dialog.rollbackIfFuture(oldVal, dialog.getYear(), dialog.monthPicker, newVal, dialog.getDay(), dialog.getHour(), dialog.getMinute());
        }
    }

    /**
     * The day, hour and minute counterparts check the new value against now without touching the
     * day limit.
     */
    static class DayChangeListener implements NumberPicker.OnValueChangeListener {
        final DateTimePickerDialog dialog;

        DayChangeListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            dialog.rollbackIfFuture(oldVal, dialog.getYear(), dialog.dayPicker, dialog.getMonth(), newVal, dialog.getHour(), dialog.getMinute());
        }
    }

    static class HourChangeListener implements NumberPicker.OnValueChangeListener {
        final DateTimePickerDialog dialog;

        HourChangeListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            dialog.rollbackIfFuture(oldVal, dialog.getYear(), dialog.hourPicker, dialog.getMonth(), dialog.getDay(), newVal, dialog.getMinute());
        }
    }

    static class MinuteChangeListener implements NumberPicker.OnValueChangeListener {
        final DateTimePickerDialog dialog;

        MinuteChangeListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            dialog.rollbackIfFuture(oldVal, dialog.getYear(), dialog.minutePicker, dialog.getMonth(), dialog.getDay(), dialog.getHour(), newVal);
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        final DateTimePickerDialog dialog;

        ConfirmClickListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Unlike the inline confirm handler, this one tolerates a missing listener and still
            // closes the dialog.
            if(dialog.listener != null) {
                dialog.listener.onConfirm();
            }

            dialog.dismiss();
        }
    }

    /**
     * On click, reports the values currently shown, when a listener is set, then closes the
     * dialog.
     */
    static class ReportDateTimeClickListener implements View.OnClickListener {
        final DateTimePickerDialog dialog;

        ReportDateTimeClickListener(DateTimePickerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            if(dialog.listener != null) {
                dialog.listener.onDateTimeChanged(dialog.getYear(), dialog.getMonth(), dialog.getDay(), dialog.getHour(), dialog.getMinute());
            }

            dialog.dismiss();
        }
    }
}
