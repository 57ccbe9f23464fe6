/*
 * Shows the finished photo for the effect chosen in EffectOptions, rendered either on the phone or
 * by the server. onCreate fills in the app name and a PhotoUploadTask before DoneActivity's own
 * onCreate runs. For an offline effect that is not yet saved, it then parses the effect in the
 * background and calls startProcessing. While offline holds, startProcessing runs
 * EffectTaskManagerSP, which reports to renderCallback and ends in doneTask or retryTask.
 * Otherwise it runs the upload task's render on its own thread, with retryTask handed in. cleanup
 * detaches whichever worker exists.
 */
package com.zalrotix;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotra.components.views.TouchImageView;

import app.base.DoneActivity;
import app.effects.Analytics;
import app.lua.TaskCallback;
import io.zentevan.taskmanager.EffectTaskManager;
import io.zentevan.taskmanager.OfflineEffect;
import io.zentevan.taskmanager.OfflineEffectParser;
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
        EffectOptions options = EffectOptions.getInstance(this);
        imageLoader = new PhotoUploadTask(this, options, "ZalroTix",
                imageListener, fileListener, retryTask, retryTask);
        // An effect with an offline description renders on the phone (startProcessing), not on the server.
        offline = options.defaultExtra != null && !options.defaultExtra.equals("");
        super.onCreate(savedInstanceState);
        findViewById(R.id.save).setOnClickListener(v -> saveIfReady());
        // Sharing uses the FileProvider whose authority is the package name plus ".fileprovider",
        // for example com.zalrotix.fileprovider for the package com.zalrotix.
        findViewById(R.id.share_more).setOnClickListener(v -> shareWithAuthority(getPackageName() + ".fileprovider"));
        // A render starts here only for an offline effect with neither saved nor savedTemp set.
        if (offline && !saved && !savedTemp) {
            new OfflineEffectParser().parseAsync(this, options.defaultExtra, oe -> {
                offlineEffect = oe;
                // The parser answers null for an effect that has to be rendered online.
                offline = oe != null;
                // This runs whether or not parsing succeeded. With oe null, offline has just
                // become false, so startProcessing takes the server path.
                startProcessing();
            });
        }
    }

    /**
     * Set by the parser callback before startProcessing reads it for the phone render.
     */
    private OfflineEffect offlineEffect;
    /**
     * Kept so cleanup can detach it. It stays null when only the server path has run.
     */
    private EffectTaskManager taskManager;

    /** The render on the phone: the task manager's result file becomes this screen's image. */
    private final TaskCallback renderCallback = new TaskCallback() {
        @Override
        public void onStart2() {
        }

        @Override
        public void onResult(Bitmap result) {
        }

        @Override
        public void onProgress(float progress) {
            // The value is scaled by 100 and rounded for the bar, so 0.456 gives 46.
            getProgressBar().setProgress(Math.round(progress * 100));
        }

        @Override
        public void onCancel() {
            // A cancelled render is handled like a failure and goes to retryTask.
            retryTask.run();
        }

        /** The task manager hands the finished file's path over through onError. */
        @Override
        public void onError(String path) {
            java.io.File result = new java.io.File(path);
            // Marks the image as made on the phone and splits the path into folder and name. For
            // example, /a/b/out.jpg gives cachePath /a/b and cacheFileName out.jpg. All of these
            // fields are filled before doneTask runs.
            localCreation = true;
            cachePath = result.getParent();
            cacheFileName = result.getName();
            imageUrl = path;
            imageFile = result;
            doneTask.run();
        }

        @Override
        public void onBytes(long recvd, long total) {
        }

        @Override
        public void onStatus(int status) {
            // Any status report, whatever its value, is treated as a failure here.
            retryTask.run();
        }
    };

    @Override
    protected void restoreExtras(Bundle savedInstanceState) {
        // Without saved state, or without an "effid" entry, effectId keeps its current value.
        // saveExtras writes the same key.
        if (savedInstanceState != null) effectId = savedInstanceState.getString("effid", effectId);
    }

    @Override
    protected void saveExtras(Bundle outState) {
        outState.putString("effid", effectId);
    }

    @Override
    public void refreshState() {
        // Rebuilds the options menu so its items follow the current state.
        invalidateOptionsMenu();
    }

    @Override
    protected void onImageReady() {
        hideProgressUi();
    }

    @Override
    protected void showProgressUi() {
        getProgressBar().setVisibility(View.VISIBLE);
        // Retry and close are hidden while the bar shows. hideProgressUi hides only the bar and
        // does not bring them back.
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
        // The path follows the current offline flag, so reloadImage repeats whichever path the
        // parse result left in place.
        if (offline) {
            EffectOptions options = EffectOptions.getInstance(this);
            // The last argument is the negation of isPurchased, read anew at each render.
            taskManager = new EffectTaskManagerSP(this, renderCallback, options.effectId, options.category,
                    options.strength, options.effectType, options.selectionType, Build.SUPPORTED_ABIS[0], !isPurchased());
            taskManager.setEffect(offlineEffect);
            // The effect is set and initialized before the source photo is set and the task is
            // started.
            taskManager.initializeEffect();
            taskManager.setSourcePath(options.photoPath);
            taskManager.startTask();
        } else {
            // The server render runs off the UI thread, on a thread named renderThread, with
            // retryTask handed in for failures.
            new Thread(imageLoader.createRenderTask(retryTask), "renderThread").start();
        }
    }

    @Override
    protected String fetchImageUrl(String imagePath) {
        // The image path is used unchanged as the URL.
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
        // Read from the static PurchaseState flag, which setPurchased changes.
        return PurchaseState.unlocked;
    }

    @Override
    public void setupAnalytics() {
        Analytics.initAnalyticsIfNeeded(getApplication());
    }

    /**
     * The HD and subscription purchase hooks both only show the full-version offer.
     */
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
        // taskManager is null unless a phone render was started, hence the check.
        if (taskManager != null) taskManager.detachContext();
    }
}
