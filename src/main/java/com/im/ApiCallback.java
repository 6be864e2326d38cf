/*
 * Receives a status code, optional message and result map from request handlers.
 */
package com.im;

import java.util.Map;

public interface ApiCallback {
	public void onResult(int code, String message, Map<String, Object>  data);
}
