package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * Builds a {@link Transition} for the given {@link DataSource}.
 */
public interface TransitionFactory {
    /**
     * CrossFadeFactory and NoTransitionFactory both ignore isFirstResource.
     */
    Transition getTransition(DataSource cacheStrategy,
            boolean isFirstResource);
}
