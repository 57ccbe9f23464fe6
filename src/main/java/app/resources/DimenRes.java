/*
 * Exposes the generated ids of the view pager, options preview and related-effects dimensions as
 * constants, plus one integer resource id that is not a dimension.
 */
package app.resources;

import com.zalrotix.R;

/**
 * Dimension resources, and the undo bar's delay (an integer resource).
 */
public abstract class DimenRes {
    public static final int height_options_preview = R.dimen.height_options_preview;
    public static final int image_viewpager_height = R.dimen.image_viewpager_height;
    public static final int image_viewpager_padding = R.dimen.image_viewpager_padding;
    public static final int image_viewpager_width = R.dimen.image_viewpager_width;
    public static final int image_viewpager_width_land = R.dimen.image_viewpager_width_land;
    public static final int relatedEffects_gridviewPadding = R.dimen.relatedEffects_gridviewPadding;
    public static final int relatedEffects_height = R.dimen.relatedEffects_height;
    public static final int relatedEffects_width = R.dimen.relatedEffects_width;
    /**
     * This id comes from R.integer, so it is read with getInteger, not getDimension.
     */
    public static final int undobar_hide_delay = R.integer.undobar_hide_delay;
}
