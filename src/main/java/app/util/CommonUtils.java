/*
 * Reads pixel sizes from the theme and the platform's dimension resources and builds a compact
 * timestamp. Its remaining methods forward to AppUtils, so callers here get the same behaviour.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers (bar sizes, a timestamp); the rest forwards to AppUtils.
 */
public abstract class CommonUtils {
    public static int getActionBarSize(Activity activity) {
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme defines no action bar size, and 0 is then
        // returned.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the dimension to pixels for this display, e.g. 56dp at density 2 gives 112.
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return dimen(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        // getIdentifier looks the name up among the platform's dimens and returns 0 when there is
        // none, which gives 0 here.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersionCode(context);
    }

    public static String getLanguageCode(Context context) {
        return AppUtils.getLanguageCode(context);
    }

    /** The full (paid) builds carry "full" in their package name, e.g. com.superphotofull. */
    public static boolean isFullSizeName(String packageName) {
        // Any occurrence of "full", anywhere in the name, counts.
        return packageName != null && packageName.contains("full");
    }

    public static void logDebug(String tag, String message) {
        AppUtils.logDebug(tag, message);
    }

    public static void logException(Exception e) {
        AppUtils.logException(e);
    }

    public static JSONObject parseJsonOrThrow(String json) throws JSONException {
        return AppUtils.parseJsonOrThrow(json);
    }

    /** yyyyMMddHHmmss of now (a cache breaker for URLs). */
    public static String getTimestamp() {
        // Local time to the second with Locale.US digits; two calls within the same second give
        // the same text.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
