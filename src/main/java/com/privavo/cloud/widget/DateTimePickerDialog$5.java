package com.privavo.cloud.widget;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Minute picker listener; newVal takes the minute position in the check.
 */
class DateTimePickerDialog$5 implements NumberPicker.OnValueChangeListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$5(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        dialog.rollbackIfFuture(oldVal, dialog.getYear2(), dialog.minutePicker, dialog.getMonth(), dialog.getDay(), dialog.getHour(), newVal);
    }
}
