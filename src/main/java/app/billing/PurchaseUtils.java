package app.billing;

import android.app.Activity;
import android.content.Context;

import purchase.PurchaseState;

/**
 * The purchased effects (also named app.purchase.PurchaseUtils and app.purchases.PurchaseUtils by
 * its callers). Single effects are not sold apart from the full unlock, so an effect counts as
 * purchased only once the app is unlocked, and the purchased list holds no entries.
 */
public final class PurchaseUtils {
    private PurchaseUtils() {}

    public static boolean isPurchased(Context context, String effid) {
        return PurchaseState.unlocked;
    }

    /** The purchased list in the feed format {"data":[...]}. */
    public static String getPurchasedJsonString(Activity activity) {
        return "{\"data\":[]}";
    }

    public static String getPurchases(Activity activity) {
        return getPurchasedJsonString(activity);
    }
}
