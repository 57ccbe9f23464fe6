/*
 * Holds Android dimension resource IDs as static int constants, referenced by name instead of
 * literal. Every value shares the upper half 0x7f06, and the lower half tells entries apart. For
 * example, the compat entries run consecutively from 0x7f06006a to 0x7f060070.
 */
package resources;

public abstract class DimenValues {
    public static final int compat_button_inset_horizontal_material = 0x7f06006a;
    public static final int compat_button_inset_vertical_material = 0x7f06006b;
    public static final int compat_button_padding_horizontal_material = 0x7f06006c;
    public static final int compat_button_padding_vertical_material = 0x7f06006d;
    public static final int compat_control_corner_material = 0x7f06006e;
    public static final int compat_notification_large_icon_max_height = 0x7f06006f;
    public static final int compat_notification_large_icon_max_width = 0x7f060070;
    /**
     * This is a blank final assigned in the static block, so it is not a compile-time constant.
     * Callers read it at run time instead of inlining it, and it cannot be a switch case label.
     */
    public static final int def_drawer_elevation;
    public static final int notification_action_icon_size = 0x7f060337;
    public static final int notification_action_text_size = 0x7f060338;
    public static final int notification_big_circle_margin = 0x7f060339;
    public static final int notification_content_margin_start = 0x7f06033a;
    public static final int notification_large_icon_height = 0x7f06033b;
    public static final int notification_large_icon_width = 0x7f06033c;
    public static final int notification_main_column_padding_top = 0x7f06033d;
    public static final int notification_media_narrow_margin = 0x7f06033e;
    public static final int notification_right_icon_size = 0x7f06033f;
    public static final int notification_right_side_padding_top = 0x7f060340;
    public static final int notification_small_icon_background_padding = 0x7f060341;
    public static final int notification_small_icon_size_as_large = 0x7f060342;
    public static final int notification_subtext_size = 0x7f060343;
    public static final int notification_top_pad = 0x7f060344;
    public static final int notification_top_pad_large_text = 0x7f060345;

    static {
        // This runs once at class initialization, and it is the only assignment allowed for the
        // blank final.
        def_drawer_elevation = 0x7f060074;
    }
}
