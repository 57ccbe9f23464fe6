/*
 * On a tap on the original photo, starts downloading creation.originalUrl with listeners that use
 * this object to reach the dialog and the creation, then closes the refilter dialog.
 */
package app.dialog;

import android.view.View;

import com.obvotra.components.community.ApiCreationClasses;

import app.effects.PhotoUpdateBase;

/**
 * Listens to clicks on the original photo and downloads the image from
 * the provided url.
 */
class OriginalClickListener implements View.OnClickListener {

    final RefilterDialog dialog;
    final ApiCreationClasses.Creation creation;

    OriginalClickListener(RefilterDialog dialog, ApiCreationClasses.Creation creation) {
        this.dialog = dialog;
        this.creation = creation;
    }

    @Override
    public void onClick(View v) {
        PhotoUpdateBase.ImageDownloadTask imageDownloadTask = new PhotoUpdateBase.ImageDownloadTask(
                dialog.getContext(),
                null,
                new OriginalProgressListener(this),
                new OriginalSourceListener(this),
                null);
        // Unlike the filter path, this downloads the creation's originalUrl rather than its
        // original thumbnail. The dialog is dismissed right after execute.
        imageDownloadTask.execute(new String[]{creation.originalUrl});
        dialog.dismiss();
    }
}
