package com.zalrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.AppConfig;
import stubserver.StandInServer;

/** Starts the app the way a user does, against the stand-in server: Splash, then Main. */
public final class StandInApp {
    private StandInApp() {}

    /**
     * Points the app at server through its own server settings (the servers' preferences), with
     * the servers discovered by an earlier start in this JVM forgotten, as in a new process; the
     * hosts that the code fixes (AppConfig.ASSETS_URL, COUNT_URL, the older screens') reach it as
     * the JVM's HTTP proxy.
     */
    public static void pointAt(StandInServer server) {
        forgetDiscoveredServers();
        proxyThrough(server);
        Context context = RuntimeEnvironment.getApplication();
        String base = server.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("lb_server_pref", base)
                .putString("api_server_pref", base)
                .putString("cdn_server_pref", base)
                .putString("search_server_pref", base)
                .putString("community_server_pref", base)
                .putString("notif_server_pref", base)
                .commit();
    }

    /**
     * Sends the JVM's plain HTTP requests (OkHttp, HttpURLConnection, Glide) through server as
     * their proxy; 127.0.0.1 stays direct (the JVM's default http.nonProxyHosts).
     */
    public static void proxyThrough(StandInServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
    }

    /** The photo that the editor's options hold (a shared or refiltered photo, until an effect is opened). */
    public static String editorPhoto(Context context) {
        return EffectOptions.getInstance(context).photoPath;
    }

    /** The servers that a start discovered (kept in AppConfig) forgotten, as in a new process. */
    public static void forgetDiscoveredServers() {
        AppConfig.GET_LB_ACTION = "get_lb";
        AppConfig.GET_API_ACTION = "get_api";
        AppConfig.GET_CDN_ACTION = "get_cdn";
        AppConfig.GET_NOTIF_ACTION = "get_notif";
        AppConfig.GET_RENDER_ACTION = "get_render";
        AppConfig.GET_SEARCH_ACTION = "get_search";
        AppConfig.GET_COMMUNITY_ACTION = "get_community";
        AppConfig.ASSETS_URL = "http://assets.service.example";
        AppConfig.lbForced = AppConfig.apiForced = AppConfig.cdnForced = AppConfig.assetsForced = false;
        AppConfig.notifForced = AppConfig.searchForced = AppConfig.renderForced = AppConfig.communityForced = false;
        AppConfig.lbServerFailed = false;
        AppConfig.lb1Failed = false;
    }

    /** Splash, its hand-over (after the splash pause), and the activity it starts. */
    static ActivityController<Main> launch(java.util.function.Consumer<Activity> onSplash) {
        return start(null, onSplash);
    }

    /**
     * Starts the app with intent as another app or a notification sends it: the activity is the
     * one that the manifest's intent filters resolve it to (Robolectric's package manager), which
     * must be Splash; then Splash's hand-over.
     */
    public static ActivityController<Main> launchWith(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null || !target.activityInfo.name.equals(Splash.class.getName())) {
            throw new AssertionError("the manifest gives " + intent + " to " + (target == null ? "no activity" : target.activityInfo.name));
        }
        return start(new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name), null);
    }

    private static ActivityController<Main> start(Intent intent, java.util.function.Consumer<Activity> onSplash) {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, intent).setup();
        if (onSplash != null) onSplash.accept(splash.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(Main.class, next).setup();
    }

    /** Points the app at server and launches it from Splash until Main's home shows its rows. */
    public static Main launchToHome(StandInServer server) throws InterruptedException {
        pointAt(server);
        Main main = launch(null).get();
        // The startup news dialogs (shown from a worker thread's result) come before the test's own.
        runUntil(() -> AppLauncher.homeRows(main) > 1 && PreferenceManager.getDefaultSharedPreferences(main).getInt("lastReadedNew", 0) > 0, 15000);
        return main;
    }

    /** Runs the main looper (and the app's worker threads) until done or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
