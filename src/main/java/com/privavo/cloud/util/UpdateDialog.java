package com.privavo.cloud.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers a new version: the first button opens its download address, the second closes the
 * prompt. A forced update has no second button and cannot be cancelled.
 */
public class UpdateDialog {
	private final Context context;

	public UpdateDialog(Context context) {
		this.context = context;
	}

	public AlertDialog show(boolean force, final String url, String title, String info, String okText, String laterText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(info)
				.setCancelable(!force)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		if (!force) {
			builder.setNegativeButton(laterText, null);
		}
		return builder.show();
	}
}
