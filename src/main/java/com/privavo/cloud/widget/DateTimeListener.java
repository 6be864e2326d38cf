/*
 * Callback pair for the date-time picker dialog: a confirm signal, and a report after each picker
 * change.
 */
package com.privavo.cloud.widget;

public interface DateTimeListener {
    void onConfirm();

    void onDateTimeChanged(int year, int month, int day, int hour, int minute);
}
