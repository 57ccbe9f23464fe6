/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook): sign-in is not
 * rebuilt. It only holds an access token and its expiry; nothing signs in, so there is no session.
 */
package com.facebook.android;

import android.content.Intent;

public class Facebook {
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** A token that has not expired (0 means it does not expire). */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** No sign-in dialog is started, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
