/*
 * Checks network state through ConnectivityManager, compares and strips URL schemes, and starts
 * server resolution on a background thread. It also builds two dialogs, one for missing
 * connectivity and one for server errors. Both dialogs call isInternetAvailable themselves: the
 * no-internet dialog dismisses only once a network is back, and the server-error dialog is not
 * shown while offline.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;

import app.dialog.CustomDialog;
import app.resources.StringResources;
import app.resources.Attrs;
import app.util.AppUtils;

public abstract class InternetUtils {

    // ================================ Methods ==============================================================


    /**
     * Test if url1 starts with url2, ignoring the http:// or https:// scheme
     */
    public static boolean sameHost(String url1, String url2) {
        url1 = stripScheme(url1);
        url2 = stripScheme(url2);

        return url1.startsWith(url2);
    }

    /** Resolves the load balancer and the API server on a worker thread. */
    public static void initialize(Context context) {
        // The application context is captured so the thread does not keep a passed-in Activity
        // alive. The API server is resolved only if ensureLoadBalancer returns true, and the
        // caller is not told the outcome.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            if (ServerSelector.ensureLoadBalancer(app)) ServerSelector.ensureApiServer(app);
        }).start();
    }

    /**
     * Verify if there is internet Connection
     */
    public static boolean isInternetAvailable(Context context) {

        // A null context returns true, so callers treat an unknown state as online and still
        // attempt the request.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Requires an active network that reports itself connected; a network that is still
            // connecting counts as offline.
            if (netInfo != null && netInfo.isConnected()) {
                AppUtils.logDebug("InternetUtils","Internet on!");
                return true;
            } else {
                AppUtils.logDebug("InternetUtils","Internet off! PANIC");
                return false;
            }
        } else {
            AppUtils.logDebug("InternetUtils","Internet on maybe! context null");
        }

        return true;
    }

    /**
     * Verify if device is on WiFi
     */
    public static boolean isOnWifi(Context context) {
        // context must be non-null. Only the type of the active network is checked, not whether it
        // is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the http:// or the https:// from the url
     */
    public static String stripScheme(String url) {
        if (url.startsWith("http://")) {
            return url.substring(7);
        } else if (url.startsWith("https://")) {
            return url.substring(8);
        }

        return url;
    }

    public static CustomDialog showNoInternetDialog(final Activity activity) {
        final CustomDialog dialog;

        // With no activity, null is returned and no dialog is built.
        if (activity != null) {
            String title = activity.getString(StringResources.no_internet_title);

            LinearLayout reportLayout = new LinearLayout(activity);
            reportLayout.setOrientation(LinearLayout.VERTICAL);

            final TextView input = new TextView(activity);
            input.setText(
                    activity.getString(StringResources.no_internet));
            // setWidth takes pixels, so 240 is not scaled for screen density.
            input.setWidth(240);
            input.setPadding(4, 0, 4, 10);
            int color = MaterialColors.getColor(input, Attrs.colorOnPrimary, Color.WHITE);
            input.setTextColor(color);
            reportLayout.addView(input);
            String ok_string = activity.getString(StringResources.retry);

            dialog = new CustomDialog(activity, title, reportLayout,
                    ok_string, "", "", 1,
                    null,  0);

            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                AppUtils.logError("internetUtils", "error in dialog dismiss");
            }

            // The retry button closes the dialog only when connectivity is back; otherwise the
            // dialog stays open for another try.
            dialog.setRightAction(new Runnable() {
                public void run() {
                    if (isInternetAvailable(activity)) dialog.dismiss();
                }
            });

            try {
                AppUtils.logDebug("InternetUtils",
                        "Show dialog No internet");
                // A failure to show is logged, and the dialog is still returned.
                dialog.show();
            } catch (Exception e) {
                AppUtils.logDebug("InternetUtils",
                        "Your internet is not connected and there is no activity to show dialog");
            }

        } else {
            dialog = null;
        }
        return dialog;
    }

    public static void showServerErrorDialog(final Activity activity) {
        // Returns without showing anything when isInternetAvailable reports no network.
        if (!isInternetAvailable(activity)) return;

        String title = activity.getString(StringResources.server_error);

        LinearLayout reportLayout = new LinearLayout(activity);
        reportLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView input = new TextView(activity);
        input.setText(
                activity.getString(StringResources.server_error_text));
        input.setWidth(240);
        input.setPadding(4, 0, 4, 10);
        input.setTextColor(MaterialColors.getColor(input, Attrs.colorOnPrimary, Color.WHITE));
        reportLayout.addView(input);
        String ok_string = activity.getString(StringResources.ok2);

        final CustomDialog dialog;
        dialog = new CustomDialog(activity, title, reportLayout,
                ok_string, "", "", 1,
                null,  0);
        // OK only dismisses; unlike the no-internet dialog, there is no connectivity check.
        dialog.setRightAction(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            AppUtils.logDebug("InternetUtils",
                    "Failing to connect to our servers and there is not activity to show dialog");
        }
    }
}
