/*
 * Starts a download of the creation's image when its thumbnail is tapped, then closes the refilter
 * dialog. The progress and source listeners it builds hold this listener so they can reach the
 * dialog and the creation.
 */
package app.dialog;

import android.view.View;

import com.obvotra.components.community.ApiCreationClasses;

import app.effects.PhotoUpdateBase;

/**
 * Listens to clicks on the effect photo and downloads the image from
 * the provided original url.
 */
class FilterClickListener implements View.OnClickListener {

    final RefilterDialog dialog;
    final ApiCreationClasses.Creation creation;

    FilterClickListener(RefilterDialog dialog, ApiCreationClasses.Creation creation) {
        this.dialog = dialog;
        this.creation = creation;
    }

    @Override
    public void onClick(View v) {
        PhotoUpdateBase.ImageDownloadTask imageDownloadTask = new PhotoUpdateBase.ImageDownloadTask(
                dialog.getContext(),
                null,
                new FilterProgressListener(this),
                new FilterSourceListener(this),
                null);
        // Downloads creation.thumbnails.original.url. The dialog is dismissed right after execute,
        // and the listeners keep using its context and sourcePath after that.
        imageDownloadTask.execute(new String[]{creation.thumbnails.original.url});
        dialog.dismiss();
    }
}
