package app.image;

import android.graphics.drawable.Drawable;

import app.transition.Transition;

import com.obvotra.components.views.TouchImageView;

import target.BitmapTarget;

class TouchImageTarget extends BitmapTarget {

    final TouchImageView view;

    /**
     * The drawable is set and the zoom reset together under GlideHelper.LOCK, which is shared with
     * SizedTouchImageTarget.
     */
    public void applyDrawable(Drawable resource, Transition transition) {
        synchronized (GlideHelper.LOCK) {
            view.setImageDrawable(resource);
            view.resetZoom();
        }
    }

    TouchImageTarget(TouchImageView image_view) {
        view = image_view;
    }

    @Override
    public void a(Object resource, Transition transition) {
        applyDrawable((Drawable) resource, transition);
    }
}
