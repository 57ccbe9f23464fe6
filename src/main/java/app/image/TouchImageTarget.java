/*
 * Glide target for TouchImageView loads without a fixed size. When a drawable is ready it replaces
 * the view's image and resets the zoom, both under GlideHelper.LOCK.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

import com.obvotra.components.views.TouchImageView;

import com.bumptech.glide.request.target.CustomTarget;

class TouchImageTarget extends CustomTarget<Drawable> {

    final TouchImageView view;

    public void applyDrawable(Drawable resource, Transition transition) {
        synchronized (GlideHelper.LOCK) {
            view.setImageDrawable(resource);
            view.resetZoom();
        }
    }

    /**
     * Uses CustomTarget's no-argument constructor, which requests the original image size.
     */
    TouchImageTarget(TouchImageView image_view) {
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
