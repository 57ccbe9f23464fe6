/*
 * Holds process-wide state in static fields: OkHttp clients built on first request, a visibility
 * flag driven by activity lifecycle callbacks, and one ProgressRegistry and one Watcher shared by
 * all callers. onCreate stores the instance and registers the callbacks that count resumed
 * activities. The caching client needs a context or that stored instance to find the cache folder.
 */
package com.obvotra.components.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.progress.ProgressRegistry;
import app.util.AppUtils;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The app's Application: the shared HTTP clients, whether a screen of the app is showing, the
 * progress listener registry and the watcher that destroyed screens hand over to.
 */
public class MLApplication extends Application {
    /**
     * Set in onCreate; it is the fallback context for building the caching client.
     */
    private static MLApplication instance;
    private static OkHttpClient client;
    private static OkHttpClient cachingClient;
    /**
     * volatile because other threads may read isAppVisible while lifecycle callbacks write it on
     * the main thread.
     */
    private static volatile boolean activityVisible;
    /**
     * Touched only from lifecycle callbacks, which run on the main thread.
     */
    private static int resumedActivities;
    private static final ProgressRegistry progressRegistry = new ProgressRegistry();
    private static final Watcher watcher = new Watcher();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                // A count rather than a boolean keeps the flag true while any activity is resumed,
                // e.g. when one resumes before another pauses.
                resumedActivities++;
                setActivityVisible(true);
            }
            @Override public void onActivityPaused(Activity activity) {
                // Clamped at 0, so a pause without a matching resume cannot make the count
                // negative.
                resumedActivities = Math.max(0, resumedActivities - 1);
                if (resumedActivities == 0) setActivityVisible(false);
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * The shared client; with allowCache the one that keeps an HTTP cache in the app's cache
     * folder (once the Application has started).
     */
    public static synchronized OkHttpClient getHttpClient(Context context, boolean allowCache) {
        // synchronized on the class, so two threads never build separate clients. Redirects are
        // not followed, so a 3xx response reaches the caller as it is.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .build();
        }
        if (!allowCache) return client;
        if (cachingClient == null) {
            Context ctx = context != null ? context.getApplicationContext() : instance;
            // Before onCreate and with no context, the plain client is returned, and the caching
            // one is tried again on the next call.
            if (ctx == null) return client;
            // newBuilder shares the plain client's connection pool, dispatcher and timeouts; the
            // cache is limited to 10 MiB in cache/http.
            cachingClient = client.newBuilder()
                    .cache(new Cache(new File(ctx.getCacheDir(), "http"), 10L * 1024 * 1024))
                    .build();
        }
        return cachingClient;
    }

    public static boolean isAppVisible() {
        return activityVisible;
    }

    public static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    public static ProgressRegistry getProgressRegistry(Context context) {
        return progressRegistry;
    }

    public static Watcher getWatcher(Context context) {
        return watcher;
    }

    /** Takes the objects a screen hands over when it is destroyed. */
    public static class Watcher {
        public void watch(Object o) {
        }
    }
}
