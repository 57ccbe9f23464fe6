/*
 * Drives the download started by OriginalClickListener. onProgress creates one loading dialog on
 * first use and re-shows it whenever it is hidden. onStart dismisses that dialog and logs an
 * analytics event. When OriginalSourceListener has stored a path on the dialog, onStart also saves
 * the refilter details and opens that file. State flows only through the RefilterDialog's
 * sourcePath field and the creation.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import app.effects.Analytics;
import app.effects.AppLauncher;
import app.net.ProgressCallback;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.util.AppUtils;

/**
 * Shows a progress dialog while the original downloads, then stores the
 * refilter settings and opens the downloaded image.
 */
class OriginalProgressListener implements ProgressCallback {

    final OriginalClickListener clickListener;
    ProgressDialog progressDialog;

    OriginalProgressListener(OriginalClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Analytics.logEvent(clickListener.dialog.getContext(), "refilter", "refilter_started", Integer.toString(clickListener.creation.id));

            AppUtils.logDebug("RefilterDialog", "path: " + clickListener.dialog.sourcePath);

            // With no stored path, nothing is saved or opened; only the analytics event is logged.
            if (clickListener.dialog.sourcePath != null) {
                // The type original and creation.originalUrl record which image was chosen. All
                // four values are applied before the file is opened.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(clickListener.dialog.getContext()).edit();
                editor.putString("refilter_type", "original");
                editor.putString("refilter_original", clickListener.creation.originalUrl);
                editor.putBoolean("refilter", true);
                editor.putInt("refilter_id", clickListener.creation.id);
                editor.apply();
    
                if (!app.effects.AppUtils.openAppByPackage(
                        clickListener.dialog.getOwnerActivity(),
                        clickListener.dialog.sourcePath,
                        AppUtils.getShareProviderAuthority(clickListener.dialog.getContext()),
                        clickListener.dialog.getContext().getPackageName(),
                        true)) {
                    AppUtils.logError("RefilterDialog", "App is not added in function");
                }
            }
        } catch (NullPointerException e) {
            // Any NullPointerException in onStart is logged, and the remaining steps are skipped.
            AppUtils.logException(e);
        }
    }

    @Override
    public void onChunk(int chunk) {
    }

    @Override
    public void onProgress(float progress, boolean show_cancel) {
        if (progressDialog == null) {
            // The dialog is only configured here. The isShowing check below does the showing, so
            // the first call and later calls take the same path.
            progressDialog = new ProgressDialog(clickListener.dialog.getContext(), StyleIds.Theme_ProgressDialogStyle);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setMessage(clickListener.dialog.getOwnerActivity().getString(StringResources.loading));
        }

        // show throws BadTokenException when the window it attaches to is no longer valid, for
        // example after the activity has gone. The exception is logged and the dialog stays
        // hidden.
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (WindowManager.BadTokenException he) {
            AppUtils.logException(he);
        }
    }
}
