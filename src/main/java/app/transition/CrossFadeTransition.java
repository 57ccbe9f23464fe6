/*
 * Fades from the drawable a target currently shows to a new one by putting both in a
 * TransitionDrawable, starting it and installing it on the target. transition() is the untyped
 * entry point and casts its argument to Drawable.
 */
package app.transition;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * An animation that handles fading in children drawables from the currently set drawable
 * or a transparent {@link ColorDrawable} if no drawable is currently set.
 */
public class CrossFadeTransition implements Transition {
    private final int duration;
    private final boolean crossFadeEnabled;

    public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    public boolean runTransition(Drawable current, TransitionTarget target) {
        Drawable previous = target.getCurrentDrawable();

        // A target with nothing shown still gets a fade-in, starting from a transparent layer.
        if(previous == null) {
            previous = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { previous, current });
        transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);
        transitionDrawable.startTransition(duration);

        target.setDrawable(transitionDrawable);

        // Always reports that an animation ran, because every call starts a fade.
        return true;
    }

    @Override
    public boolean transition(Object current, TransitionTarget adapter) {
        return runTransition((Drawable) current, adapter);
    }
}
