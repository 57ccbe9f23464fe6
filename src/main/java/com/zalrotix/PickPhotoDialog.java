/*
 * A dialog for picking a photo and configuring an effect before it opens the editing screen. All
 * settings live in a shared EffectOptions instance that ensurePhotoState fetches on demand, and
 * nearly every method calls it first so photoState is set whatever the call order. The Go button
 * runs proceed, either at once or through a server dialog. proceed calls cancelProcess, which
 * calls startEditor. startEditor starts FingerPaint (request 3) for a custom selection that has no
 * mask yet, and otherwise starts the editor (request 21). onPickResult applies a painted mask
 * through setSelectedIndex, which reports the new index to the owner activity. Several methods
 * cast the owner activity to PreviewActivity.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotra.components.community.CommunityFragment;

import app.base.DrawerActivity;
import app.dialog.CustomDialog;
import app.dialog.ServerDialogs;
import app.effects.Favorites;
import app.effects.MaskManager;
import app.effects.SearchUtils;
import app.image.GlideHelper;
import app.image.ImageUtils;
import app.util.AppConfig;
import app.util.AppUtils;

import com.obvotra.components.activities.CropActivity;

import java.io.File;

/**
 * Enables the user to select a photo and configure the settings of an effect
 */

public class PickPhotoDialog extends app.dialog.PickPhotoDialog{

    /**
     * Shared effect settings: photo path, selected mask index (photoId), effect type and selection
     * fields. Fetched by ensurePhotoState from EffectOptions.getInstance with the owner activity.
     */
    private EffectOptions photoState;
    /**
     * Built on the first Go click when AppConfig.showServerDialog is set, then reused on later
     * clicks. Its Runnable continues through proceed.
     */
    private CustomDialog progressDialog = null;
    /**
     * Set only in setupFrameThumbnails. showDescription and showPreviewEffect use it, so they need
     * that method to have run first.
     */
    private ScrollView scrollView;
    /**
     * True after getMaskUrl and false after prepareSelection. startEditor passes it to FingerPaint
     * as the "searchMask" extra.
     */
    private boolean searchMask = true;
    /**
     * Run here when a favorite is removed while it is non-null. When a favorite is added, it is
     * handed to Favorites.addFavorite instead.
     */
    private Runnable onFavoriteChanged = null;

    /**
     * Constructor without a choose callback: the base class gets null for onChoose, and no
     * current-photo or mask-option areas are set up.
     */
    public PickPhotoDialog(Activity context) {
        super(context, null, R.style.PickPhotoDialogStyleSP);
        ensurePhotoState();
    }

    @Override
    public String getMaskUrl() {
        // Looks up a stored mask by the current photo path. On a match, setSelectedIndex updates
        // the thumbnail and notifies PreviewActivity, and the mask path is returned. With no match
        // the result is null and the selection is left unchanged.
        ensurePhotoState();
        searchMask = true;
        MaskManager manager = MaskManager.getInstance(getContext());
        MaskManager.MaskEntry entry = manager.findMaskByImage(photoState.photoPath);
        AppUtils.logDebug("PickPhotoDialog", "laod mask: " + entry);
        if (entry != null) {
            AppUtils.logDebug("PickPhotoDialog", "mask image: " + entry.imagePath);
            AppUtils.logDebug("PickPhotoDialog", "mask index: " + entry.index);
            AppUtils.logDebug("PickPhotoDialog", "mask path: " + entry.maskPath);
            setSelectedIndex(entry.index);
            return entry.maskPath;
        }
        return null;
    }

    @Override
    public void applyPhotoPath(String path) {
        // Stores the picked path on the shared state through setPhoto, so startEditor and
        // onOptionsClicked see a photo as chosen.
        ensurePhotoState();
        AppUtils.logDebug("PickPhotoDialog", "path "+path);
        photoState.setPhoto(path);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtils.logDebug("PickPhotoDialog", "touch");
        return super.onTouchEvent(event);
    }

    @Override
    public Intent configureCropIntent(Intent cropIntent) {
        ensurePhotoState();
        // Only the effect type "square" forces a 1:1 crop through the aspectX/aspectY extras. Any
        // other type, or a null intent, is returned unchanged.
        if (photoState.effectType != null && photoState.effectType.equals("square") && cropIntent != null) {
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
        }
        return cropIntent;
    }

    @Override
    public void initControls() {
        Button goLink = (Button) findViewById(R.id.preview_go);
        goLink.setVisibility(View.VISIBLE);
        goLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logDebug("onclick" + "GO", "ENTRO");
                // When the server dialog is enabled, proceeding waits for that dialog's Runnable.
                // Otherwise it happens right away.
                if (AppConfig.showServerDialog) {
                    if (progressDialog == null) {
                        progressDialog = ServerDialogs.createServerDialog(getOwnerActivity(), new Runnable() {
                            @Override
                            public void run() {
                                proceed();
                            }
                        });
                    }
                    progressDialog.show();
                } else {
                    proceed();
                }
            }
        });

        Button optionsLink = (Button) findViewById(R.id.preview_options);
        optionsLink.setVisibility(View.VISIBLE);
        optionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logDebug("onclick" + "OPTIONS", "ENTRO");
                onOptionsClicked();
            }

        });
    }

    /**
     * Proceeds to the next screen
     */

    private void proceed() {
        // cancelProcess ignores its flag, so this call continues to the editor rather than
        // cancelling anything.
        cancelProcess(false);
    }

    @Override
    public void prepareSelection() {
        // Resets the selection before a new pick: no mask index (-1), no resolution override, and
        // no mask search flag for FingerPaint.
        ensurePhotoState();
        searchMask = false;
        photoState.photoId = -1;
        photoState.resolutionOverride = -1;
    }

    @Override
    protected Intent createCropIntent() {
        // Returns null when there is no context, so callers of the crop flow must accept a missing
        // intent.
        if (getContext() != null) {
            return new Intent(getContext(), CropActivity.class);
        }
        else {
            return null;
        }
    }

    @Override
    public void prepareEffect() {
        // Fills the option widgets in order: image/video spinner, favorite toggle, then frame
        // previews, which also sets scrollView.
        ensurePhotoState();
        setupVideoSpinner();
        setupFavoriteButton();
        setupFrameThumbnails();
    }

    /**
     * Returns the pick kind: 2 for a custom selection mode, 0 otherwise
     */
    @Override
    protected int getPickKind() {
        ensurePhotoState();
        // The match is case-sensitive: "Custom" gives 2, while "custom" or null gives 0. Note that
        // selectionType elsewhere is compared against lowercase "custom".
        if (photoState != null && photoState.selectionMode != null && photoState.selectionMode.equals("Custom")) {
            return 2;
        } else {
            return 0;
        }
    }

    public void onConfigChanged(Configuration newConfig) {

    }

    @Override
    public String getEffectThumbUrl(String defaultUrl) {
        // defaultUrl is ignored, so the result is the state's thumbnailUrl even when that is null.
        ensurePhotoState();
        return photoState.thumbnailUrl;
    }

    @Override
    protected void cancelProcess(boolean byUser) {
        // Nothing proceeds while a download runs. After that, AppConfig.usePreviewEditor picks
        // PreviewActivity or Done as the next screen.
        if(isDownloading()){
            showDownloadingToast();
            return;
        }

        if(AppConfig.usePreviewEditor){
            startEditor(PreviewActivity.class);
        }
        else {
            startEditor(Done.class);
        }
    }

    public PickPhotoDialog(Activity context, String photoUrl, final int photoIndex, boolean active, Runnable onChoose) {
        super(context, onChoose, R.style.PickPhotoDialogStyleSP);
        AppUtils.logDebug("PickPhotoDialog", "photo_path: "+photoUrl);

        // photo_url must be assigned before setupCurrentPhoto, which reads the field directly to
        // decide whether saving is allowed.
        this.photo_url = photoUrl;
        ensurePhotoState();

        // A null or empty URL hides the current-photo area. For example, "" gives hasUrl false and
        // current_input_view becomes GONE.
        boolean hasUrl = photoUrl != null && !photoUrl.equals("");
        setupCurrentPhoto(hasUrl, photoUrl);
        setupPhotoOptions(photoUrl, active, photoIndex);
    }

    private void setupPhotoOptions(final String photoUrl, boolean active, final int photoIndex) {
        // An inactive dialog hides the mask option area entirely. An active one shows the mask
        // thumbnail and edit/remove buttons, where index -1 means no mask exists.
        if(active){
            ensurePhotoState();
            View optionsLayout = findViewById(R.id.pickphoto_area_option);
            optionsLayout.setVisibility(View.VISIBLE);

            ImageView thumbImage = (ImageView) findViewById(R.id.pickphoto_thumb_area);
            View editButton = findViewById(R.id.pickphoto_edit_area);
            View removeButton = findViewById(R.id.pickphoto_remove_area);

            boolean noMask = photoIndex == -1;
            if (!noMask) {
                // Loads the stored mask file for the given index into the mask thumbnail.
                final File thumbFile = MaskManager.getInstance(getContext()).getMaskFileByIndex(photoIndex);
                GlideHelper.loadSmallSignedFile(getContext(), thumbFile, thumbImage);
            }

            // Removing is disabled with no mask, and also for "custom" selections even when a mask
            // index exists.
            if (noMask || photoState.selectionType.equals("custom")) {
                removeButton.setEnabled(false);
                removeButton.setClickable(false);
            } else {
                removeButton.setEnabled(true);
                removeButton.setClickable(true);
            }

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The boolean passed says whether an existing mask index is being edited. The
                    // photo is the one chosen in this dialog (photo_url follows each pick).
                    PreviewActivity.startFingerPaint(getOwnerActivity(), photo_url, photoIndex, (photoIndex != -1), PreviewActivity.REQUEST_MASK);
                    dismiss();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing to -1 empties the thumbnail, disables the remove button and reports
                    // -1 to PreviewActivity before closing.
                    setSelectedIndex(-1);
                    dismiss();
                }
            });
        }
        else {
            View optionsLayout = findViewById(R.id.pickphoto_area_option);
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a click on the options button
     */

    private void onOptionsClicked() {
        // Options require an idle download and a chosen photo. Otherwise the user gets a toast,
        // and PreviewActivity.showOptions is never reached.
        if (isDownloading()) {
            showDownloadingToast();
            return;
        }
        ensurePhotoState();
        if (photoState.photoPath == null || photoState.photoPath.equals("")) {
            Toast.makeText(getContext(), getContext().getString(R.string.select_photo_first), Toast.LENGTH_LONG).show();
        } else {
            ((PreviewActivity) getOwnerActivity()).showOptions();
        }
    }

    /**
     * Sets up the current photo being viewed
     */

    private void setupCurrentPhoto(boolean selected, String url) {
        // The URL is treated as a local file path for the thumbnail, the crop button and the save
        // check.
        if(selected){
            findViewById(R.id.current_input_view).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.pickphoto_thumb_photo);
            File file = new File(url);
            GlideHelper.loadSmallSignedFile(getContext(), file, imageView);
            View cropButton = findViewById(R.id.pickphoto_crop_photo);
            cropButton.setEnabled(true);
            cropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCrop(null);
                }
            });
            View saveButton = findViewById(R.id.pickphoto_save_photo);
            // Both flags stay false when there is no owner activity, which leaves saving disabled.
            boolean isCache = false;
            boolean isExternalCache = false;
            if (getOwnerActivity() != null) {
                // Uses the photo_url field, which the constructor assigns before this runs. Saving
                // is offered only for photos under the app's internal or external cache and never
                // in refilter mode. getExternalCacheDir returns null when external storage is
                // unavailable, hence that check.
                isCache = photo_url.startsWith(getOwnerActivity().getCacheDir().getAbsolutePath());
                File externalCacheDir = getOwnerActivity().getExternalCacheDir();
                isExternalCache = externalCacheDir != null && photo_url.startsWith(externalCacheDir.getAbsolutePath());
            }
            // In refilter mode saving stays disabled, even for a cached photo.
            boolean refilter = CommunityFragment.isRefilterMode(getContext());
            saveButton.setEnabled((isCache || isExternalCache) && !refilter);
            saveButton.setClickable((isCache || isExternalCache) && !refilter);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null result means nothing was saved, and the dialog stays open with the
                    // button enabled.
                    String picturePath = savePhotoToPictures();
                    if (picturePath != null) {
                        ensurePhotoState();
                        // Points the dialog and shared state at the saved copy, then disables the
                        // button so the same photo cannot be saved twice.
                        photo_url = picturePath;
                        photoState.photoPath = photo_url;
                        v.setEnabled(false);
                        v.setClickable(false);

                        // Hands the saved file to PreviewActivity as request code 5 with
                        // RESULT_OK, in the form of a pick result carrying a file Uri.
                        Intent result = new Intent();
                        result.setData(Uri.fromFile(new File(picturePath)));
                        ((PreviewActivity) getOwnerActivity()).onActivityResult(5, Activity.RESULT_OK, result);

                        dismiss();
                    }
                }
            });
        }
        else {
            View currentSelection = findViewById(R.id.current_input_view);
            currentSelection.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the favorites button
     */

    private void setupFavoriteButton() {
        ensurePhotoState();
        final Button favoriteButton = (Button) findViewById(R.id.favorite_icon);
        // hideFavorite hides the toggle. Otherwise a click toggles the effect's favorite status,
        // based on the stored status at click time rather than the checkbox state.
        if(!hideFavorite) {
            favoriteButton.setVisibility(View.VISIBLE);
            findViewById(R.id.favorite_icon).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AppUtils.logDebug("onclick" + "Favorites", "ENTRO");
                    // The favorite view is a CheckBox in the layout, so the Button cast and the
                    // CheckBox cast both apply to it.
                    Button favoriteButton = (Button) findViewById(R.id.favorite_icon);
                    if(Favorites.isFavorite(photoState.effectId, getOwnerActivity())){
                        Favorites.removeFavorite(photoState.effectId, getOwnerActivity());
                        Toast.makeText(getOwnerActivity(),
                                getOwnerActivity().getString(R.string.removed),Toast.LENGTH_SHORT).show();
                        ((CheckBox) favoriteButton).setChecked(false);
                        if (onFavoriteChanged != null) {
                            onFavoriteChanged.run();
                        }
                    }
                    else{
                        Favorites.addFavorite(photoState.effectId, getOwnerActivity(), AppConfig.EFFECT_URL, onFavoriteChanged);
                        Toast.makeText(getOwnerActivity(),
                                getOwnerActivity().getString(R.string.added),Toast.LENGTH_SHORT).show();
                        ((CheckBox) favoriteButton).setChecked(true);
                    }
                }
            });
            // Syncs the initial checked state with stored favorites. A missing state closes the
            // dialog.
            if(photoState != null) {
                if (Favorites.isFavorite(photoState.effectId, getOwnerActivity())) {
                    ((CheckBox) favoriteButton).setChecked(true);
                } else {
                    ((CheckBox) favoriteButton).setChecked(false);
                }
            } else {
                dismiss();
            }
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the mask with the given index and updates its thumbnail
     */

    private void setSelectedIndex(int index) {
        // The mask index lives in photoId, and resolutionOverride is reset with every change. -1
        // means no mask.
        ensurePhotoState();
        photoState.photoId = index;
        photoState.resolutionOverride = -1;

        ImageView maskThumb = (ImageView) findViewById(R.id.pickphoto_thumb_area);
        View clearButton = findViewById(R.id.pickphoto_remove_area);

        // A real index loads that mask's thumbnail and enables clearing. -1 blanks the thumbnail
        // and disables clearing. Either way PreviewActivity receives the new photoId.
        if (index != -1) {
            MaskManager manager = MaskManager.getInstance(getContext());
            File maskFile = manager.getMaskFileByIndex(index);
            GlideHelper.loadSmallSignedFile(getContext(), maskFile, maskThumb);
            clearButton.setEnabled(true);
            clearButton.setClickable(true);
        } else {
            maskThumb.setImageDrawable(null);
            clearButton.setEnabled(false);
            clearButton.setClickable(false);
        }

        ((PreviewActivity) getOwnerActivity()).onMaskChanged(photoState.photoId);
    }

    private void setupVideoSpinner() {
        // Position 0 means image (false) and position 1 means video (true), kept in
        // photoState.fromGallery. The audio control shows only for video. For example, choosing
        // position 1 sets fromGallery to true and makes preview_audio visible.
        Spinner videoSpinner = (Spinner) findViewById(R.id.spinner_enabled_video);

        //video enabled options
        final boolean[] videoEnabledOptions = new boolean[] {false, true};
        String[] videoEnabledOptionsVisible = new String[]{getOwnerActivity().getString(R.string.create_image),
                getOwnerActivity().getString(R.string.create_video)};

        //set up video settings spinner
        ArrayAdapter<String> videoEnabledAdapter =
                new ArrayAdapter<>(
                        getOwnerActivity(), R.layout.spinner_custom, videoEnabledOptionsVisible);

        videoEnabledAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoSpinner.setAdapter(videoEnabledAdapter);

        //set previously chosen value
        ensurePhotoState();
        boolean current = photoState.fromGallery;
        // Since the value is a boolean, one of the two branches always matches, so the spinner
        // reflects the stored choice.
        if(current == videoEnabledOptions[0]) {
            videoSpinner.setSelection(0);
        } else if(current == videoEnabledOptions[1]){
            videoSpinner.setSelection(1);
        }

        videoSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //set chosen value
                ensurePhotoState();
                photoState.fromGallery = videoEnabledOptions[position];
                if(photoState.fromGallery){
                    findViewById(R.id.preview_audio).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.preview_audio).setVisibility(View.GONE);
                }
                AppUtils.logDebug("SPINNER", ""+photoState.fromGallery);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Proceeds to the editing screen
     *
     * @param editor - the next screen to be shown
     */

    private void startEditor(Class<?> editor) {
        ensurePhotoState();
        // Needs a chosen photo. Without one, a toast is shown and no screen starts.
        if (photoState.photoPath == null || photoState.photoPath.equals("")) {
            Toast.makeText(getContext(), getContext().getString(R.string.select_photo_first), Toast.LENGTH_LONG).show();
            return;
        }
        AppUtils.logDebug("PickPhotoDialog", "index in go "+photoState.photoId);
        // A custom selection without a mask (photoId -1) must be painted first. FingerPaint gets
        // the photo and searchMask, and its result comes back as request 3. Every other case opens
        // the given editor with request 21.
        if (photoState.selectionType.equals("custom") && (photoState.photoId == -1)) {
            Intent takeFinger = new Intent(getContext(), FingerPaint.class);
            takeFinger.putExtra("chosenPhoto", photoState.photoPath);
            takeFinger.putExtra("searchMask", searchMask);
            Toast.makeText(getContext(), getContext().getString(R.string.cutout_effect),Toast.LENGTH_LONG).show();
            getOwnerActivity().startActivityForResult(takeFinger, 3);
        }
        else{
            Intent done = new Intent(getContext(), editor);
            getOwnerActivity().startActivityForResult(done, 21);
        }
    }

    @Override
    public void onPickResult(int requestCode, int resultCode, Intent data) {
        ensurePhotoState();
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
                if (photoState.photoPath == null || photoState.photoPath.equals("")) {
                    showSelectPhotoFirst();
                }
                return;
            case 3: {
                // Only a painted result replaces the mask index (from the "index" extra) and
                // closes the dialog. An unpainted one keeps the current selection.
                Bundle bndl = data.getExtras();
                boolean painted = bndl.getBoolean("painted");
                if (painted) {
                    AppUtils.logDebug("PickPhotoDialog", "pickphoto request index " + photoState.photoId);
                    this.setSelectedIndex(bndl.getInt("index"));
                    dismiss();
                }

                return;
            }
            case 22: {
                // Stores the chosen preset's display name and id from the "selected_name" and
                // "selected_id" extras.
                Bundle bundle = data.getExtras();
                photoState.presetName = bundle.getString("selected_name");
                photoState.presetValue = bundle.getString("selected_id");
                AppUtils.logDebug("PickPhotoDialog", "selected audio " + photoState.presetName + " id " + photoState.presetValue);
                if (photoState.presetValue.equals("")) {
                    photoState.presetValue = "";
                }
                return;
            }
        }
    }

    @Override
    protected void showDescription() {
        // Switching to the description hides the preview scroll view, which setupFrameThumbnails
        // must have assigned.
        scrollView.setVisibility(View.GONE);
    }

    @Override
    protected void showPreviewEffect() {
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Click handler for the six frame previews: highlights the clicked frame, reloads it, and
     * shows a large version in big_thumb. largePath replaces every "md_" with "lg_". For example,
     * base + "md_42_6.jpg" becomes base + "lg_42_6.jpg".
     */
    private class FrameClickListener implements View.OnClickListener {

        private ImageView thumbView;
        private String framePath;
        private String largePath;

        public FrameClickListener(ImageView thumbView, String path) {
            this.thumbView = thumbView;
            this.framePath = path;
            this.largePath = framePath.replace("md_", "lg_");
        }

        @Override
        public void onClick(View v) {
            // Clears all six frame backgrounds so only the clicked one ends up highlighted.
            findViewById(R.id.frame_rose).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.frame_girl).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.frame_city).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.frame_oldcar).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.frame_parrot).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.frame_fruit).setBackgroundColor(Color.TRANSPARENT);

            // API 23 and later use the theme-aware getColor overload. Older levels use the
            // single-argument form.
            if(AppConfig.SDK_VERSION>=23) {
                thumbView.setBackgroundColor(getContext().getResources().getColor(R.color.app_color, null));
            }
            else{
                thumbView.setBackgroundColor(getContext().getResources().getColor(R.color.app_color));
            }

            // v is the same view as thumbView here, because each listener is attached to the frame
            // it was built with.
            ImageUtils.loadImageInto(getContext(), framePath, (ImageView) v);

            final ImageView bigImage = (ImageView) findViewById(R.id.big_thumb);
            bigImage.setVisibility(View.VISIBLE);
            // Loads the medium image, then the large one, into the big preview, with no_thumb as
            // the fallback drawable.
            GlideHelper.loadLargeThumb(getContext(), framePath, largePath, bigImage, R.drawable.no_thumb, true);
        }
    }

    public void setupFrameThumbnails() {
        // Builds the six frame URLs from base, effect id and suffixes 1 to 6. If the base URL
        // lookup fails, base stays "", so the URLs become bare file names.
        scrollView = (ScrollView) findViewById(R.id.pickphoto_scroll_view);
        String base = "";
        try {
            base = SearchUtils.baseUrlFor(getContext(), DrawerActivity.brand);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        ensurePhotoState();
        // A null description leaves its visibility untouched. Only an empty one is hidden.
        if (photoState.effectDescription != null) {
            if(!photoState.effectDescription.equals("")){
                findViewById(R.id.description).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.description)).setText(photoState.effectDescription);
            }
            else {
                findViewById(R.id.description).setVisibility(View.GONE);
            }
        }
        // Uses the unqualified effectId, not photoState.effectId. When it is null, no frame is
        // wired or loaded.
        if (effectId != null) {
            ImageView thumbRose = (ImageView) findViewById(R.id.frame_rose);
            // For example, base "B/" and effectId "42" give "B/md_42_6.jpg".
            final String roseUrl = base + "md_" + effectId + "_6.jpg";
            thumbRose.setOnClickListener(new FrameClickListener(thumbRose, roseUrl));
            // Clicking the rose frame in code makes it the initial highlight and fills the large
            // preview before the other frames are wired.
            thumbRose.performClick();

            ImageView thumbGirl = (ImageView) findViewById(R.id.frame_girl);
            final String girlUrl = base + "md_" + effectId + "_1.jpg";
            thumbGirl.setOnClickListener(new FrameClickListener(thumbGirl, girlUrl));

            ImageView thumbCity = (ImageView) findViewById(R.id.frame_city);
            final String cityUrl = base + "md_" + effectId + "_2.jpg";
            thumbCity.setOnClickListener(new FrameClickListener(thumbCity, cityUrl));

            ImageView thumbParrot = (ImageView) findViewById(R.id.frame_parrot);
            final String parrotUrl = base + "md_" + effectId + "_3.jpg";
            thumbParrot.setOnClickListener(new FrameClickListener(thumbParrot, parrotUrl));

            ImageView thumbOldcar = (ImageView) findViewById(R.id.frame_oldcar);
            final String oldcarUrl = base + "md_" + effectId + "_4.jpg";
            thumbOldcar.setOnClickListener(new FrameClickListener(thumbOldcar, oldcarUrl));

            ImageView thumbFruit = (ImageView) findViewById(R.id.frame_fruit);
            final String fruitUrl = base + "md_" + effectId + "_5.jpg";
            thumbFruit.setOnClickListener(new FrameClickListener(thumbFruit, fruitUrl));

            // Loads all six medium thumbnails. Clicks only reload the clicked frame and fetch the
            // large version.
            ImageUtils.loadImageInto(getContext(), roseUrl, thumbRose);
            ImageUtils.loadImageInto(getContext(), girlUrl, thumbGirl);
            ImageUtils.loadImageInto(getContext(), cityUrl, thumbCity);
            ImageUtils.loadImageInto(getContext(), parrotUrl, thumbParrot);
            ImageUtils.loadImageInto(getContext(), oldcarUrl, thumbOldcar);
            ImageUtils.loadImageInto(getContext(), fruitUrl, thumbFruit);
        }
    }

    /**
     * Hides the message area, and showMessage reveals it again.
     */
    public void hideMessage() {
        findViewById(R.id.area_message).setVisibility(View.GONE);
    }
    public void showMessage() {
        findViewById(R.id.area_message).setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the shared instance while photoState is null and keeps it once it is set, so
     * repeated calls are cheap.
     */
    private void ensurePhotoState() {
        if (photoState == null) {
            photoState = EffectOptions.getInstance(getOwnerActivity());
        }
    }
}
