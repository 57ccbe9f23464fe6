/*
 * Image picker and cropper tied to CommunityFragment: each of its four intent hooks sets
 * fragment.awaitingResult and returns the intent unchanged, and a chosen photo path is sent to
 * NewCreationActivity for upload. That activity is started from the owner activity with request
 * code 108, so its result goes to the activity, and nothing starts when no owner activity is set.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;

import app.ui2.BaseCropView;

class UploadResultHandler extends BaseCropView {

    final CommunityFragment fragment;

    @Override
    protected Intent configureCameraIntent(Intent cameraIntent) {
        fragment.awaitingResult = true;
        return cameraIntent;
    }

    @Override
    protected Intent configureGalleryIntent(Intent spotGalleryIntent) {
        fragment.awaitingResult = true;
        return spotGalleryIntent;
    }

    @Override
    public Intent configureCropIntent(Intent cameraIntent) {
        fragment.awaitingResult = true;
        return cameraIntent;
    }

    @Override
    protected Intent configureFacebookIntent(Intent fileIntent) {
        fragment.awaitingResult = true;
        return fileIntent;
    }

    @Override
    public void applyPhotoPath(String mCurrentPhoto) {
        if (getOwnerActivity() != null) {
            Intent i = new Intent(getOwnerActivity(), NewCreationActivity.class);
            i.putExtra("image", mCurrentPhoto);
            i.putExtra("upload", true);
            getOwnerActivity().startActivityForResult(i, 108);
        }
    }

    UploadResultHandler(CommunityFragment fragment, Activity activity, int cropAspect) {
        super(activity, cropAspect);
        this.fragment = fragment;
    }

}
