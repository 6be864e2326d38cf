package com.im;

public interface ResultCallback {
	/**
	 * resultCode 1 means success; any other code is a failure described by message.
	 */
	public void onResult(int resultCode, String message);
}
