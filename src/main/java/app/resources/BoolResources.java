package app.resources;

import com.zalrotix.R;

/**
 * Boolean resources (true on tablets / phablets, by the values-sw600dp and values-sw480dp folders).
 */
public abstract class BoolResources {
    public static final int isPhablet = R.bool.isPhablet;
    public static final int isTablet = R.bool.isTablet;
}
