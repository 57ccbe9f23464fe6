/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (com.google.android.gms.ads.interstitial.
 * InterstitialAd): there is no ad server here, so every load answers, on the main thread, that no
 * ad was there to give (AdRequest.ERROR_CODE_NO_FILL); no ad is ever loaded or shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public abstract void show(Activity activity);
}
