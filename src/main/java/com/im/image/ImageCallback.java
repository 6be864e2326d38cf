/*
 * Lifecycle hooks for an image load: started, progress updates, then the loaded bitmap.
 */
package com.im.image;

import android.graphics.Bitmap;

public interface ImageCallback {
	
	public void onStart();
	
	public void onProgress(int progress);
	
	public void onLoaded(Bitmap bitmap);
}
