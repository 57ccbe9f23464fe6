package app.resources;

import com.zalrotix.R;

/** Theme attribute ids the code reads. */
public final class Attrs {
    public static final int colorOnPrimary = R.attr.colorOnPrimary;
}
