package app.effects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.util.AppUtils;

/**
 * Banner and interstitial ads, and the quota of results between offers.
 */
public final class AdManager {
    /** Every this many results without a purchase, the print offer is shown instead of an ad. */
    private static final int OFFER_EVERY = 5;

    private AdManager() {}

    /** Runs the ad task at once, on the calling thread. */
    public static void runWithTrialCheck(Context context, Runnable task) {
        task.run();
    }

    /** Counts a result; returns true when an offer was shown in place of an ad. */
    public static boolean consumeEffectQuota(Activity activity, boolean purchased, Runnable printOffer, Runnable hdOffer) {
        if (purchased) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int count = prefs.getInt("effect_quota_count", 0) + 1;
        prefs.edit().putInt("effect_quota_count", count).apply();
        if (count % OFFER_EVERY == 0 && printOffer != null) {
            printOffer.run();
            return true;
        }
        return false;
    }

    /** Loads the interstitial adId and shows it once loaded; with no ad loaded, nothing shows. */
    public static void loadInterstitial(final Activity activity, String adId) {
        InterstitialAd.load(activity, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AppUtils.logDebug("Ads", "No interstitial for " + adId + ": " + error.getMessage());
            }
        });
    }

    /** A banner for adId, added to container. */
    public static AdView createBanner(Activity activity, View list, LinearLayout container, String adId) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adId);
        if (container != null) container.addView(adView);
        return adView;
    }

    public static void showBanner(Activity activity, int containerId, AdView adView) {
        if (activity == null || adView == null) return;
        View container = activity.findViewById(containerId);
        if (container != null) container.setVisibility(View.VISIBLE);
    }

    public static void destroyBanner(Activity activity, int containerId, AdView adView) {
        if (adView != null) adView.destroy();
    }

    public static void pauseAd(AdView adView) {
        if (adView != null) adView.pause();
    }

    public static void resumeAd(AdView adView) {
        if (adView != null) adView.resume();
    }
}
