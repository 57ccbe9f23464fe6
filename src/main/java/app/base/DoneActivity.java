/*
 * Runs a screen that gets a processed image, shows it, and lets the user save or share it, with
 * purchase offers and interstitial ads around that flow. onCreate reads intent extras and any
 * saved state. It then does one of three things: shows an image already on disk through doneTask,
 * downloads an http imageUrl with PhotoUpdateBase.ImageDownloadTask, or starts imageLoader's
 * render task on a thread. The download task gets imageListener and fileListener, whose callbacks
 * write cachePath, cacheFileName, imageFile, imageUrl and savedTemp, and onStart ends by running
 * doneTask on the UI thread. Save and share both wait for imageReady and ask for write-storage
 * permission when it is absent; the permission result re-enters onRequestPermissionsResult, which
 * replays the action.
 */
package app.base;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.base2.SettingsFragment;
import app.data.RemoteConfig;
import app.dialog.LogDialog;
import app.effects.ActiveCheck;
import app.effects.AdManager;
import app.effects.Analytics;
import app.effects.PermissionHelper;
import app.effects.PhotoUpdateBase;
import app.effects.SettingsStore;
import app.images.ImageDecoder;
import app.io.FileSaver;
import app.net.InternetUtils;
import app.net.ProgressCallback;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.util.AppUtils;

import com.obvotra.components.community.CommunityFragment;
import com.obvotra.components.views.TouchImageView;
import com.obvotra.components.leakfixes.AdMobActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The Class Done.
 */
public abstract class DoneActivity extends BaseActivity implements ActiveCheck {

    private static final String TAG = "DoneActivity";
    /**
     * Request code that saveIfReady passes to the storage-permission request;
     * onRequestPermissionsResult maps it back to saveImage.
     */
    protected static final int REQUEST_SAVE = 200;
    /**
     * Request code that shareWithAuthority passes to the storage-permission request;
     * onRequestPermissionsResult maps it back to shareImage.
     */
    protected static final int REQUEST_SHARE = 210;
    /**
     * Checked in onActivityResult: a RESULT_OK result shows a progress dialog and starts
     * authentication verification.
     */
    protected static final int REQUEST_LOGIN = 101;
    /**
     * A RESULT_OK result for this code opens a community URL restricted to this package, then
     * finishes the activity.
     */
    private static final int REQUEST_MARKET = 118;
    /**
     * Static, so every instance of this class and its subclasses in the process shares it.
     * onSaveInstanceState sets it true. Create, resume, restore and activity results set it false.
     * While it is true, onBackPressed calls finish() instead of the default back handling.
     */
    private static boolean stateSaved;
    /**
     * The handler.
     */
    protected Handler handler;
    /**
     * The started.
     */
    protected boolean started = false;
    /**
     * The saved.
     */
    protected boolean saved = false;
    /**
     * The saved temp.
     */
    protected boolean savedTemp;
    /**
     * The done.
     */
    protected boolean imageReady = false;
    /**
     * The local path.
     */
    protected String path = "";
    protected String label = "";
    protected String tag = "";
    protected String action = "";
    protected String interstitialAdId = "";
    protected String primaryAdId = "";
    /**
     * The image url.
     */
    protected String imageUrl;
    /**
     * Read from the "effid" extra or from saved state, and used as the label of the image
     * analytics events.
     */
    public String effectId;
    /**
     * When true, onCreate takes the cache location from the intent extras and sets savedTemp, so
     * the image is shown from disk without a download. It is also required for PNG output in
     * saveImage and shareImage.
     */
    public boolean localCreation = false;
    /**
     * False makes onCreate run prepareAds on a background thread instead of showAdIfNeeded.
     * restoreState sets it back to true, so a recreated activity skips prepareAds.
     */
    public boolean notOffers = true;
    /**
     * While set, showAdIfNeeded shows no done ad; the first save or share clears it and shows the
     * subscription offer.
     */
    public boolean offerPurchase = false;
    /**
     * When true, onCreate neither downloads nor renders, and the retry button calls
     * startProcessing without checking the connection.
     */
    public boolean offline = false;
    /**
     * The start time.
     */
    protected long startTime;
    /**
     * The file name.
     */
    protected String fileName;
    /**
     * The cache file name.
     */
    protected String cacheFileName;
    /**
     * The cache path.
     */
    protected String cachePath;
    /**
     * The file.
     */
    protected File imageFile;
    /**
     * Set in imageListener.onStart from the cache location before fetchImageUrl replaces that
     * location.
     */
    protected String previewPath = null;
    /**
     * Must be non-null when onCreate reaches the render branch, or onCreate throws
     * IllegalStateException; onDestroy detaches it.
     */
    protected PhotoUpdateBase imageLoader;
    /**
     * Progress callbacks handed to the download task. onChunk sets the bar's maximum, onProgress
     * moves it, and onStart resolves the final file location and then shows the image.
     */
    protected ProgressCallback imageListener = new ProgressCallback() {

        @Override
        public void onChunk(int progress) {
            AppUtils.logDebug("setProgressMax", "progress: " + progress);
            // The reported value becomes the bar's maximum, not its current position.
            getProgressBar().setMax(progress);

        }

        @Override
        public void onStart() {
            // fetchImageUrl and resolveUrl run on this worker thread, off the UI thread; only the
            // final view updates are posted back.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    previewPath = cachePath + "/" + cacheFileName;
                    AppUtils.logDebug(TAG, "preview_file_ww: " + previewPath);

                    String imagePath = cachePath + "/" + cacheFileName;
                    String image_url = fetchImageUrl(imagePath);
                    image_url = resolveUrl(image_url);
                    AppUtils.logDebug(TAG, "image_url: " + image_url);
                    // Splits the resolved path at its last slash. For "/data/cache/img.jpg",
                    // cachePath becomes "/data/cache" and cacheFileName "img.jpg". A path with no
                    // slash gives lastIndexOf -1, and substring(0, -1) throws.
                    cachePath = image_url.substring(0, image_url.lastIndexOf("/"));
                    cacheFileName = image_url.substring(image_url.lastIndexOf("/") + 1);
                    imageFile = new File(cachePath, cacheFileName);

                    // Hiding the bar and running doneTask touch views, so both are posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getProgressBar().setVisibility(View.GONE);
                            if (doneTask != null) doneTask.run();
                        }
                    });

                }
            }).start();
        }

        @Override
        public void onProgress(float progress, boolean updateProgress) {
            AppUtils.logDebug("onProgressUpdate", "progress: " + progress + ", fromPost: " + updateProgress);
            // With updateProgress true the value goes through the scaling and filtering in
            // updateProgress; otherwise it is written to the bar unchanged.
            if (updateProgress) updateProgress(Math.round(progress));
            else {
                getProgressBar().setProgress(Math.round(progress));
                getProgressBar().invalidate();
            }
        }
    };
    /**
     * Each setter writes one of this activity's fields: cacheFileName, savedTemp, cachePath,
     * imageFile or imageUrl. Both getters return null. The object is handed to the download task
     * together with imageListener.
     */
    protected SettingsStore fileListener = new SettingsStore() {

        @Override
        public void setImagePath(String imagePath) {
            cacheFileName = imagePath;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // savedTemp tells getImagePath and shareWithAuthority that the cache copy exists.
            savedTemp = enabled;
        }

        @Override
        public void setAreaPath(String imageUrl) {
            cachePath = imageUrl;
        }

        @Override
        public void setAreaFile(File maskFile) {
            imageFile = maskFile;

        }

        @Override
        public void setMaskPath(String path) {
            // This writes imageUrl, the value the retry button checks and onSaveInstanceState
            // stores.
            imageUrl = path;
        }

        @Override
        public String getMaskPath() {
            return null;
        }

        @Override
        public String getImagePath() {
            return null;
        }
    };
    /**
     * Run by saveImage and shareImage the first time either is used while offerPurchase is set.
     */
    Runnable offerSubscriptionTask = () -> showSubscriptionOffer();
    protected boolean processing = false;
    /**
     * The app name.
     */
    protected String appName = "";
    /**
     * Holds the render thread started by onCreate, so onDestroy can interrupt it.
     */
    private Thread uploadThread;
    /**
     * Stores the scaled value last written by updateProgress, not the raw input it received.
     */
    private int lastProgress;
    /**
     * Set by shareWithAuthority and read by shareImage, including when shareImage runs later from
     * the permission result.
     */
    private String authority;
    /**
     * Shown while a login result is verified and dismissed by either verification callback.
     */
    ProgressDialog progressDialog;
    /**
     * Passed with printOfferTask to AdManager.consumeEffectQuota in prepareAds.
     */
    Runnable hdOfferTask = () -> showHdOffer();
    /**
     * The retry.
     */
    protected Runnable permissionRetryTask = new Runnable() {

        // Given to the render task as its failure callback. It shows the server error dialog, then
        // switches the screen to the retry state.
        public void run() {
            InternetUtils.showServerErrorDialog(DoneActivity.this);
            retryTask.run();
        }
    };
    Runnable printOfferTask = () -> showPrintOffer();
    protected Runnable retryTask = new Runnable() {

        // Puts the screen into its failed state: error title, retry and close buttons shown,
        // progress reset to zero and hidden. It touches views; errorTask posts it with
        // runOnUiThread.
        public void run() {
            AppUtils.logError(TAG, "Showing retry button");
            if (getSupportActionBar() != null) getSupportActionBar().setTitle(StringResources.error_short);
            getRetryButton().setVisibility(View.VISIBLE);
            getCloseButton().setVisibility(View.VISIBLE);

            getProgressBar().setProgress(0);
            getProgressBar().setVisibility(View.GONE);

            hideProgressUi();

        }
    };
    protected Runnable errorTask = new Runnable() {

        // Reports a generic failure through a toast, the debug log dialog and an analytics event,
        // then posts retryTask to the UI thread.
        public void run() {
            Toast.makeText(DoneActivity.this,
                    getString(StringResources.error_short) + " ERROR RES", Toast.LENGTH_SHORT).show();
            LogDialog.appendLog("Generic Error");
            LogDialog.showLog("Debug Error", DoneActivity.this);
            Analytics.logEvent(DoneActivity.this, "image", "error",
                    effectId);
            runOnUiThread(retryTask);
        }
    };
    protected Runnable doneTask = new Runnable() {
        // Always resets the title and hides the progress UI. It decodes and shows the image only
        // once: after a pass reaches the flag updates below, imageReady is true and later runs
        // skip that block.
        public void run() {

            if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(StringResources.nice_work));
            hideProgressUi();

            LogDialog.showLog("Debug Work", DoneActivity.this);
            AppUtils.logDebug(TAG, "mImageFile " + imageFile + " done " + imageReady);
            // A null imageFile, or an image that is already shown, skips decoding.
            if (imageFile != null && !imageReady) {
                long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                AppUtils.logDebug(TAG, "elapsed time " + ((float) elapsedTime / 1000) + "s");
                Analytics.logEvent(DoneActivity.this, "image",
                        "done", effectId);
                Analytics.logTiming("item", elapsedTime, "done", effectId);
                try {

                    TouchImageView preview = getPreviewView();


                    // A missing file is only logged. imageReady and savedTemp are still set below,
                    // so save and share stay enabled.
                    InputStream is = null;
                    try {
                        is = new FileInputStream(imageFile);
                        ImageDecoder.loadImage(preview, is, null, null);
                    } catch (FileNotFoundException e) {
                        AppUtils.logError(TAG, "File not found " + imageFile.getAbsolutePath());
                    } finally {
                        // The stream is closed in finally whether or not decoding succeeded; a
                        // failure to close is only logged.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                AppUtils.logException(e);
                            }
                        }
                    }

                    // getPreviewView may return null, so visibility is set only for a real view.
                    if (preview != null) preview.setVisibility(View.VISIBLE);

                    imageReady = true;
                    savedTemp = true;

                    // Runs after both flags are set, so the subclass sees the image as ready and
                    // the cache copy as present.
                    onImageReady();
                } catch (IllegalStateException e) {
                    AppUtils.logError(TAG, "");
                }
            }
        }
    };

    /**
     * Called at the end of restoreState with the same bundle that saveExtras filled, after the
     * base fields are read.
     */
    protected abstract void restoreExtras(Bundle savedInstanceState);

    /**
     * Called from onSaveInstanceState after the base keys are written and before the superclass
     * call.
     */
    protected abstract void saveExtras(Bundle outState);

    public abstract void refreshState();


    /**
     * Called by doneTask after the preview is loaded and imageReady and savedTemp are set.
     */
    protected abstract void onImageReady();

    protected abstract void showProgressUi();

    /**
     * Called only by the retry button, and only when offline is true.
     */
    protected abstract void startProcessing();

    /**
     * Applied to fetchImageUrl's result on the worker thread; this default returns it unchanged.
     * The result must contain a slash, because onStart splits it at the last one.
     */
    protected String resolveUrl(String image_url) {
        return image_url;
    }

    /**
     * Receives cachePath + "/" + cacheFileName and returns the path that onStart splits into the
     * new cache directory and file name.
     */
    protected abstract String fetchImageUrl(String imagePath);

    protected abstract void hideProgressUi();

    protected abstract TouchImageView getPreviewView();

    public abstract TextView getCloseButton();

    /**
     * Used by several callbacks and by retryTask without a null check.
     */
    public abstract ProgressBar getProgressBar();

    public abstract TextView getRetryButton();

    /**
     * Must fill primaryAdId and interstitialAdId, which showDoneAd checks right after calling it.
     */
    public abstract void initializeData();

    /**
     * Called after a successful login verification.
     */
    protected abstract void reloadImage();


    /**
     * Called when the user accepts the print offer.
     */
    protected abstract void enablePrint();

    public abstract boolean isPurchased();

    public abstract void setupAnalytics();

    /**
     * True between onStart and onStop; onDestroy also sets it false.
     */
    @Override
    public boolean isActive() {
        return started;
    }

    /**
     * Called from HdOkListener when the HD offer is accepted.
     */
    protected abstract void onHdPurchased();

    /**
     * Called from onSubsOk when the subscription offer is accepted.
     */
    protected abstract void onSubsPurchased();

    public abstract void pausePreview();

    /**
     * Called from onDestroy; anything it throws is logged and does not stop destruction.
     */
    public abstract void cleanup();

    /**
     * Sends the file at getImagePath through a chooser as a FileProvider content URI for the
     * stored authority, and grants the receiving app read access to it.
     */
    private void shareImage() {

        if (offerPurchase) {
            offerPurchase = false;

            offerSubscriptionTask.run();
        }


        Analytics.logEvent(this, "image",
                "share", effectId);
        countAction("share");
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // PNG is used only for locally created images when the setting is PNG; everything else is
        // sent as JPEG, matching the extension saveImage picks.
        if (SettingsFragment.getImageFormat(this).equals("PNG") && localCreation) {
            shareIntent.setType("image/png");
        } else {
            shareIntent.setType("image/jpeg");
        }

        AppUtils.logDebug(TAG, "authority: " + authority);
        try {

            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths; that case ends in an error toast.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, new File(getImagePath()));
            AppUtils.logDebug(TAG, "uri: " + contentUri);

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String shareMsg = getString(StringResources.share);
            startActivity(Intent.createChooser(shareIntent, shareMsg));
        } catch (IllegalArgumentException e) {
            AppUtils.logException(e);
            Toast.makeText(this, StringResources.error_short, Toast.LENGTH_SHORT).show();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Reads back the keys written by onSaveInstanceState; a null bundle, as on a fresh start,
        // leaves the fields at their defaults.
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("image_url");
            saved = savedInstanceState.getBoolean("saved", false);
            savedTemp = savedInstanceState.getBoolean("saved_temp", false);
            fileName = savedInstanceState.getString("fileName");
            path = savedInstanceState.getString("path");
            cacheFileName = savedInstanceState.getString("cachefileName");
            cachePath = savedInstanceState.getString("cachepath");
            effectId = savedInstanceState.getString("effid");
            // Forced to true, so a recreated screen never runs prepareAds.
            notOffers = true;
            restoreExtras(savedInstanceState);
        }
    }

    private void setupButtons() {
        if (getRetryButton() != null) {
            getRetryButton().setOnClickListener(new View.OnClickListener() {

                // Images on these hosts are downloaded directly instead of being processed again
                private boolean isKnownHost(String url) {
                    return url.contains("imagecloud") || url.contains("examplecorp");
                }

                public void onClick(View v) {
                    // Three cases: offline reprocesses locally, no connection shows a dialog and
                    // leaves the buttons as they are, and otherwise the image is fetched or
                    // rendered again.
                    if (offline) {
                        getRetryButton().setVisibility(View.GONE);
                        getCloseButton().setVisibility(View.GONE);
                        showProgressUi();
                        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(StringResources.processing));
                        startProcessing();
                    } else if (!InternetUtils.isInternetAvailable(DoneActivity.this)) {
                        InternetUtils.showNoInternetDialog(DoneActivity.this);
                    } else {
                        getRetryButton().setVisibility(View.GONE);
                        getCloseButton().setVisibility(View.GONE);
                        showProgressUi();
                        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(StringResources.processing));
                        // A null imageUrl also takes the render branch.
                        boolean background = imageUrl != null && isKnownHost(imageUrl);
                        if (background) {
                            new PhotoUpdateBase.ImageDownloadTask(DoneActivity.this,
                                    getAppName(), imageListener, fileListener,retryTask).execute(imageUrl);
                        } else {
                            new Thread(null, imageLoader.createRenderTask(permissionRetryTask),
                                    "selectServerThread").start();
                        }
                    }
                }
            });
        }
        if (getCloseButton() != null) {
            getCloseButton().setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void showAdIfNeeded() {
        // Purchasers get no ad, and none is shown while a subscription offer is still pending.
        if (!isPurchased() && !offerPurchase) {
            AdManager.runWithTrialCheck(this, () -> showDoneAd());
        }
    }

    private void onSubsOk(DialogInterface dialog, int id) {

        Analytics.logEvent(DoneActivity.this, "offers",
                "purchase_ok_" + 1, Integer.toString(1));

        onSubsPurchased();

        dialog.cancel();

    }

    private void onSubsCancel(DialogInterface dialog, int id) {
        Analytics.logEvent(DoneActivity.this, "offers",
                "purchase_cancel_" + 1, Integer.toString(1));

        dialog.cancel();
    }

    private static void ignoreCancel(DialogInterface dialog) {
    }

    private void showSubscriptionOffer() {
        // Cancelling does nothing. A BadTokenException from show, which Android raises when the
        // window token is no longer valid, is logged instead of crashing.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, StyleIds.AnimatedEntranceAlertDialogStyle);

        builder.setTitle(StringResources.subs_offer_title)
                .setMessage(StringResources.subs_offer_description)
                .setCancelable(true)
                .setPositiveButton(StringResources.hd_ok,
                        (dialog, id) -> onSubsOk(dialog, id)
                )
                .setNegativeButton(StringResources.print_cancel,
                        (dialog, id) -> onSubsCancel(dialog, id))
                .setOnCancelListener(dialog -> ignoreCancel(dialog));


        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {
            AppUtils.logException(ex);
        }

        AppUtils.logDebug(TAG, "OFFER SUBSCRIPTION");
    }

    private void showHdOffer() {
        // Same dialog pattern as the subscription offer, wired through the listener classes at the
        // end of this class.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, StyleIds.AnimatedEntranceAlertDialogStyle);

        builder.setTitle(StringResources.hd_offer_title2)
                .setMessage(StringResources.hd_offer_description2)
                .setCancelable(true)
                .setPositiveButton(StringResources.hd_ok,
                        new HdOkListener(this)
                )
                .setNegativeButton(StringResources.print_cancel,
                        new HdCancelListener(this))
                .setOnCancelListener(new IgnoreCancelListener(this));


        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {
            AppUtils.logException(ex);
        }

        AppUtils.logDebug(TAG, "HD RUNNABLE");
    }

    private void onPrintOk(DialogInterface dialog, int id) {
        Analytics.logEvent(DoneActivity.this, "offers",
                "printio_ok_" + 0, Integer.toString(0));

        enablePrint();

        dialog.cancel();

    }

    private void onPrintCancel(DialogInterface dialog, int id) {
        Analytics.logEvent(DoneActivity.this, "offers",
                "printio_cancel_" + 0, Integer.toString(0));

        dialog.cancel();
    }

    private void showPrintOffer() {
        // Adds a "don't show again" checkbox. Both buttons call dialog.cancel(), which also fires
        // the cancel listener, so the checkbox is honoured on every way the dialog closes.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, StyleIds.AnimatedEntranceAlertDialogStyle);

        View cb = LayoutInflater.from(this)
                .inflate(LayoutIds.checkbox, null);

        CheckBox dontShowAgain = (CheckBox) cb.findViewById(ViewIds.skip);
        builder.setView(cb);

        builder.setTitle(StringResources.print_offer_title2)
                .setMessage(StringResources.print_offer_description2)
                .setCancelable(true)
                .setPositiveButton(StringResources.print_ok,
                        (dialog, id) -> onPrintOk(dialog, id)
                )
                .setNegativeButton(StringResources.print_cancel,
                        (dialog, id) -> onPrintCancel(dialog, id))
                .setOnCancelListener(new DontShowAgainListener(this, dontShowAgain));


        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {
            AppUtils.logException(ex);
        }

        AppUtils.logDebug(TAG, "PRINTIO RUNNABLE");
    }

    private void prepareAds() {
        // Runs on the background thread started by onCreate. The regular done-ad path runs only
        // when consumeEffectQuota returns false.
        if (!AdManager.consumeEffectQuota(this, isPurchased(), printOfferTask, hdOfferTask)) {
            showAdIfNeeded();
        }
    }


    private void showDoneAd() {
        // Starts the ad host activity when no instance exists yet.
        if (AdMobActivity.getInstance() == null) {
            AdMobActivity.startAdMobActivity(this);
        }

        initializeData();

        // Both ids must be non-empty after initializeData, otherwise this throws
        // IllegalArgumentException.
        if (primaryAdId.isEmpty() || interstitialAdId.isEmpty()) {
            throw new IllegalArgumentException("Empty constant: " + primaryAdId + " " + interstitialAdId);
        }

        AppUtils.isTargetManufacturer();

        setupAnalytics();

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        int count = settings.getInt("done_ads", 0);

        AppUtils.logDebug("Ads", "count: " + count);

        // count % 1 is zero for every int, so the interstitial loads whenever the stored count is
        // non-zero. The first call reads 0 and skips it; every later call loads it.
        if (count != 0 && count % 1 == 0) {
            AppUtils.logDebug("Ads", "AD_ID_INTERSTITIAL_GOOGLE_DONE: " + interstitialAdId);

            AdManager.loadInterstitial(this, interstitialAdId);
        }

        count++;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("done_ads", count);
        // apply writes the incremented counter asynchronously.
        editor.apply();
    }

    private void showPrimaryAd() {
        AdManager.loadInterstitial(this, primaryAdId);
    }

    /**
     * Save image.
     */
    private void saveImage() {
        // The subscription offer appears on the first save only; clearing the flag stops it from
        // appearing again.
        if (offerPurchase) {
            offerPurchase = false;

            offerSubscriptionTask.run();
        }

        Analytics.logEvent(this, "image", "save",
                effectId);
        countAction("save");
        String format = "jpg";
        if (SettingsFragment.getImageFormat(this).equals("PNG") && localCreation) {
            format = "png";
        }

        // Builds a unique name under path with the chosen extension. The boolean returned by
        // FileSaver.saveImage becomes saved, which switches getImagePath to path/fileName.
        fileName = FileSaver
                .buildUniqueFileName(DoneActivity.this, path, getAppName(), format);
        saved = FileSaver
                .saveImage(DoneActivity.this, cachePath, cacheFileName, path,
                        fileName, true);
        AppUtils.logDebug("save", "saved? " + saved + " path " + getImagePath());

    }

    /**
     * Save.
     */
    public void saveIfReady() {
        // Does nothing until doneTask has shown the image. The primary ad loads on each call for
        // non-purchasers, even when the image is already saved.
        if (imageReady) {
            if (!isPurchased()) {
                AdManager.runWithTrialCheck(this, () -> showPrimaryAd());
            }
            if (!saved) {
                if (PermissionHelper.canWriteExternalStorage(DoneActivity.this)) {
                    saveImage();
                } else {
                    PermissionHelper.requestWriteStorageWithCode(DoneActivity.this, REQUEST_SAVE);
                }

            } else {
                Toast.makeText(DoneActivity.this,
                        getString(StringResources.already_saved), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps a per-event counter under "<event>_count" in default preferences and logs an extra
     * analytics event only at milestone counts. For example, the fifth share logs "share_5" and
     * the sixth logs nothing extra.
     */
    protected void countAction(String event) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);

        AppUtils.logDebug("sendAnalyticCount", "action: " + event);
        int count = settings.getInt(event + "_count", 0);
        AppUtils.logDebug("sendAnalyticCount", "count: " + count);
        count++;
        AppUtils.logDebug("sendAnalyticCount", "count++: " + count);

        if (count == 5 || count == 10 || count == 25 || count == 50 || count == 100 || count == 500 || count == 1000 || count == 5000) {

            AppUtils.logDebug("sendAnalyticCount", "send count: " + count);
            Analytics.logEvent(this, "image", event + "_" + count,
                    effectId);
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(event + "_count", count);
        editor.apply();
    }

    /**
     * Share image.
     */
    public void shareWithAuthority(String authority) {
        // Stored before any check, so a share replayed from the permission result uses this
        // authority.
        this.authority = authority;
        if (imageReady) {
            // Sharing needs a file on disk, either the cache copy or a saved one; otherwise only
            // an error toast appears.
            if (!savedTemp && !saved) {
                AppUtils.logError("save", "ERROR SHARE in saving " + getImagePath());
                Toast.makeText(DoneActivity.this,
                        "ERROR SHARE in saving " + getImagePath(),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (PermissionHelper.canWriteExternalStorage(DoneActivity.this)) {
                    shareImage();
                } else {
                    PermissionHelper.requestWriteStorageWithCode(DoneActivity.this, REQUEST_SHARE);
                }
            }
        }
    }

    /**
     * Update progress.
     *
     * @param progress the progress
     */
    protected void updateProgress(int progress) {
        // Only even inputs greater than the stored value advance the bar, and the bar shows 30% of
        // the input. For example, 40 sets 12; then 41 is skipped as odd, and 42 passes (42 > 12)
        // and sets 13. postInvalidate allows the call from a non-UI thread.
        if (progress > lastProgress && progress % 2 == 0) {
            int p = Math.round(progress * 0.3F);
            getProgressBar().setProgress(p);
            lastProgress = p;
            getProgressBar().postInvalidate();
        }
    }

    /**
     * Gets the application name.
     *
     * @return the application name
     */
    public String getAppName() {
        // setAppName must run before onCreate builds path, otherwise this throws
        // IllegalStateException.
        if (appName.equals("")) {
            throw new IllegalStateException("AppName not established!");
        }
        return appName;
    }

    /**
     * Sets the application name.
     *
     * @param appName the new application name
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImagePath() {
        // Prefers the saved copy: saved alone, or with savedTemp, gives path/fileName; savedTemp
        // alone gives cachePath/cacheFileName; neither shows a toast and returns null.
        AppUtils.logDebug(TAG, "Saved? " + saved + " - saved_temp? " + savedTemp);
        if (!saved && savedTemp) {
            String path = cachePath + "/" + cacheFileName;
            AppUtils.logDebug(TAG, "Returned getImagePath " + path);
            return path;
        } else if (saved) {
            String path = this.path + "/" + fileName;
            AppUtils.logDebug(TAG, "Returned getImagePath " + path);
            return path;
        } else {
            Toast.makeText(this, "ERROR: NOT SAVED IMAGE", Toast.LENGTH_SHORT).show();
            AppUtils.logError(TAG, "Returned getImagePath NULL!");
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from another activity means the state is live again, so back press uses the
        // default handling.
        stateSaved = false;
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_LOGIN) {
                progressDialog = new ProgressDialog(this, StyleIds.Theme_ProgressDialogStyle);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(getString(StringResources.loading));
                progressDialog.show();
                // The progress dialog is dismissed in both runnables. The image is reloaded only
                // in the first runnable.
                CommunityFragment.verifyAuthentication(this, new Runnable() {

                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        reloadImage();
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, data);

                super.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == REQUEST_MARKET) {
                // Builds the community URL from the lower-case app name plus "like=0" and keeps it
                // inside this package.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse(app.effects.AppUtils
                                        .communityUrlPrefix(app.effects.AppUtils.getAppNameLower(getPackageName()))
                                        + "like=0"));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewIntent.setPackage(getPackageName());
                startActivity(viewIntent);
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Deletes the cache copy when leaving by back. A null cacheFileName makes the File
            // constructor throw NullPointerException, which is logged.
            if (savedTemp) {
                (new File(cachePath, cacheFileName)).delete();
                savedTemp = false;
            }

        } catch (NullPointerException ex) {
            AppUtils.logError("go", "Null pointer in delete savedtemp ??");
            AppUtils.logException(ex);
        }
        if (!stateSaved) super.onBackPressed();
        else finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.done);
        stateSaved = false;

        // Calls getAppName, so the app name must be set before this point.
        path =
                Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).toString()
                        + "/" + getAppName();

        app.effects.AppUtils.setToolbarTitle(this, getString(StringResources.processing), 0);

        setupButtons();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(StringResources.processing));
        }
        showProgressUi();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            effectId = extras.getString("effid");
            localCreation = extras.getBoolean("localcreation", false);
            notOffers = extras.getBoolean("not_offers", true);
            offerPurchase = extras.getBoolean("offer_purchase", false);
        }

        AppUtils.logDebug(TAG, "Effid " + effectId);

        // Runs after the extras are read, so a saved effectId replaces the extra.
        restoreState(savedInstanceState);

        if (!notOffers) {
            new Thread(() -> prepareAds()).start();
        } else {
            showAdIfNeeded();
        }

        // Runs after restoreState, so the cache location from the extras replaces any restored
        // one.
        if (localCreation) {
            savedTemp = true;
            if (extras != null) {
                cacheFileName = extras.getString("cachefileName");
                cachePath = extras.getString("cachepath");
            }
            AppUtils.logDebug(TAG, "Load local " + cachePath + "/" + cacheFileName);
        }

        // An image already on disk is shown at once on the UI thread, without download or
        // rendering.
        if (saved || savedTemp) {

            imageFile = new File(getImagePath());
            // In offline mode the local path also becomes imageUrl, so the retry logic and saved
            // state see a value.
            if (offline) imageUrl = getImagePath();

            doneTask.run();
            AppUtils.logDebug(TAG, "Loading image " + imageFile);

        } else {

            if (offline) {
                AppUtils.logDebug(TAG, "DoneActivity offline effect!!!");
            } else {
                startTime = SystemClock.elapsedRealtime();

                AppUtils.logDebug(TAG, "image_url: " + imageUrl);

                // Only http or https URLs are downloaded; a null or other value goes to server
                // processing.
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    AppUtils.logDebug(TAG, "Downloading image " + imageUrl);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            new PhotoUpdateBase.ImageDownloadTask(DoneActivity.this,
                                    getAppName(), imageListener, fileListener,
                                    retryTask).execute(imageUrl);
                        }

                    });


                } else {
                    AppUtils.logDebug(TAG, "Processing in server");
                    getSupportActionBar().setTitle(getString(StringResources.processing));
                    showProgressUi();
                    if (imageLoader != null) {
                        processing = false;
                        // The thread is kept so onDestroy can interrupt it.
                        uploadThread = new Thread(null, imageLoader.createRenderTask(
                                permissionRetryTask), "selectServerThread");
                        uploadThread.start();

                    } else {
                        AppUtils.logError(TAG, "ERROR uploadPhoto not implemented");
                        throw new IllegalStateException();
                    }
                }
            }
        }

        // Created only after the image path has been chosen and any work started.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting only signals the render thread; the render task decides whether to stop.
        if (uploadThread != null) uploadThread.interrupt();
        if(imageLoader!=null)imageLoader.detach();
        try {
            cleanup();
        } catch (Throwable t) {
            AppUtils.logException(t);
        }
        started = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logDebug(TAG, "requestCode: " +  requestCode + ", permissions: " + permissions.toString() + ", grantResults: " + grantResults.toString());
        for (String permission : permissions) {
            AppUtils.logDebug(TAG, "permission: " + permission);
        }
        for (int grantResult : grantResults) {
            AppUtils.logDebug(TAG, "grantResult: " + grantResult);
        }
        if (PermissionHelper.isGranted(grantResults)) {
            switch (requestCode) {
                case REQUEST_SAVE:
                    saveImage();
                    break;
                case REQUEST_SHARE:
                    shareImage();
                    break;
            }
        }
        else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.showWriteStorageRationaleWithCode(DoneActivity.this, requestCode);
            } else {
                PermissionHelper.showWriteRejectedDialog(DoneActivity.this);
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
        stateSaved = false;
    }

    /**
     * The keys written here must match those read in restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppUtils.logDebug("onSaveInstanceState", "ENTRO");
        outState.putString("image_url", imageUrl);
        outState.putBoolean("saved", saved);
        outState.putBoolean("saved_temp", savedTemp);
        outState.putString("fileName", fileName);
        outState.putString("path", path);
        outState.putString("cachefileName", cacheFileName);
        outState.putString("cachepath", cachePath);
        outState.putString("effid", effectId);
        saveExtras(outState);
        super.onSaveInstanceState(outState);
        // Set after the superclass call, so back presses from now on call finish() directly.
        stateSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Logs that the HD offer was declined and closes the dialog.
     */
    class HdCancelListener implements DialogInterface.OnClickListener {
        final DoneActivity activity;

        HdCancelListener(DoneActivity a) {
            activity = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {

            Analytics.logEvent(activity, "offers",
                    "hd_cancel_" + 0, Integer.toString(0));

            dialog.cancel();
        }
    }

    /**
     * Logs acceptance of the HD offer, then lets the subclass handle the purchase before closing
     * the dialog.
     */
    class HdOkListener implements DialogInterface.OnClickListener {
        final DoneActivity activity;

        HdOkListener(DoneActivity a) {
            activity = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {

            Analytics.logEvent(activity, "offers",
                    "hd_ok_" + 0, Integer.toString(0));

            activity.onHdPurchased();

            dialog.cancel();
        }
    }

    /**
     * Cancel listener for the HD offer; cancelling has no effect.
     */
    class IgnoreCancelListener implements DialogInterface.OnCancelListener {
        final DoneActivity activity;

        IgnoreCancelListener(DoneActivity a) {
            activity = a;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Fires on every cancel of the print dialog, including the cancel() calls made by both
     * buttons.
     */
    class DontShowAgainListener implements DialogInterface.OnCancelListener {
        final DoneActivity activity;
        final CheckBox checkBox;

        DontShowAgainListener(DoneActivity a, CheckBox cb) {
            activity = a;
            checkBox = cb;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            AppUtils.logDebug(TAG, "dontShowAgain.isChecked: " + checkBox.isChecked());
            // Only a checked box records the choice; the write runs on a new thread.
            if (checkBox.isChecked())
                new Thread(new TrialEndRunnable(this)).start();
        }

        class TrialEndRunnable implements Runnable {
            final DontShowAgainListener listener;

            TrialEndRunnable(DontShowAgainListener l) {
                listener = l;
            }

            @Override
            public void run() {
                // Stores a single entry, trial_end = "true", into the AdsTable key/value store
                // through RemoteConfig.
                HashMap<String, String> map = new HashMap<>();
                map.put("trial_end", Boolean.toString(true));
                RemoteConfig.saveValues(listener.activity,
                        map, "AdsTable", "key", "value");
            }
        }
    }

}
