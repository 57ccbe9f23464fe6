package com.zalrotix;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * The Facebook session kept in the "facebook-session" preferences.
 */
public class FbSessionStore {
	private static final String KEY = "facebook-session";

	/** Puts the saved token and expiry into session; true when that gives a valid session. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences saved = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(saved.getString("access_token", null));
		session.setAccessExpires(saved.getLong("expires_in", 0));
		return session.isSessionValid();
	}
}
