/*
 * Callback interface that receives a Bitmap through its single getBitmap method.
 */
package com.privavo.cloud.net;

import android.graphics.Bitmap;

public interface OnDownloadImageListener {
	void getBitmap(Bitmap bitmap);
}
