package app.transition;

import app.option.CacheStrategy;

/**
 * Builds a {@link Transition} for the given {@link CacheStrategy}.
 */
public interface TransitionFactory {
    /**
     * CrossFadeFactory and NoTransitionFactory both ignore isFirstResource.
     */
    Transition getTransition(CacheStrategy cacheStrategy,
            boolean isFirstResource);
}
