/*
 * Stand-in for the Google Mobile Ads SDK's load error (com.google.android.gms.ads.LoadAdError):
 * why no ad was loaded.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
