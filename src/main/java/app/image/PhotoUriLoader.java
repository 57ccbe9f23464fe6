/*
 * Copies the content behind a URI into a temporary image file on a background AsyncTask,
 * optionally behind a progress dialog. The constructor resolves the application context and picks
 * the destination path, switching ".jpg" to ".png" when the content resolver reports a PNG. It
 * then sets downloading and starts the task. On a successful copy, onPostExecute publishes path,
 * clears downloading, passes path to the string callback and dismisses the dialog; on failure the
 * task cancels itself, so onCancelled sets path to "" and runs the cancel runnable instead.
 */
package app.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.effects.StringCallback;

import app.resources.StringResources;
import app.resources.StyleIds;

import app.util.AppUtils;

/**
 * Class copies the photo behind a URI and stores it in a local file
 */
public class PhotoUriLoader {

    /**
     * Destination file path: set before the task starts, kept after a successful copy and reset to
     * "" on cancellation.
     */
    public String path;

    /**
     * True from the task start until onPostExecute or onCancelled; stays false when the
     * constructor returns early.
     */
    public boolean downloading;

    private final String TAG = "PhotoURI";

    private StringCallback callback;

    private Runnable onCancelled;

    private Uri photoUri;

    private Context context;

    /**
     * Cancellable Async task that downloads the image to disk
     */
    private class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

        private Uri uri;

        private String destPath;

        private final ProgressDialog dialog;

        public ImageDownloadTask(Uri url, String dst_path, ProgressDialog dialog) {
            this.uri = url;
            this.destPath = dst_path;
            this.dialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (ImageUtils.copyUriToFile(context, uri.toString(), destPath)) {
                AppUtils.logDebug(TAG, "Downloaded");
            } else {
                AppUtils.logDebug(TAG, "Not downloaded");
                // Cancelling from inside the background work makes AsyncTask call onCancelled
                // instead of onPostExecute, which routes a failed copy to the cancel runnable.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppUtils.logDebug(TAG, "Post");
            path = destPath;
            downloading = false;
            if (callback != null) {
                callback.onResult(path);
            }
            if (dialog != null && dialog.isShowing()) {
                // dismiss can throw IllegalArgumentException; it is logged so the callback flow
                // still completes.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    AppUtils.logException(e);
                }
            }
        }

        @Override
        protected void onCancelled(Void current) {
            downloading = false;
            path = "";
            AppUtils.logDebug(TAG, "Canceled");
            if (onCancelled != null) {
                onCancelled.run();
            }
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    AppUtils.logException(e);
                }
            }
        }
    }


    public PhotoUriLoader(Context ctx, Uri uri, StringCallback callback, Runnable
            onCancelledCallback, boolean showProgress) {
        // An early return here or below (null URI, no temp path) starts no task and invokes
        // neither callback.
        if (ctx == null) {
            return;
        }
        photoUri = uri;
        context = ctx.getApplicationContext();
        this.callback = callback;
        onCancelled = onCancelledCallback;

        AppUtils.logDebug(TAG, "selected image " + photoUri);

        if (photoUri == null) {
            return;
        }

        String userImagePath = ImageUtils.createTempImagePath(context);
        if (userImagePath == null) {
            return;
        }

        /**
         * Changing extension to png if the mime-type is png.
         */
        String mimetype = context.getContentResolver().getType(photoUri);
        AppUtils.logDebug(TAG, "photo uri mime type " + mimetype);
        if (mimetype != null && mimetype.equals("image/png")) {
            userImagePath = userImagePath.replace(".jpg", ".png");
        }

        path = userImagePath;

        // The dialog is built even when showProgress is false, so the task always receives a
        // non-null dialog.
        ProgressDialog progressBar = new ProgressDialog(ctx, StyleIds
                .Theme_ProgressDialogStyle);
        progressBar.setMessage(ctx.getString(StringResources.loading_image));
        if (showProgress) {
            progressBar.show();
        }

        downloading = true;
        new ImageDownloadTask(photoUri, userImagePath, progressBar).execute();
        AppUtils.logDebug(TAG, "Downloading to " + path + " from " + photoUri);
    }





}
