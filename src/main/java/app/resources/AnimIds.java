package app.resources;

import com.zalrotix.R;

/**
 * Animation ids. The first commit gives no numbers for them, so each takes aapt's.
 */
public abstract class AnimIds {
    public static final int slide_out_down = R.anim.slide_out_down;
    public static final int slide_up_dialog = R.anim.slide_up_dialog;
}
