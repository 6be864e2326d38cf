package com.privavo.cloud.widget;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Year picker listener.
 */
class DateTimePickerDialog$1 implements NumberPicker.OnValueChangeListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$1(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day limit is updated first; the getters below are evaluated afterwards, so the check
        // sees the adjusted day.
        dialog.updateMaxDay();
        dialog.rollbackIfFuture(oldVal, newVal, dialog.yearPicker, dialog.getMonth(), dialog.getDay(), dialog.getHour(), dialog.getMinute());
    }
}
