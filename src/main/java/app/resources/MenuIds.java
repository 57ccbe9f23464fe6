package app.resources;

import com.zalrotix.R;

/**
 * Menu ids. The first commit gives no numbers for menus, so each takes aapt's.
 */
public abstract class MenuIds {
    public static final int community = R.menu.community;
    public static final int fingerpaint_menu = R.menu.fingerpaint_menu;
    public static final int fml_menu = R.menu.fml_menu;
    public static final int report = R.menu.report;
    public static final int save_menu = R.menu.save_menu;
}
