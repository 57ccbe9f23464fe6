package app.transition;

import android.graphics.drawable.Drawable;

/**
 * Creates an animation from one drawable to another.
 */
public interface Transition {
    /**
     * Runs the animation on the given target.
     *
     * @param current  The new drawable that will be displayed.
     * @param transitionTarget TransitionTarget that will be animated, if necessary.
     * @return {@code true} if an animation was run, {@code false} otherwise.
     */
    boolean transition(Object current, TransitionTarget transitionTarget);

    /**
     * An interface that provides access to the drawable shown by the target.
     */
    interface TransitionTarget {
        /**
         * sets the new drawable for the target
         *
         */
        void setDrawable(Drawable drawable);

        /**
         * returns the drawable currently displayed by the target
         */
        Drawable getCurrentDrawable();
    }
}
