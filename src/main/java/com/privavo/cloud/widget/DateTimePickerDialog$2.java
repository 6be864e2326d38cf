package com.privavo.cloud.widget;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Month picker listener.
 */
class DateTimePickerDialog$2 implements NumberPicker.OnValueChangeListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$2(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day limit is updated before the getters run, so getDay() already reflects the new
        // month.
        dialog.updateMaxDay();
        dialog.rollbackIfFuture(oldVal, dialog.getYear2(), dialog.monthPicker, newVal, dialog.getDay(), dialog.getHour(), dialog.getMinute());
    }
}
