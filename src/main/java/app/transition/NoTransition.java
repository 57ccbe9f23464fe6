/*
 * Supplies one shared transition that does nothing. getTransition() and NoTransitionFactory both
 * hand out INSTANCE, and getFactory() returns one shared factory, so no new objects are made on
 * each call.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * An implementation that performs no animation.
 */
public class NoTransition implements Transition {
    static final NoTransition INSTANCE = new NoTransition();

    private static final TransitionFactory NO_TRANSITION_FACTORY = new NoTransitionFactory();

    public static Transition getTransition() {
        return INSTANCE;
    }

    public static TransitionFactory getFactory() {
        return NO_TRANSITION_FACTORY;
    }

    @Override
    public boolean transition(Object current, TransitionTarget target) {
        // Returning false tells callers that no animation ran, and the target is left untouched.
        return false;
    }

    public static class NoTransitionFactory implements TransitionFactory {
        @Override
        public Transition getTransition(
                DataSource cacheStrategy, boolean isFirstResource) {
            return NoTransition.INSTANCE;
        }
    }
}
