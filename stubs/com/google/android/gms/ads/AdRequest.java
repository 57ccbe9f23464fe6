/*
 * Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms.ads.AdRequest): an
 * empty request; the stand-in SDK has no ad to give for it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The request succeeded but no ad was there to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
