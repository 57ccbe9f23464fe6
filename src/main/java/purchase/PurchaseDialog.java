package purchase;

import android.app.Activity;

import app.dialog.UnlockDialogs;
import app.resources.StringResources;
import app.util.AppConfig;

/**
 * The "get full version" offer for a locked effect or the unlock menu item: the unlock dialog with
 * the full version's store listing.
 */
public final class PurchaseDialog {
    private PurchaseDialog() {}

    public static void show(Activity activity) {
        show(activity, null, null);
    }

    public static void show(Activity activity, String iconUrl, String title) {
        UnlockDialogs.showPurchaseDialog(activity, iconUrl, title,
                AppConfig.ZALROTIX_FULL_PACKAGE,
                activity.getString(StringResources.lock_fullversion),
                activity.getString(StringResources.get_full_version2));
    }

    public static void showLockedEffect(Activity activity, String iconUrl, String title) {
        show(activity, iconUrl, title);
    }

    public static void showUnlockDialog(Activity activity) {
        show(activity);
    }
}
