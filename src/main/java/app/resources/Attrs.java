package app.resources;

import com.zalrotix.R;

/**
 * Theme attributes, with aapt's numbers. attrs/AttrIds gives colorPrimary 0x7f0300ff, but aapt v1 cannot pin
 * attrs to that slot (attr must be its first type: "First type is not attr!"), so it takes aapt's as well.
 */
public abstract class Attrs {
    public static final int colorOnPrimary = R.attr.colorOnPrimary;
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int colorPrimaryContainer = R.attr.colorPrimaryContainer;
    public static final int colorSecondary = R.attr.colorSecondary;
}
