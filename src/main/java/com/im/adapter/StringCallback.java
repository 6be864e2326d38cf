/*
 * Callback that delivers a single string result to its caller.
 */
package com.im.adapter;

public interface StringCallback {
	public void onResult(String result);
}
