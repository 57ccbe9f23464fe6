/*
 * Stand-in for the old AdMob SDK (com.google.ads.AdView): ads are not rebuilt, so the banner is an
 * empty view and loadAd shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
