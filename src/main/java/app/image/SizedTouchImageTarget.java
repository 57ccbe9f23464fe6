/*
 * Glide target that requests a fixed size and shows the result in a TouchImageView, replacing the
 * drawable and resetting zoom under GlideHelper.LOCK. GlideHelper uses it for sized large-image
 * loads.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

import com.obvotra.components.views.TouchImageView;

import com.bumptech.glide.request.target.CustomTarget;

class SizedTouchImageTarget extends CustomTarget<Drawable> {

    final TouchImageView view;

    /**
     * Holding LOCK keeps this drawable swap and zoom reset from interleaving with another
     * target's.
     */
    public void applyDrawable(Drawable resource, Transition transition) {
        synchronized (GlideHelper.LOCK) {
            view.setImageDrawable(resource);
            view.resetZoom();
        }
    }

    SizedTouchImageTarget(int size, int size1,
                          TouchImageView image_view) {
        super(size, size1);
        view = image_view;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition transition) {
        applyDrawable((Drawable) resource, transition);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
