package com.zalrotix;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotra.components.views.TouchImageView;

import app.base.DoneActivity;
import app.effects.Analytics;
import purchase.PurchaseDialog;
import purchase.PurchaseState;

/**
 * The result screen: renders the photo of EffectOptions with its effect on the render server
 * (PhotoUploadTask), shows it, and offers save, share and retry (DoneActivity).
 */
public class Done extends DoneActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // DoneActivity.onCreate needs the app name and the render task before it runs.
        setAppName(getString(R.string.app_name));
        imageLoader = new PhotoUploadTask(this, EffectOptions.getInstance(this), getCacheDir().getAbsolutePath(),
                imageListener, fileListener, retryTask, retryTask);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void restoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) effectId = savedInstanceState.getString("effid", effectId);
    }

    @Override
    protected void saveExtras(Bundle outState) {
        outState.putString("effid", effectId);
    }

    @Override
    public void refreshState() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onImageReady() {
        hideProgressUi();
    }

    @Override
    protected void showProgressUi() {
        getProgressBar().setVisibility(View.VISIBLE);
        getRetryButton().setVisibility(View.GONE);
        getCloseButton().setVisibility(View.GONE);
    }

    @Override
    protected void hideProgressUi() {
        getProgressBar().setVisibility(View.GONE);
    }

    @Override
    protected void startProcessing() {
        showProgressUi();
        new Thread(imageLoader.createRenderTask(retryTask), "renderThread").start();
    }

    @Override
    protected String fetchImageUrl(String imagePath) {
        return imagePath;
    }

    @Override
    protected TouchImageView getPreviewView() {
        return findViewById(R.id.main_done);
    }

    @Override
    public TextView getCloseButton() {
        return findViewById(R.id.done_close);
    }

    @Override
    public ProgressBar getProgressBar() {
        return findViewById(R.id.done_progress);
    }

    @Override
    public TextView getRetryButton() {
        return findViewById(R.id.retry);
    }

    @Override
    public void initializeData() {
        primaryAdId = "YOUR_ADMOB_AD_UNIT_ID_DONE";
        interstitialAdId = "YOUR_ADMOB_AD_UNIT_ID_INTERSTITIAL";
    }

    @Override
    protected void reloadImage() {
        startProcessing();
    }

    /** Printing is sold with the full version. */
    @Override
    protected void enablePrint() {
        PurchaseDialog.show(this);
    }

    @Override
    public boolean isPurchased() {
        return PurchaseState.unlocked;
    }

    @Override
    public void setupAnalytics() {
        Analytics.initAnalyticsIfNeeded(getApplication());
    }

    @Override
    protected void onHdPurchased() {
        PurchaseDialog.show(this);
    }

    @Override
    protected void onSubsPurchased() {
        PurchaseDialog.show(this);
    }

    /** The result is a still image: there is no playback to pause. */
    @Override
    public void pausePreview() {
    }

    @Override
    public void cleanup() {
        imageLoader.detach();
    }
}
