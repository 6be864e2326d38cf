package com.privavo.cloud.widget;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Hour picker listener; newVal takes the hour position in the check.
 */
class DateTimePickerDialog$4 implements NumberPicker.OnValueChangeListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$4(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        dialog.rollbackIfFuture(oldVal, dialog.getYear2(), dialog.hourPicker, dialog.getMonth(), dialog.getDay(), newVal, dialog.getMinute());
    }
}
