/*
 * Reacts to the download started by FilterClickListener. onProgress lazily builds one loading
 * dialog and keeps it on screen. onStart dismisses that dialog, logs an analytics event, saves the
 * refilter details to default shared preferences and opens the file at dialog.sourcePath.
 * FilterSourceListener.setAreaFile stores that path on the RefilterDialog, so the two listeners
 * share state only through the dialog. The progress values and the cancel flag are not used.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;

import app.effects.Analytics;
import app.effects.AppLauncher;
import app.net.ProgressCallback;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.util.AppUtils;

/**
 * Shows a progress dialog while the image downloads, then stores the
 * refilter settings and opens the downloaded image.
 */
class FilterProgressListener implements ProgressCallback{

    final FilterClickListener clickListener;
    ProgressDialog progressDialog;

    FilterProgressListener(FilterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    // Dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; catching it lets the rest of onStart still run.
                    progressDialog.dismiss();
                } catch(IllegalArgumentException e) {
                    AppUtils.logException(e);
                }
            }

            Analytics.logEvent(clickListener.dialog.getContext(), "refilter", "refilter_started", Integer.toString(clickListener.creation.id));

            AppUtils.logDebug("RefilterDialog", "path: " + clickListener.dialog.sourcePath);

            // The type is stored as filter, along with the creation's original thumbnail URL.
            // apply updates the in-memory values at once and writes them to disk in the
            // background, before the image is opened.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(clickListener.dialog.getContext()).edit();
            editor.putString("refilter_type", "filter");
            editor.putString("refilter_original", clickListener.creation.thumbnails.original.url);
            editor.putBoolean("refilter", true);
            editor.putInt("refilter_id", clickListener.creation.id);
            editor.apply();

            if (!app.effects.AppUtils.openAppByPackage(clickListener.dialog.getOwnerActivity(),
                    clickListener.dialog.sourcePath,
                    AppUtils.getShareProviderAuthority(clickListener.dialog.getContext()),
                    clickListener.dialog.getContext().getPackageName(),
                    true)) {

                AppUtils.logError("RefilterDialog", "App is not added in function");
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in onStart, such as from creation.thumbnails being
            // null, is logged and ends the method without opening the image.
            AppUtils.logException(e);
        }
    }

    @Override
    public void onChunk(int chunk) {
    }

    @Override
    public void onProgress(float progress, boolean show_cancel) {
        // The first call builds the dialog with no title bar and the loading text, then shows it.
        // Later calls only re-show it when hidden, so one dialog is reused.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(clickListener.dialog.getContext(), StyleIds.Theme_ProgressDialogStyle);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(clickListener.dialog.getOwnerActivity().getString(StringResources.loading));
            progressDialog.show();
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
