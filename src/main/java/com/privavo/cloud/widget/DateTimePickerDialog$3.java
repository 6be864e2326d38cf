package com.privavo.cloud.widget;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Day picker listener. Changing the day does not alter any range, so only the check runs.
 */
class DateTimePickerDialog$3 implements NumberPicker.OnValueChangeListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$3(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        dialog.rollbackIfFuture(oldVal, dialog.getYear2(), dialog.dayPicker, dialog.getMonth(), newVal, dialog.getHour(), dialog.getMinute());
    }
}
