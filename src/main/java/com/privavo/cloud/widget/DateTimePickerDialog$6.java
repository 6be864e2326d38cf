package com.privavo.cloud.widget;

import android.view.View;

class DateTimePickerDialog$6 implements View.OnClickListener {
    final DateTimePickerDialog dialog;

    DateTimePickerDialog$6(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed whether or not a listener is set.
        if(dialog.listener != null) {
            dialog.listener.onConfirm();
        }

        dialog.dismiss();
    }
}
