/*
 * Presents a dialog that lets the user choose a photo from the gallery, the camera or a social
 * photo picker, previews it, optionally crops it, and can save a copy to the public Pictures
 * folder. The buttons launch activities on the owner activity with request codes 0, 1, 2 and 4, so
 * the owner must pass results back through handleActivityResult and permission results through
 * handleRequestPermission. Those results go to one handler per source; each handler sets
 * photo_url, refreshes the preview and switches the layout through updateView. Gallery content
 * URIs are copied to a temp file on a background task, and the downloading flag blocks crop and
 * save until the copy finishes. As a ProgressBackgroundInterface it posts every process callback
 * to the UI thread to show progress, done or error status, while subclasses supply the crop
 * intent, effect data, mask URL and pick kind.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.base.DrawerActivity;
import app.base.Stats;
import app.effects.Analytics;
import app.effects.MaskManager;
import app.effects.PermissionHelper;
import app.image.GlideHelper;
import app.image.ImageUtils;
import app.io.FileSaver;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import com.obvotra.components.community.CommunityUtils;
import com.obvotra.components.facebook.SocialPhotos;
import com.obvotra.components.views.GreyableButton;
import com.obvotra.componentsbase.images.BaseImageUtils;

import io.zentevan.opengl.ProgressBackgroundInterface;

import java.io.File;
import java.io.IOException;

public abstract class PickPhotoDialog extends Dialog implements ProgressBackgroundInterface {

    /**
     * Static, so every dialog instance shares it. setupPreviewButton sets it to PREVIEW_MODE and
     * nothing here sets it back, so later dialogs start in that mode too. The status methods and
     * updateView read it to decide whether preview mode is re-entered and whether the description
     * stays visible.
     */
    public static PickMode mode = PickMode.DESCRIPTION_MODE;
    /**
     * Static holder for the last URI that came from a pick or crop result, or for the camera
     * output target that pickFromCamera sets before launching the camera.
     */
    public static Uri imageUri = null;
    /**
     * Static flag where true means there is no photo that can be saved. initListeners reads it to
     * set the save button's first visibility, so its value also carries over to the next dialog
     * that opens.
     */
    private static boolean no_photo = true;

    /**
     * True while PhotoDownloadTask copies a gallery content URI to a local file. While it is set,
     * startCrop and savePhotoToPictures refuse to run, and loadPhotoPreview shows a placeholder
     * with a spinner.
     */
    public boolean downloading = false;
    /**
     * previewMode picks the branch of updateView. previewPending is a one-shot request that
     * startPendingPreview consumes. previewNoCrop keeps the description hidden when that pending
     * preview fires.
     */
    protected boolean previewMode = false;
    protected boolean previewPending = false;
    protected boolean previewNoCrop = false;
    protected String effectId;

    private String effect_description = null;
    private GreyableButton saveButton;
    private View video_status_view;

    /**
     * Local file path of the chosen photo. The empty string means no photo is chosen, and
     * updateView then shows the choose buttons.
     */
    protected String photo_url;
    protected boolean hideFavorite;
    /**
     * When this is non-null, every picker launch goes through CommunityUtils.runWithPendingAction
     * instead of running directly.
     */
    private Runnable pendingAction;

    protected ImageButton galleryButton;
    protected ImageButton cameraButton;
    protected ImageButton facebookButton;

    /**
     * Sizes the window to wrap its content and docks it at the bottom of the screen, or centres it
     * when the app's package name starts with the given prefix. It then builds the view with no
     * effect and no photo.
     */
    public PickPhotoDialog(Activity activity, Runnable pendingAction, int theme) {
        super(activity, theme);
        this.setCancelable(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (getContext().getPackageName().startsWith("io.zentevan.painnt")) {
            lp.gravity = Gravity.CENTER;
        } else {
            lp.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(lp);

        this.pendingAction = pendingAction;
        // With a null effect id and preview set to false, initView only hides the header, and
        // photo_url starts as the empty string, so the choose buttons show first.
        initView(activity, null, "", "", "", false, false);
    }

    /**
     * The order of steps matters. requestFeature must run before setContentView, or Android
     * throws. Every findViewById needs the content view set first. initListeners assigns
     * saveButton, which later handlers use. initControls runs last, so subclasses find all the
     * views already wired.
     */
    private void initView(Activity activity, String effectId, String name, String description, String photo, boolean preview, boolean noCrop) {

        // A transparent window background lets only the layout's own shapes show behind the dialog
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.pickphotodialog);

        // On platform versions below Jelly Bean, the content container gets an opaque colour
        // resource instead of its layout background.
        if (AppConfig.SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
            ((View) findViewById(ViewIds.LinearLayout02)).setBackgroundColor(activity.getResources().getColor(ColorRes.pickphotodialog_content_without_transparency));
        }

        setOwnerActivity(activity);

        photo_url = photo;
        effect_description = description;
        AppUtils.logDebug("PickPhotoDialogAbs", "init selected_photo_url to " + photo);

        // A non-empty effect id passes the preview flags and header content to setEffect. Without
        // one, a preview can still be requested, but previewNoCrop stays false and the header is
        // hidden.
        if (effectId != null && !effectId.equals("")) {
            this.effectId = effectId;
            setEffect(effectId, name, description, preview, noCrop);
        } else {
            if (preview) {
                AppUtils.logDebug("PickPhotoDialogAbs", "preview: true");

                this.previewMode = true;
                this.previewPending = true;
                setupPreviewButton();
            }
            hideHeader();
        }

        AppUtils.logDebug("PickPhotoDialogAbs", "preview: " + previewMode);
        AppUtils.logDebug("PickPhotoDialogAbs", "selected_photo_url: " + photo + " effid: " + this.effectId);

        initProcessListeners();

        initListeners();
        initControls();
    }

    /**
     * Runs through onCancel, and so also for onStartProcess and onCreateProcess. It hides the
     * status strip, leaves preview mode when the static mode is PREVIEW_MODE, and fires any
     * pending preview with the description visible.
     */
    private void resetProgress() {
        video_status_view.setVisibility(View.GONE);
        if (mode == PickMode.PREVIEW_MODE) {
            previewMode = false;
        }
        updateView(true);
        startPendingPreview(true);
        AppUtils.logDebug("PickPhotoDialogAbs", "onCreateProcess");
    }

    /**
     * Shows the status strip with the done icon and text, replacing the spinner. It keeps preview
     * mode on in PREVIEW_MODE and fires any pending preview with the description hidden.
     */
    private void showDoneStatus() {
        video_status_view.setVisibility(View.VISIBLE);
        findViewById(ViewIds.progress_video_status_pickphoto).setVisibility(View.GONE);
        findViewById(ViewIds.ok_video_status_pickphoto).setBackgroundResource(DrawableIds.drawer_menu_go);
        findViewById(ViewIds.ok_video_status_pickphoto).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.text1_pickphoto)).setText(StringResources.done);
        if (mode == PickMode.PREVIEW_MODE) {
            previewMode = true;
        }
        updateView(false);
        startPendingPreview(false);
        AppUtils.logDebug("PickPhotoDialogAbs", "DONE");
    }

    /**
     * Same layout changes as the done status, but with the delete icon and the short error text.
     * The error code and message from onError are not shown.
     */
    private void showErrorStatus() {
        video_status_view.setVisibility(View.VISIBLE);
        findViewById(ViewIds.progress_video_status_pickphoto).setVisibility(View.GONE);
        findViewById(ViewIds.ok_video_status_pickphoto).setBackgroundResource(DrawableIds.delete);
        findViewById(ViewIds.ok_video_status_pickphoto).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.text1_pickphoto)).setText(StringResources.error_short);
        if (mode == PickMode.PREVIEW_MODE) {
            previewMode = true;
        }
        updateView(false);
        startPendingPreview(false);
    }

    /**
     * onlyProcess set to true shows the processing text; false shows the uploading text. The
     * percent value never reaches this method, so the strip shows only a spinner and no number.
     */
    private void showProgressStatus(boolean onlyProcess) {
        video_status_view.setVisibility(View.VISIBLE);
        findViewById(ViewIds.progress_video_status_pickphoto).setVisibility(View.VISIBLE);
        findViewById(ViewIds.ok_video_status_pickphoto).setVisibility(View.GONE);
        if (onlyProcess) {
            ((TextView) findViewById(ViewIds.text1_pickphoto)).setText(StringResources.processing);
        } else {
            ((TextView) findViewById(ViewIds.text1_pickphoto)).setText(StringResources.uploading_state);
        }
        if (mode == PickMode.PREVIEW_MODE) {
            previewMode = true;
        }
        this.updateView(false);
        startPendingPreview(false);
        AppUtils.logDebug("PickPhotoDialogAbs", "PROGRES");
    }

    /**
     * Opens the gallery only when read permission is already granted. Otherwise it asks for the
     * permission, and handleRequestPermission retries the pick when its read branch sees a grant.
     */
    private void onGalleryClick(View v) {
        if (PermissionHelper.canReadExternalStorage(getOwnerActivity())) {
            pickFromGallery();
        } else {
            // The owner activity must be an AppCompatActivity here, or the cast throws a
            // ClassCastException.
            PermissionHelper.requestReadStorage((AppCompatActivity) getOwnerActivity());
        }
    }

    /**
     * Same flow as the gallery, but it checks write permission because the camera writes its
     * output to the static image URI.
     */
    private void onCameraClick(View v) {
        if (PermissionHelper.canWriteExternalStorage(getOwnerActivity())) {
            pickFromCamera();
        } else {
            PermissionHelper.requestWriteStorage((AppCompatActivity) getOwnerActivity());
        }
    }

    /**
     * Launches the SocialPhotos activity with request code 2. Its result comes back through
     * handleActivityResult into handleFacebookResult, which reads the "chosenPhoto" extra.
     */
    private void openFacebook() {
        AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO FB");
        Intent fbIntent = new Intent(getOwnerActivity(), SocialPhotos.class);
        fbIntent = configureFacebookIntent(fbIntent);

        if (getOwnerActivity() != null) {
            getOwnerActivity().startActivityForResult(fbIntent, 2);
        }
    }

    private void onFacebookClick(View v) {
        // The launch is wrapped in a Runnable so it can be deferred behind pendingAction in the
        // same way as the gallery and camera launches.
        final Runnable go = () -> openFacebook();

        if (pendingAction != null) {
            CommunityUtils.runWithPendingAction(getOwnerActivity(), go, pendingAction);
        } else {
            go.run();
        }
    }

    /**
     * Tapping the preview box, or the rechoose button below, brings back the source buttons and
     * resets the preview image to the placeholder. photo_url is left as it is.
     */
    private void onPreviewClick(View v) {
        AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO taptochange");
        showChooseButtons();
    }

    private void onRechooseClick(View v) {
        AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO choose");
        showChooseButtons();
    }

    /**
     * Launches an ACTION_PICK for images with request code 0 after the subclass hook has adjusted
     * the intent. It runs only while an owner activity exists, and is deferred behind
     * pendingAction when one is set.
     */
    private void pickFromGallery() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (getOwnerActivity() != null) {
                    AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO AL BUTTOM GALLERY");
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    Intent gallIntent = configureGalleryIntent(intent);
                    try {
                        getOwnerActivity().startActivityForResult(gallIntent, 0);
                    } catch (ActivityNotFoundException | NullPointerException e) {
                        AppUtils.logErrorWithThrowable("PickPhotoDialogAbs", "ERROR", e);
                        Toast.makeText(getContext(), getContext().getString(StringResources.select_error) + " " + getContext().getString(StringResources.no_gallery_detected), Toast.LENGTH_LONG).show();
                    }
                }
            }

        };

        if (pendingAction != null) {
            CommunityUtils.runWithPendingAction(getOwnerActivity(), runnable, pendingAction);
        } else {
            runnable.run();
        }
    }

    /**
     * Subclass hooks follow. Those called from here run on the UI thread during clicks, results or
     * setup.
     */
    protected abstract void showPreviewEffect();

    public abstract void initControls();

    public abstract void prepareSelection();

    protected abstract void showDescription();

    /**
     * May return null, in which case startCrop does nothing.
     */
    protected abstract Intent createCropIntent();

    /**
     * Called after the extras are added and before the photo URI is set as data, so a data value
     * set here is overwritten.
     */
    public abstract Intent configureCropIntent(Intent cropIntent);

    /**
     * The three configure hooks return their input unchanged by default. An override may modify
     * the intent or return a different one, and that result is what gets launched.
     */
    protected Intent configureGalleryIntent(Intent galleryIntent) {
        return galleryIntent;
    }

    protected Intent configureCameraIntent(Intent cameraIntent) {
        return cameraIntent;
    }

    protected Intent configureFacebookIntent(Intent facebookIntent) {
        return facebookIntent;
    }

    protected abstract void cancelProcess(boolean canceled);

    /**
     * Called by setEffect after prepareEffect; the URL it returns is loaded into the effect
     * thumbnail.
     */
    public abstract String getEffectThumbUrl(String id);

    public abstract void prepareEffect();

    /**
     * A null return means there is no mask. refreshPreview then falls back to showing the photo
     * alone.
     */
    public abstract String getMaskUrl();

    /**
     * Chooses what the preview shows from getPickKind. Kind 0 shows the photo only. Kind 1 shows
     * the mask in place of the photo when one exists. Kind 2 shows the photo with the mask laid
     * over it. Any other kind changes nothing.
     */
    public void refreshPreview() {
        if (getPickKind() == 0) {
            AppUtils.logDebug("PickPhotoDialogAbs", "KIND_PHOTO loading photo thumb");
            loadPhotoPreview(photo_url);
        } else if (getPickKind() == 1) {
            String maskUrl = getMaskUrl();
            AppUtils.logDebug("PickPhotoDialogAbs", "area url: " + maskUrl);
            if (maskUrl != null) {
                AppUtils.logDebug("PickPhotoDialogAbs", "KIND_AREA loading photo mask");
                loadPhotoPreview(maskUrl);
            } else {
                AppUtils.logDebug("PickPhotoDialogAbs", "KIND_AREA loading photo, no mask");
                loadPhotoPreview(photo_url);
            }
        } else if (getPickKind() == 2) {
            String maskUrl = getMaskUrl();
            AppUtils.logDebug("PickPhotoDialogAbs", "photo url " + photo_url + " mask url: " + maskUrl);
            if (maskUrl != null) {
                AppUtils.logDebug("PickPhotoDialogAbs", "KIND_PHOTO_WITH_MASK loading photo with mask");
                loadPreviewAndMask(photo_url, maskUrl);
            } else {
                AppUtils.logDebug("PickPhotoDialogAbs", "KIND_PHOTO_WITH_MASK loading photo without mask");
                loadPhotoPreview(photo_url);
                // Without a mask, the overlay from an earlier mask is hidden so it does not stay
                // over the new photo.
                ImageView image = ((ImageView) findViewById(ViewIds.preview_mask));
                if (image != null) {
                    image.setVisibility(View.GONE);
                }
            }
        }
    }

    protected abstract int getPickKind();

    private void loadPreviewAndMask(String photo_url, String maskUrl) {
        loadPhotoPreview(photo_url);
        loadMaskImage(maskUrl);
    }

    /**
     * Draws the mask as a semi-transparent overlay. On newer versions setImageAlpha takes a value
     * from 0 to 255, so 100 gives about 100/255 ≈ 0.39 opacity. That is close to the 0.4f used on
     * Honeycomb and to the same integer used by the oldest fallback.
     */
    protected void loadMaskImage(String maskUrl) {
        ImageView image = (ImageView) findViewById(ViewIds.preview_mask);
        if (image == null) {
            return;
        }
        if (AppConfig.SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            image.setImageAlpha(100);
        } else if (AppConfig.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
            image.setAlpha(0.4f);
        } else {
            image.setAlpha(100);
        }

        AppUtils.logDebug("PickPhotoDialogAbs", "load area " + maskUrl);
        // A null or empty mask path hides the overlay; otherwise the mask file is loaded at small
        // size.
        if (maskUrl != null && !maskUrl.equals("")) {
            image.setVisibility(View.VISIBLE);
            GlideHelper.loadSmallSignedFile(getContext(), new File(maskUrl), image);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * There are three cases. A path that is still downloading shows the placeholder plus a
     * spinner. A ready path loads the file. A null or empty path shows the placeholder. In the
     * downloading case the box's visibility is left unchanged.
     */
    protected void loadPhotoPreview(String photoUrl) {
        ImageView image = (ImageView) findViewById(ViewIds.preview_photo);
        RelativeLayout layout = (RelativeLayout) findViewById(ViewIds.preview_box);
        AppUtils.logDebug("PickPhotoDialogAbs", "load preview " + photoUrl);
        if (photoUrl != null && !photoUrl.equals("")) {
            if (downloading) {
                GlideHelper.loadResourceThumb(getContext(), DrawableIds.no_thumb, image);
                findViewById(ViewIds.preview_progress).setVisibility(View.VISIBLE);
                AppUtils.logDebug("PickPhotoDialogAbs", "Downloading....");
            } else {
                findViewById(ViewIds.preview_progress).setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                GlideHelper.loadSmallSignedFileHigh(getContext(), new File(photoUrl), image);
            }
        } else {
            layout.setVisibility(View.VISIBLE);
            GlideHelper.loadResourceThumb(getContext(), DrawableIds.no_thumb, image);
        }
    }

    /**
     * Both the start and the creation of a process reset the status strip through the same route
     * as a cancel.
     */
    @Override
    public void onStartProcess() {
        onCancel();
    }

    @Override
    public void onCreateProcess(boolean onlyProcess) {
        onCancel();
    }

    /**
     * Process callbacks can arrive off the UI thread, so every view change is posted to the
     * owner's UI thread. With no owner activity, the update is dropped.
     */
    @Override
    public void onProgress(boolean onlyProcess, int percent) {
        if (getOwnerActivity() != null) {
            getOwnerActivity().runOnUiThread(() -> showProgressStatus(onlyProcess));
        }
    }

    /**
     * Upload progress is shown as a non-processing progress, which displays the uploading text.
     * The id and the progress number are ignored.
     */
    @Override
    public void onUploaded(String remoteId, int progress) {
        onProgress(false, progress);
    }

    @Override
    public void onDone(String filePath, String filePathSizes) {
        if (getOwnerActivity() != null) {
            getOwnerActivity().runOnUiThread(() -> showDoneStatus());
        }
    }

    @Override
    public void onCancel() {
        AppUtils.logDebug("PickPhotoDialogAbs", "CANCEL");
        if (getOwnerActivity() != null) {
            getOwnerActivity().runOnUiThread(() -> resetProgress());
        }
    }

    @Override
    public void onError(int error, String errorMessage) {
        if (getOwnerActivity() != null) {
            getOwnerActivity().runOnUiThread(() -> showErrorStatus());
        }
    }

    /**
     * Does nothing but show a toast while a download is running. Otherwise it builds the crop
     * intent, adds the extras so that configureCropIntent can see them, sets the photo file as
     * data, and launches with request code 4. photo_url must not be null here, since new
     * File(null) throws.
     */
    public void startCrop(Bundle extras) {
        AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO CROP");
        if (isDownloading()) {
            showDownloadingToast();
        } else {
            if (getOwnerActivity() != null) {
                Intent cropIntent = createCropIntent();

                if (cropIntent != null) {
                    if (extras != null) {
                        cropIntent.putExtras(extras);
                    }

                    cropIntent = configureCropIntent(cropIntent);

                    AppUtils.logDebug("PickPhotoDialogAbs", "CROP selected photo " + photo_url);
                    // The data is set after the configure hook, so the current photo_url always
                    // wins.
                    cropIntent.setData(Uri.fromFile(new File(photo_url)));

                    getOwnerActivity().startActivityForResult(cropIntent, 4);
                }
            }
        }
    }

    /**
     * With an effect id set, the preview is reloaded and the process status reset before the
     * dialog appears. restartProcess reaches resetProgress through onCreateProcess and onCancel,
     * and that last step is posted to the UI thread.
     */
    @Override
    public void show() {
        AppUtils.logDebug("PickPhotoDialogAbs", "effid " + effectId);

        if (effectId != null && !effectId.equals("")) {
            refreshPreview();
            restartProcess();
            super.show();
        } else {
            super.show();
        }
    }

    private void restartProcess() {
        Stats.track();
        onCreateProcess(false);
    }

    /**
     * Reloads the preview whenever the window prepares a panel. Returning true lets the panel be
     * shown.
     */
    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        AppUtils.logDebug("PickPhotoDialogAbs", "PREPAREEEEEEE DIALOGGGG!!!");
        refreshPreview();
        return true;
    }

    /**
     * Non-static inner task that copies a gallery content URI to a local file in the background,
     * then writes photo_url and downloading on the UI thread. A failed copy calls cancel(true), so
     * AsyncTask runs onCancelled instead of onPostExecute.
     */
    public class PhotoDownloadTask extends AsyncTask<Void, Void, Void> {

        private String localPath;
        private final Uri photoUri;

        public PhotoDownloadTask(Uri uri, String localPath) {
            this.photoUri = uri;
            this.localPath = localPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppUtils.logDebug("PickPhotoDialogAbs", "photo uri " + photoUri.toString());
            // A failed copy cancels the task, so the outer dialog clears photo_url and shows an
            // error toast.
            if (ImageUtils.copyUriToFile(getContext(), photoUri.toString(), localPath)) {
                try {
                    String mime = getContext().getContentResolver().getType(photoUri);
                    AppUtils.logDebug("PickPhotoDialogAbs", "photo uri mime type " + mime);
                    // The copy first lands at the temp path. For a PNG source the file is moved to
                    // a .png name; for example, a temp ".../x.jpg" becomes ".../x.png", and
                    // localPath follows the new name.
                    if (mime != null && mime.equals("image/png")) {
                        localPath = convertToPng(localPath, photoUri);
                    }
                    AppUtils.logDebug("PickPhotoDialogAbs", "Downloaded");
                } catch (NullPointerException e) {
                    AppUtils.logException(e);
                }
            } else {
                AppUtils.logError("PickPhotoDialogAbs", "Not downloaded");
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. It publishes the local path, clears the download flag, and
            // starts cropping unless the file is a video.
            findViewById(ViewIds.preview_progress).setVisibility(View.GONE);
            AppUtils.logDebug("PickPhotoDialogAbs", "Post");
            photo_url = this.localPath;
            AppUtils.logDebug("PickPhotoDialogAbs", "postexecute selected_photo_url to " + photo_url);
            downloading = false;
            if (!AppUtils.isVideoFile(photo_url)) {
                startCrop(null);
            }
        }

        /**
         * Called in place of onPostExecute after cancel(true). It clears photo_url, so the next
         * updateView shows the choose buttons, and it hides the spinner only when the preview
         * panel is visible.
         */
        @Override
        protected void onCancelled(Void result) {
            downloading = false;
            photo_url = "";
            AppUtils.logDebug("PickPhotoDialogAbs", "oncancelled selected_photo_url to " + photo_url);
            Toast.makeText(getContext(), getContext().getString(StringResources.error_short), Toast.LENGTH_SHORT).show();
            AppUtils.logDebug("PickPhotoDialogAbs", "Canceled");
            if (findViewById(ViewIds.preview_panel).getVisibility() == View.VISIBLE) {
                findViewById(ViewIds.preview_progress).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Passes the file to FileSaver.copyFile under a name where ".jpg" is replaced by ".png",
     * deletes the original, and returns the new absolute path. On an IOException, or with a null
     * path, it returns the input path unchanged.
     */
    private String convertToPng(String filepath, Uri uri) {
        if (filepath != null) {
            try {
                File originalFile = new File(filepath);
                File pngFile = new File(filepath.replace(".jpg", ".png"));
                FileSaver.copyFile(originalFile, pngFile);
                filepath = pngFile.getAbsolutePath();
                AppUtils.logDebug("PickPhotoDialogAbs", "Created PNG image uri " + uri + " filepath " + filepath);
                originalFile.delete();
            } catch (IOException e) {
                AppUtils.logError("PickPhotoDialogAbs", "Error copying file " + filepath);
            }
        }
        return filepath;
    }

    // switches to preview mode once if a preview was requested
    private void startPendingPreview(boolean descriptionVisible) {
        // Example: with a pending preview, previewNoCrop false and descriptionVisible true,
        // updateView(true) shows the description. With previewNoCrop true it is hidden. A second
        // call does nothing because the flag is cleared.
        if (previewPending) {
            previewMode = true;
            previewPending = false;
            updateView(!previewNoCrop && descriptionVisible);
        }
    }

    /**
     * Called only from the crop result, and only with a path that is not a video.
     */
    public abstract void applyPhotoPath(String photoPath);

    /**
     * Handles request code 4. It resolves the returned URI to a file path, rejects videos with a
     * toast, and otherwise applies the path, refreshes the preview and enables saving. It returns
     * true only when a photo was accepted.
     */
    private boolean handleCropResult(Intent data) {
        if (data != null) {

            imageUri = data.getData();
            AppUtils.logDebug("PickPhotoDialogAbs", "selected image " + imageUri);

            if (imageUri != null) {
                photo_url = AppUtils.getImagePath(getContext(), imageUri);
                AppUtils.logDebug("PickPhotoDialogAbs", "selected selected_photo_url " + photo_url);
                if (!AppUtils.isVideoFile(photo_url)) {
                    applyPhotoPath(photo_url);
                    Analytics.logEvent(getContext(), "photo", "pick_crop", photo_url);
                    refreshPreview();
                    updateView(false);
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setEnabled(true);
                    no_photo = false;
                    return true;
                } else {
                    Toast.makeText(getContext(), StringResources.select_error, Toast.LENGTH_LONG).show();
                    photo_url = "";
                    AppUtils.logDebug("PickPhotoDialogAbs", "error selected_photo_url to " + photo_url);
                    updateView(false);
                }
            } else {
                AppUtils.logError("PickPhotoDialogAbs", "Error data uri null");
            }
        } else {
            AppUtils.logError("PickPhotoDialogAbs", "Fb photo data null");
        }
        return false;
    }

    /**
     * Clears downloading, photo_url and imageUri first, so a failed pick leaves no stale
     * selection. It returns true only for a direct, non-video file path. For a content URI it
     * returns false, because the photo arrives later through PhotoDownloadTask, which starts the
     * crop itself.
     */
    private boolean handleGalleryResult(Intent data) {
        downloading = false;
        photo_url = "";
        imageUri = null;
        if (data != null) {
            imageUri = data.getData();
        }
        AppUtils.logDebug("PickPhotoDialogAbs", "selected image " + imageUri);

        if (imageUri == null) {
            AppUtils.logError("PickPhotoDialogAbs", "Error data null");
        } else {
            if (imageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
                //use the com.google provider, not the com.android provider.
                imageUri = Uri.parse(imageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            String imageUriString = imageUri.toString();
            AppUtils.logDebug("PickPhotoDialogAbs", "imageUriString: " + imageUriString);
            // Content URIs cannot be opened as plain files, so they are copied to a new temp path
            // in the background while the spinner shows.
            if (imageUriString.startsWith("content://")) {
                findViewById(ViewIds.preview_progress).setVisibility(View.VISIBLE);
                photo_url = ImageUtils.createTempImagePath(getContext());
                downloading = true;
                new PhotoDownloadTask(imageUri, photo_url).execute();
                AppUtils.logDebug("PickPhotoDialogAbs", "Downloading to " + photo_url + " from " + imageUri);
            } else {
                photo_url = AppUtils.getImagePath(getContext(), imageUri);
                AppUtils.logDebug("PickPhotoDialogAbs", "gallery selected_photo_url to " + photo_url);
            }
            if (!AppUtils.isVideoFile(photo_url)) {
                Analytics.logEvent(getContext(), "photo", "pick_gallery", photo_url);
                refreshPreview();
                updateView(false);
                // While downloading, the save button shows and no_photo is cleared. A direct path
                // hides the save button and sets no_photo, so a file that is already on disk is
                // not offered for saving again.
                if (downloading) {
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setEnabled(true);
                    no_photo = false;
                } else {
                    saveButton.setVisibility(View.GONE);
                    no_photo = true;
                    return true;
                }
            } else {
                Toast.makeText(getContext(), StringResources.select_error, Toast.LENGTH_LONG).show();
                photo_url = "";
                AppUtils.logDebug("PickPhotoDialogAbs", "error selected_photo_url to " + photo_url);
                updateView(false);
            }
        }
        return false;
    }

    /**
     * Handles request code 1 even when the result is not OK. Camera apps may return no data when
     * EXTRA_OUTPUT was given, so it falls back to the static output URI. The capture counts only
     * when the resulting file reports a positive width and height.
     */
    private boolean handleCameraResult(Intent data) {
        AppUtils.logDebug("PickPhotoDialogAbs", "data " + data);
        imageUri = null;
        if (data != null) {
            imageUri = data.getData();
        }

        if (imageUri == null) {
            imageUri = AppUtils.getStaticImageUri(getOwnerActivity());
        }

        AppUtils.logDebug("PickPhotoDialogAbs", "selectedImageUri " + imageUri);

        photo_url = AppUtils.getImagePath(getContext(), imageUri);
        AppUtils.logDebug("PickPhotoDialogAbs", "camera selected selected_photo_url to " + photo_url);
        Point imageSize = BaseImageUtils.getImageSizeFromPath(photo_url);

        AppUtils.logDebug("PickPhotoDialogAbs", "getImageSize: " + imageSize);

        // Example: a cancelled capture leaves no readable image, so the size is null or zero and
        // the method returns false without touching the UI.
        if (imageSize != null && imageSize.x > 0 && imageSize.y > 0) {
            Analytics.logEvent(getContext(), "photo", "pick_camera", photo_url);
            prepareSelection();
            refreshPreview();
            if (saveButton != null) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
            }
            no_photo = false;
            updateView(false);
            // The static output URI is cleared after a good capture, so a later null-data result
            // does not reuse the old file.
            AppUtils.setStaticUri(null);
            return true;
        }
        return false;
    }

    /**
     * Accepts any non-null data and takes the path from the "chosenPhoto" string extra. It then
     * calls prepareSelection before refreshing the preview and enabling saving.
     */
    private boolean handleFacebookResult(Intent data) {
        if (data != null) {
            photo_url = data.getStringExtra("chosenPhoto");
            AppUtils.logDebug("PickPhotoDialogAbs", "FB setting selected_photo_url to " + photo_url);
            prepareSelection();
            refreshPreview();
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
            no_photo = false;
            updateView(false);
            return true;
        } else {
            AppUtils.logError("PickPhotoDialogAbs", "Fb photo data null");
        }
        return false;
    }

    /**
     * Takes the static output URI, passes it as EXTRA_OUTPUT so the camera writes there, and
     * launches with request code 1. Any exception, including a missing camera app, is logged and
     * reported with a toast.
     */
    protected void pickFromCamera() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (getOwnerActivity() != null) {
                    try {
                        //define the file-name to save photo taken by Camera activity
                        imageUri = AppUtils.getStaticImageUri(getOwnerActivity());

                        //create new Intent to open Camera app for photo
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        cameraIntent = configureCameraIntent(cameraIntent);

                        if (imageUri != null) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }

                        AppUtils.logDebug("PickPhotoDialogAbs", "CAMERA uri " + imageUri + " intent " + cameraIntent);

                        getOwnerActivity().startActivityForResult(cameraIntent, 1);
                    } catch (Exception e) {
                        AppUtils.logErrorWithThrowable("PickPhotoDialogAbs", "CAMERA error accesing camera", e);
                        Toast.makeText(getOwnerActivity(), StringResources.error_short, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        };

        if (pendingAction != null) {
            CommunityUtils.runWithPendingAction(getOwnerActivity(), runnable, pendingAction);
        } else {
            runnable.run();
        }
    }

    /**
     * These are the codes the owner should pass to handleActivityResult. Code 5 is handled like a
     * gallery result, but without the follow-up crop or next step.
     */
    public static boolean isPickRequestCode(int requestCode) {
        return requestCode == 0 || requestCode == 1 || requestCode == 2 || requestCode == 4 || requestCode == 5;
    }

    /**
     * The return value is false for non-OK results and for the gallery, camera and social
     * branches. It is true after a crop result. For any other code it is true only while a
     * download is running, and in that case onPickResult is not called.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        AppUtils.logDebug("PickPhotoDialogAbs", "pickphoto request code " + requestCode + " result " + resultCode + " data " + data);

        // The camera code is exempt from the RESULT_OK check; its own size check decides instead.
        // Example: requestCode 0 with RESULT_CANCELED only refreshes the preview and returns
        // false.
        if (resultCode != Activity.RESULT_OK && requestCode != 1) {
            refreshPreview();
            AppUtils.logDebug("PickPhotoDialogAbs", "end pickphoto handle result");
            return false;
        } else {
            AppUtils.logDebug("PickPhotoDialogAbs", "result ok");
            // Only code 0 goes on to crop or to the next activity. The "cropPhoto" extra defaults
            // to true, so cropping happens unless the result turns it off.
            if (requestCode == 5 || requestCode == 0) {


                try {
                    // handleGalleryResult is true only for direct paths. Content URIs are cropped
                    // later from PhotoDownloadTask.onPostExecute.
                    if (handleGalleryResult(data) && (!AppUtils.isVideoFile(photo_url) && requestCode == 0)) {
                        if (data != null && data.getBooleanExtra("cropPhoto", true)) {
                            Bundle extras = new Bundle();
                            extras.putBoolean("goToNextActivity", true);
                            startCrop(extras);
                        } else {
                            onNextActivity();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(StringResources.select_error), Toast.LENGTH_SHORT).show();
                    photo_url = "";
                    AppUtils.logError("PickPhotoDialogAbs", "Error setting selected_photo_url to " + photo_url);
                    AppUtils.logException(e);
                    dismiss();
                }
                return false;
            } else if (requestCode == 1) {

                try {
                    if (handleCameraResult(data)) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("goToNextActivity", true);
                        startCrop(extras);
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                    AppUtils.logException(e);
                    dismiss();
                }
                return false;

            } else if (requestCode == 2) {

                if (handleFacebookResult(data)) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("goToNextActivity", true);
                    startCrop(extras);
                }
                return false;

            } else if (requestCode == 4) {

                // The goToNextActivity flag is read from the crop activity's result data;
                // startCrop put it on the outgoing intent.
                if (handleCropResult(data)) {
                    if (data != null && data.getBooleanExtra("goToNextActivity", false)) {
                        AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO AL NEXT ACTIVITY");
                        onNextActivity();
                    }
                }

            } else {
                AppUtils.logDebug("PickPhotoDialogAbs", "pickphoto going back from GO or Options ");
                // For any other code, an owner that is a DrawerActivity has its fragment state set
                // to false before the result is forwarded to the subclass.
                if (getOwnerActivity() != null && getOwnerActivity() instanceof DrawerActivity) {
                    AppUtils.logDebug("PickPhotoDialogAbs", "Starting from web false from pickphoto ");
                    ((DrawerActivity) getOwnerActivity()).setFragmentState(false);
                }

                if (!downloading) {
                    refreshPreview();
                    onPickResult(requestCode, resultCode, data);
                    return false;
                } else {
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Read permission is handled under code 4, where a grant reopens the gallery, and write
     * permission under code 2, where a grant reopens the camera. Otherwise it shows either the
     * rationale or the rejected dialog.
     */
    public void handleRequestPermission(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logDebug("handleRequestPermission", "requestCode: " + requestCode + ", permissions: " + permissions.toString() + ", grantResults: " + grantResults.toString());
        for (String permission : permissions) {
            AppUtils.logDebug("handleRequestPermission", "permission: " + permission);
        }
        for (int grantResult : grantResults) {
            AppUtils.logDebug("handleRequestPermission", "grantResult: " + grantResult);
        }
        if (requestCode == 4) {
            // The rationale flag is read before the result is checked. Android reports false after
            // a permanent denial, so that case gets the rejected dialog instead of the rationale.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE");
            if (PermissionHelper.checkReadResult((AppCompatActivity) getOwnerActivity(), requestCode, grantResults)) {
                pickFromGallery();
            } else if (showRationale) {
                PermissionHelper.showReadStorageRationale((AppCompatActivity) getOwnerActivity());
            } else {
                PermissionHelper.showReadRejectedDialog((AppCompatActivity) getOwnerActivity());
            }
        }
        if (requestCode == 2) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (PermissionHelper.checkWriteResult((AppCompatActivity) getOwnerActivity(), requestCode, grantResults)) {
                pickFromCamera();
            } else if (showRationale) {
                PermissionHelper.showWriteStorageRationale((AppCompatActivity) getOwnerActivity());
            } else {
                PermissionHelper.showWriteRejectedDialog((AppCompatActivity) getOwnerActivity());
            }
        }
    }

    /**
     * Receives results whose code matches none of the built-in branches, and only when no download
     * is running.
     */
    public abstract void onPickResult(int requestCode, int resultCode, Intent data);

    /*
     * On Create Process Listeners
     */

    private void initProcessListeners() {
        // Must run before any status method, since they all use video_status_view. Tapping the
        // strip cancels the process, while the cancel icon only records a stat.
        video_status_view = (View) findViewById(ViewIds.video_status_pickphoto);
        ImageView cancel_video = (ImageView) findViewById(ViewIds.cancel_video_status_pickphoto);
        video_status_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cancelProcess(true);

            }
        });

        cancel_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Stats.track();

            }
        });
    }

    /**
     * Wires the source buttons, the preview box, rechoose, crop and save. The save button starts
     * hidden when the static no_photo flag is set or when the community utilities say to hide it.
     */
    private void initListeners() {
        galleryButton = ((ImageButton) findViewById(ViewIds.gallery));
        galleryButton.setOnClickListener(v -> onGalleryClick(v));

        cameraButton = ((ImageButton) findViewById(ViewIds.camera));
        cameraButton.setOnClickListener(v -> onCameraClick(v));

        facebookButton = ((ImageButton) findViewById(ViewIds.facebook));
        facebookButton.setOnClickListener(v -> onFacebookClick(v));

        ((RelativeLayout) findViewById(ViewIds.preview_box)).setOnClickListener(v -> onPreviewClick(v));
        ((GreyableButton) findViewById(ViewIds.pick_rechoose)).setOnClickListener(v -> onRechooseClick(v));
        ((GreyableButton) findViewById(ViewIds.pick_crop)).setOnClickListener(v -> onCropClick(v));
        saveButton = ((GreyableButton) findViewById(ViewIds.pick_save));

        if (no_photo || CommunityUtils.shouldHideSave(getContext())) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }

        saveButton.setOnClickListener(v -> onSaveClick(v));
    }

    private void onCropClick(View v) {

        startCrop(null);
    }

    private void onSaveClick(View v) {
        saveAndReturn();
    }

    /**
     * Sets the shared static mode to PREVIEW_MODE. The description control then toggles between
     * the description view, with previewMode off, and the effect preview, with previewMode on and
     * the description kept visible.
     */
    protected void setupPreviewButton() {
        mode = PickMode.PREVIEW_MODE;
        findViewById(ViewIds.effect_description).setVisibility(View.VISIBLE);
        findViewById(ViewIds.effect_description).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO");
                if (previewMode) {
                    previewMode = false;
                    updateView(false);
                    findViewById(ViewIds.effect_description).setVisibility(View.VISIBLE);
                    showDescription();
                } else {
                    AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO");
                    previewMode = true;
                    updateView(true);
                    showPreviewEffect();
                }
            }
        });
    }

    /**
     * Hook with no action by default. It is called after a gallery pick with cropping turned off,
     * or after a crop whose result carries goToNextActivity.
     */
    protected void onNextActivity() {
    }

    /*
     * General helpers
     */

    public void saveAndReturn() {
        // Saves a copy to Pictures, then passes the saved file back through handleGalleryResult as
        // if it had been picked. Any mask tied to the old file is copied to the new path, so the
        // saved image keeps its mask area.
        String savedPath = savePhotoToPictures();
        AppUtils.logDebug("PickPhotoDialogAbs", "saved: " + savedPath);
        if (savedPath != null) {
            saveButton.setEnabled(false);
            no_photo = true;
            Intent data = new Intent();
            data.setData(Uri.fromFile(new File(savedPath)));
            // Must run before handleGalleryResult, because that call replaces photo_url and the
            // old path would no longer be found.
            MaskManager.MaskEntry m = MaskManager.getInstance(getContext()).findMaskByImage(photo_url);
            AppUtils.logDebug("PickPhotoDialogAbs", "Mask m: " + m);
            if (m != null) {
                MaskManager.getInstance(getContext()).addMask(m.index, savedPath, "", m.areaPath, m.bounds);
            }
            // A file URI is not a content URI, so the path resolves directly, the save button is
            // hidden and no_photo stays true.
            handleGalleryResult(data);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    protected void showDownloadingToast() {
        Toast.makeText(getContext(), getContext().getString(StringResources.downloading) + " " + getContext().getString(StringResources.please_wait), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a Pictures/<app name> folder and a unique jpg name, then splits photo_url into folder
     * and file name. Example: "/data/cache/abc.jpg" gives "/data/cache/" and "abc.jpg". It returns
     * the full destination path, or null while downloading, without an owner, or when saving
     * fails.
     */
    public String savePhotoToPictures() {
        AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO save");
        if (downloading) {
            showDownloadingToast();
            return null;
        }

        if (getOwnerActivity() == null) {
            return null;
        }

        AppUtils.logDebug("PickPhotoDialogAbs", "select_photo_url: " + photo_url);

        // This is app.effects.AppUtils, a different class from the imported app.util.AppUtils used
        // for logging.
        String app_name = app.effects.AppUtils.getAppName(getOwnerActivity().getPackageName());
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + app_name;
        String fileName = FileSaver.buildUniqueFileName(getOwnerActivity(), path, app_name, "jpg");

        AppUtils.logDebug("PickPhotoDialogAbs", "path: " + path);
        AppUtils.logDebug("PickPhotoDialogAbs", "fileName: " + fileName);

        // A path with no slash has lastIndexOf equal to -1, which gives an empty folder and the
        // whole string as the file name.
        String cachepath = photo_url.substring(0, photo_url.lastIndexOf("/") + 1);
        String cachefileName = photo_url.substring(photo_url.lastIndexOf("/") + 1);

        AppUtils.logDebug("PickPhotoDialogAbs", "cachepath: " + cachepath);
        AppUtils.logDebug("PickPhotoDialogAbs", "cachefileName: " + cachefileName);

        if (FileSaver.saveImage(getContext(), cachepath, cachefileName, path, fileName, true)) {
            return path + "/" + fileName;
        }
        return null;
    }

    protected void showChooseButtons() {
        findViewById(ViewIds.buttons_layout).setVisibility(View.VISIBLE);
        findViewById(ViewIds.preview_panel).setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(ViewIds.preview_photo);
        GlideHelper.loadResourceThumb(getContext(), DrawableIds.no_thumb, image);
    }

    protected void showSelectPhotoFirst() {
        Toast.makeText(getContext(), getContext().getString(StringResources.select_photo_first), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        AppUtils.logDebug("PickPhotoDialogAbs", "back pressed");
        // When the owner is a DrawerActivity whose current fragment is ready, back also finishes
        // the owner. super.onBackPressed runs in every case.
        if (getOwnerActivity() instanceof DrawerActivity && ((DrawerActivity) getOwnerActivity()).isCurrentFragmentReady()) {

            AppUtils.logError("PickPhotoDialogAbs", "Starting from web BACK --> FINISH");
            dismiss();
            getOwnerActivity().finish();
        }

        super.onBackPressed();
    }

    /**
     * Switches between three panels: the choose buttons, the photo preview panel and the effect
     * scroll view. Outside preview mode, an empty photo_url with no download running shows the
     * buttons; anything else shows the preview. In preview mode the scroll view shows, and the
     * description follows the argument.
     */
    protected void updateView(boolean preview_description_visible) {
        AppUtils.logDebug("PickPhotoDialogAbs", "update " + photo_url + ", preview: " + previewMode);

        if (!previewMode) {
            // The description shows whenever there is description text or the shared mode is
            // PREVIEW_MODE. It is never hidden in this branch.
            if ((effect_description != null && !effect_description.equals("")) || mode == PickMode.PREVIEW_MODE) {
                findViewById(ViewIds.effect_description).setVisibility(View.VISIBLE);
            }

            // Example: a download running with photo_url set to the temp path shows the preview
            // panel with its spinner. A null photo_url also falls into the preview branch, because
            // only the empty string counts as having no photo.
            if (!downloading && photo_url != null && photo_url.equals("")) {
                //no photo selected, print buttons for choose

                findViewById(ViewIds.buttons_layout).setVisibility(View.VISIBLE);
                findViewById(ViewIds.pickphoto_scroll_view).setVisibility(View.GONE);
                findViewById(ViewIds.preview_panel).setVisibility(View.GONE);
            } else {
                //photo selected, print preview

                findViewById(ViewIds.buttons_layout).setVisibility(View.GONE);
                findViewById(ViewIds.pickphoto_scroll_view).setVisibility(View.GONE);
                findViewById(ViewIds.preview_panel).setVisibility(View.VISIBLE);
            }
        } else {
            if (!preview_description_visible) {
                findViewById(ViewIds.effect_description).setVisibility(View.GONE);
                AppUtils.logDebug("PickPhotoDialogAbs", "preview: Gone");
            } else {
                findViewById(ViewIds.effect_description).setVisibility(View.VISIBLE);
                AppUtils.logDebug("PickPhotoDialogAbs", "preview: Visible");
            }

            findViewById(ViewIds.buttons_layout).setVisibility(View.GONE);
            findViewById(ViewIds.preview_panel).setVisibility(View.GONE);
            findViewById(ViewIds.pickphoto_scroll_view).setVisibility(View.VISIBLE);
        }
    }

    public void hideHeader() {
        findViewById(ViewIds.pickphoto_header).setVisibility(View.GONE);
    }

    /**
     * noCrop is stored only when preview is true. prepareEffect runs before getEffectThumbUrl, so
     * a subclass can prepare state that the URL depends on.
     */
    public void setEffect(String effectid, String name, String description, boolean preview, boolean noCrop) {
        this.effectId = effectid;
        if (preview) {
            AppUtils.logDebug("PickPhotoDialogAbs", "preview: true");

            this.previewMode = true;
            this.previewPending = true;
            this.previewNoCrop = noCrop;
        }

        prepareEffect();
        String thumb_url = getEffectThumbUrl(effectid);
        ImageView image = ((ImageView) findViewById(ViewIds.effect_thumb));
        GlideHelper.loadThumbHighPriority(getContext(), thumb_url, image, DrawableIds.no_thumb);

        if (preview) {
            setupPreviewButton();
        } else {
            setupDescriptionButton();
        }
        ((TextView) findViewById(ViewIds.effect_name)).setText(name);
    }

    private void setupDescriptionButton() {
        // Reads the effect_description that initView assigned before it called setEffect. Tapping
        // the control shows the text as a centred long toast.
        if (effect_description == null || effect_description.equals("")) {
            ((View) findViewById(ViewIds.effect_description)).setVisibility(View.GONE);
        } else {
            ((View) findViewById(ViewIds.effect_description)).setVisibility(View.VISIBLE);
            ((View) findViewById(ViewIds.effect_description)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.logDebug("PickPhotoDialogAbs", "ENTRO info");
                    Toast toast = Toast.makeText(getOwnerActivity(), effect_description, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * PREVIEW_MODE is set through setupPreviewButton and keeps the description control visible.
     * DESCRIPTION_MODE is the starting value.
     */
    public enum PickMode {
        PREVIEW_MODE,
        DESCRIPTION_MODE
    }
}
