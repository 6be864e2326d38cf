/*
 * Plain holder with two public TextView fields, name and title, and no behavior.
 */
package com.privavo.cloud.ui.doctor;

import android.widget.TextView;

public class DoctorNameHolder {
	public TextView nameView;
	public TextView titleView;
}
