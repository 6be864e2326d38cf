/*
 * Caches the date and calorie-total text views of one recycled list header.
 */
package com.privavo.cloud.ui.sport;

import android.widget.TextView;

class HeaderViewHolder {
    TextView dateText;
    TextView totalText;
}
