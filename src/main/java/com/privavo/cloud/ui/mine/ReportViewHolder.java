/*
 * Row holder that keeps the network thumbnail view for one report row.
 */
package com.privavo.cloud.ui.mine;

import com.android.volley.toolbox.NetworkImageView;

class ReportViewHolder {
	final CheckReportActivity activity;
	ReportViewHolder(CheckReportActivity activity) {
		this.activity = activity;
	}
	NetworkImageView imageView;

}
