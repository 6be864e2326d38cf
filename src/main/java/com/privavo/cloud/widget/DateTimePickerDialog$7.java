package com.privavo.cloud.widget;

import android.view.View;

class DateTimePickerDialog$7 implements View.OnClickListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$7(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The listener receives the picked values before dismiss. Without a listener the dialog
        // just closes.
        if(dialog.listener != null) {
            int[] dateValues = new int[]{dialog.getYear2(), dialog.getMonth(), dialog.getDay()};
            dialog.listener.onDateTimeChanged(dialog.getYear2(), dialog.getMonth(), dialog.getDay(), dialog.getHour(), dialog.getMinute());
        }

        dialog.dismiss();
    }
}
