package app.resources;

import com.zalrotix.R;

/**
 * Layout ids. The first commit gives no numbers for layouts, so each takes aapt's.
 */
public abstract class LayoutIds {
    public static final int progress_layout = R.layout.progress_layout;
}
