/*
 * Holds the tools title bar's icon, title and badge views.
 */
package com.privavo.cloud.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class ToolViewHolder{	
	public ImageView imageView;
	public TextView titleView;
	public TextView badgeView;
}
