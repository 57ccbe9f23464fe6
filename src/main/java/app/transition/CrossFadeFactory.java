package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * A factory class that produces a transition which cross fades from the
 * current drawable to the requested drawable over the given time, or no
 * transition for resources coming from the memory cache.
 */
public class CrossFadeFactory implements TransitionFactory {
    private final int duration;
    private final boolean crossFade;

    /**
     * Created on the first non-memory-cache request and reused afterwards, since it holds only the
     * fixed duration and flag.
     */
    private CrossFadeTransition crossFadeTransition;

    protected CrossFadeFactory(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    private Transition getCrossFadeTransition() {
        if (crossFadeTransition == null) {
            crossFadeTransition = new CrossFadeTransition(duration, crossFade);
        }
        return crossFadeTransition;
    }

    @Override
    public Transition getTransition(DataSource cacheStrategy,
            boolean isFirstResource) {
        // Memory-cache resources appear at once with no animation; isFirstResource is not
        // consulted.
        return cacheStrategy == DataSource.MEMORY_CACHE ? NoTransition.getTransition()
                : getCrossFadeTransition();
    }

    public static class Builder {
        private final int duration;
        /**
         * No setter exists, so factories built here always have cross fade off.
         */
        private boolean crossFade;

        public Builder(int duration) {
            this.duration = duration;
        }

        public CrossFadeFactory build() {
            return new CrossFadeFactory(duration, crossFade);
        }
    }
}
