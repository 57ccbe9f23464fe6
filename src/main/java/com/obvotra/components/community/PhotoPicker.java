/*
 * Photo picker dialog for the profile screen: crops to a square, rescales the chosen image and
 * uploads it as the user's image. applyPhotoPath shows a new progress dialog on the activity,
 * calls scaleToFileQuiet with the same directory and filename, and posts to the same update URL
 * that the profile save uses. On success it reloads the profile and flags change_photo on the
 * activity's intent. Every outcome dismisses the progress dialog.
 */
package com.obvotra.components.community;

import app.util.AppUtils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageUtils;
import app.net.NameValue;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.ui2.BaseCropView;

class PhotoPicker extends BaseCropView {
    final EditProfileActivity profileActivity;

    PhotoPicker(EditProfileActivity profileActivity, Activity activity, int stylePickPhotoDialogStyle) {
        super(activity, stylePickPhotoDialogStyle);
        this.profileActivity = profileActivity;
    }

    @Override
    public void applyPhotoPath(String result) {
        AppUtils.logDebug("EditProfile", "setNewImageInfo chosenPhoto: " + result);
        AppUtils.logDebug("EditProfile", "setNewImageInfo chosenPhoto: " + new File(result).exists());
        AppUtils.logDebug("EditProfile", "setNewImageInfo chosenPhoto: " + new File(result).length());

        profileActivity.progressDialog = new ProgressDialog(profileActivity,StyleIds.Theme_ProgressDialogStyle);
        profileActivity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileActivity.progressDialog.setMessage(profileActivity.getString(StringResources.loading));
        profileActivity.progressDialog.show();

        // Splits at the last slash: "/a/b/c.jpg" gives path "/a/b/" and filename "c.jpg". With no
        // slash, lastIndexOf returns -1, so path is empty and filename is the whole string.
        final String path = result.substring(0, result.lastIndexOf("/") + 1);
        final String filename = result.substring(result.lastIndexOf("/") + 1);
        AppUtils.logDebug("EditProfile", "path: " + path + ", filename: " + filename);

        ImageUtils.scaleToFileQuiet(result, new File(path), filename, 500);

        List<NameValue> nameValuePairs = new ArrayList<>();
        // Only the image field is sent, and its value is the local file path.
        nameValuePairs.add(new NameValue("user[image]",result));

        CommunityFragment
                .postRequestWithCallback(profileActivity,
                                         CommunityFragment.updateUserUrl(profileActivity.serverUrl),
                                         nameValuePairs,
                                         () -> refreshAfterPhotoChange(),
                                         (code, error) -> onPhotoUploadFailed(code, error),
                                         -100, null);
    }
    private void refreshAfterPhotoChange() {
        ProfileFragment.loadProfile(profileActivity, true,
                () -> finishPhotoChange(), () -> dismissProgress(), 0L);
    }
    private void dismissProgress() {
        if (profileActivity.progressDialog != null) {
            profileActivity.progressDialog.dismiss();
        }
    }
    /**
     * The extra rides on the activity's launching intent, which finishWithResult and the plain
     * back exit return as the result. A photo change does not set changed.
     */
    private void finishPhotoChange() {
        if (profileActivity.getIntent() != null) {
            profileActivity.getIntent().putExtra("change_photo", true);
        }
        dismissProgress();
    }
    private void onPhotoUploadFailed(int code, String error) {
        dismissProgress();
    }

    @Override
    public Intent configureCropIntent(Intent intent) {
        // Asks the crop step for a 1:1 aspect ratio.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        return intent;
    }


}
