/*
 * Plain holder of public references to one glucose entry's time, status, label and value views and
 * its status icon.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.widget.GlucoseValueView;

public class GlucoseViewHolder {
    public TextView timeText;
    public TextView statusText;
    public TextView labelText;
    public GlucoseValueView valueView;
    public ImageView statusIcon;
}
