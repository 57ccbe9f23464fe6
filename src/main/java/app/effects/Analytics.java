/*
 * Sends usage data two ways: events to Firebase Analytics through a single static instance, and
 * per-effect records posted over HTTP to the community server. The static analytics field is
 * shared state. initAnalyticsIfNeeded must run before logEvent, which silently drops events while
 * the field is null, and disableAnalytics clears it so a later init builds it again. Effect
 * records cross threads three times: a worker thread fetches auth headers, the profile-load
 * callback starts a second thread, and that thread performs the blocking POST.
 */
package app.effects;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvotra.components.community.ProfileFragment;
import com.obvotra.components.community.CommunityFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.net.HttpUtils;
import app.net.NameValue;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.CrashReporter;

public abstract class Analytics {

    private static FirebaseAnalytics analytics;

    /**
     * Nothing is sent unless analytics is enabled in AppConfig, the instance exists and the
     * context is non-null; the context is only checked, not passed on.
     */
    public static void logEvent(Context activity, String category, String action, String label) {
        if (AppConfig.analyticsEnabled) {
            if (analytics != null) {

                int intLabel = 0;
                // A label that parses to a positive int is sent as ITEM_ID, and anything else as
                // ITEM_NAME. So "42" becomes ITEM_ID "42", while "abc" fails parsing and "-3" is
                // not positive, so both become ITEM_NAME. A null or empty label skips parsing and
                // is stored as ITEM_NAME.
                if (label != null && !label.equals("")) {
                    try {
                        intLabel = Integer.parseInt(label);
                    } catch (NumberFormatException e) {
                        intLabel = 0;
                    }
                }

                if (activity != null) {
                    Bundle bundle = new Bundle();
                    if (intLabel > 0) {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                    } else {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
                    }
                    // The event name joins category and action with three underscores, so category
                    // "menu" and action "share" log as "menu___share".
                    analytics.logEvent(category + "___" + action, bundle);
                }
            }
        }
    }

    public static void logTiming(String name, long value, String category, String label) {
        // Timings are not tracked.
    }

    /**
     * Maps the exact package name to a fixed tracking id; any other package yields null, which
     * initAnalytics takes as the signal to turn analytics off.
     */
    public static String getAnalyticsId(Application app) {
        // read the package to decide which id to use.
        String apkname = app.getPackageName();
        if (apkname.equals("com.zalrotix")) {
            return "UA-00000000-1";
        } else if (apkname.equals("com.superphotofull")) {
            return "UA-00000000-2";
        } else if (apkname.equals("com.photomontager")) {
            return "UA-00000000-3";
        } else if (apkname.equals("com.photomontagerfull")) {
            return "UA-00000000-4";
        } else if (apkname.equals("com.photofacer")) {
            return "UA-00000000-5";
        } else if (apkname.equals("com.photofacerfull")) {
            return "UA-00000000-6";
        } else if (apkname.equals("com.obvotra.pixanimator")) {
            return "UA-00000000-7";
        } else if (apkname.equals("io.zentevan.pixslider")) {
            return "UA-00000000-8";
        } else if (apkname.equals("com.superbanner")) {
            return "UA-00000000-9";
        } else if (apkname.equals("com.superbannerfull")) {
            return "UA-00000000-10";
        } else if (apkname.equals("io.zentevan.painnt")) {
            return "UA-00000000-11";
        }
        return null;
    }

    private static void initAnalytics(Application app) {
        String analyticsId = getAnalyticsId(app);

        // Failing either check clears the global AppConfig.analyticsEnabled flag, so logEvent
        // stops logging even if the instance is created later.
        if (analyticsId != null && AppConfig.SDK_VERSION >= 9) {
            analytics = FirebaseAnalytics.getInstance(app);
            analytics.setAnalyticsCollectionEnabled(true);
        } else {
            AppConfig.analyticsEnabled = false;
        }
    }

    public static void logException(Exception e) {
        CrashReporter.recordException2(e);
    }

    /**
     * Blocks on the HTTP POST, so it must run off the main thread, as postEffectAnalytics
     * arranges. The headers come from getAuthHeadersContext and are sent along with the form
     * fields.
     */
    private static void sendEffectAnalytics(Activity activity, String effectId, String category,
                                            LinkedHashMap headers) {
        String packageName = app.effects.AppUtils.getAppNameLower(activity.getPackageName());
        List<NameValue> postParams = new ArrayList<>();
        postParams.add(new NameValue("app", packageName));
        postParams.add(new NameValue("platform", "android"));
        postParams.add(new NameValue("effid", effectId));
        postParams.add(new NameValue("category", category));
        // Needs ProfileFragment.ownProfile to be loaded, which is why this runs only from the
        // loadProfile callback.
        postParams.add(new NameValue("user_id", ProfileFragment.ownProfile.id + ""));
        AppUtils.logDebug("sendUserAnalyticsEffect", "params: ");
        for (NameValue param : postParams) {
            AppUtils.logDebug("sendUserAnalyticsEffect",  " " + param.getName() + ":" + param.getValue());
        }
        String analyticsUrl = CommunityFragment.getBaseUrl(activity)
                + "/api/v1/analytics/effects";
        // The POST is an argument of this log call, so it is evaluated whether or not debug output
        // is printed; its response body is only logged.
        AppUtils.logDebug("sendUserAnalyticsEffect", "response: "
                + HttpUtils.postFormProgressHeaders(analyticsUrl, postParams, null, headers).getBody());
    }

    private static void postEffectAnalytics(Activity activity, String effectId, String category,
                                            LinkedHashMap headers) {
        new Thread(() -> sendEffectAnalytics(activity, effectId, category, headers)).start();
    }

    /**
     * Runs on the worker thread from sendEffectAnalyticsAsync. When no auth headers come back
     * nothing is sent; otherwise the profile is loaded and the post is started from its callback.
     */
    private static void sendEffectAnalyticsIfReady(Activity activity, String effectId, String category) {
        LinkedHashMap headers = CommunityFragment.getAuthHeadersContext(activity, null,
                true);
        if (headers != null) {
            ProfileFragment.loadProfile(activity, false,
                    () -> postEffectAnalytics(activity, effectId, category, headers),
                    null, CommunityFragment.HOUR_MILLIS);
        }
    }

    public static void sendEffectAnalyticsAsync(Activity activity, String effectId, String category) {
        new Thread(() -> sendEffectAnalyticsIfReady(activity, effectId, category)).start();
    }

    public static void initAnalyticsIfNeeded(Application app) {
        if (analytics == null) {
            initAnalytics(app);
        }
    }

    /**
     * Stops collection and wipes stored analytics data, then drops the instance so
     * initAnalyticsIfNeeded creates it again on its next call.
     */
    public static void disableAnalytics(Application app) {
        if (analytics != null) {
            analytics.setAnalyticsCollectionEnabled(false);
            analytics.resetAnalyticsData();
            analytics = null;
        }
    }

}
