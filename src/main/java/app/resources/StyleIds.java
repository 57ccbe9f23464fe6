package app.resources;

import com.zalrotix.R;

/**
 * The app's style ids. The first commit gives no numbers for them, so each takes aapt's.
 */
public abstract class StyleIds {
    public static final int AlertDialogStyle = R.style.AlertDialogStyle;
    public static final int AnimatedEntranceAlertDialogStyle = R.style.AnimatedEntranceAlertDialogStyle;
    public static final int CardDialogTheme = R.style.CardDialogTheme;
    public static final int CommentDialogStyle = R.style.CommentDialogStyle;
    public static final int MLAppTheme = R.style.MLAppTheme;
    public static final int PickPhotoDialogStyle = R.style.PickPhotoDialogStyle;
    public static final int Theme_ProgressDialogStyle = R.style.Theme_ProgressDialogStyle;
}
