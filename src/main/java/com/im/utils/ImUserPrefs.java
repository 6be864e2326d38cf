/*
 * Keeps one SharedPreferences-backed instance per process, built on the application context so no
 * activity is held; each setter writes at once with commit.
 */
package com.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat login data kept across starts: the user's token and id.
 */
public class ImUserPrefs {
	private static ImUserPrefs instance;
	private final SharedPreferences prefs;

	private ImUserPrefs(Context context) {
		prefs = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
	}

	public static synchronized ImUserPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new ImUserPrefs(context.getApplicationContext());
		}
		return instance;
	}

	public String getToken() {
		// null until setToken has stored one.
		return prefs.getString("token", null);
	}

	public void setToken(String token) {
		prefs.edit().putString("token", token).commit();
	}

	public void setUserId(String userId) {
		prefs.edit().putString("user_id", userId).commit();
	}
}
