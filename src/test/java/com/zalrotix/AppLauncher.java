package com.zalrotix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;

/**
 * Starts the app: the stand-in server, then Splash, which hands on to Main and its home screen
 * (featured carousel and category rows from the server), then opens the drawer. Saves
 * target/screenshots/splash.png, home.png and drawer.png and prints the texts on screen. Not
 * matched by surefire's default includes, so `mvn test` skips it; run it with  mvn -B -q test -Dtest=AppLauncher [-Dapp.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {

    @Test
    public void startApp() throws Exception {
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            app.util.AppConfig.DEBUG = true;
        }
        StandInServer server = StandInServer.start(0);
        try {
            // Notifications allowed (Android 13+ asks), so the start registers the device.
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
            StandInApp.pointAt(server);
            ActivityController<Main> main = StandInApp.launch(splash -> save(splash.getWindow().getDecorView(), "splash.png"));
            Main activity = main.get();
            long millis = Long.getLong("app.seconds", 15) * 1000;
            StandInApp.runUntil(() -> homeRows(activity) > 1, millis);
            StandInApp.runUntil(() -> false, 1500);
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            File png = save(root, "home.png");
            System.out.println("APP STARTED: " + activity.getClass().getName() + " showing "
                    + activity.currentFragment.getClass().getSimpleName() + " with " + homeRows(activity)
                    + " rows\nTEXTS ON SCREEN:" + texts + "\nSCREENSHOT: " + png.getAbsolutePath());
            androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(app.resources.ViewIds.drawer_layout);
            drawer.openDrawer(activity.findViewById(app.resources.ViewIds.left_drawer), false);
            StandInApp.runUntil(() -> false, 500);
            System.out.println("DRAWER: " + save(root, "drawer.png").getAbsolutePath());
            main.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** The rows of the home screen's category list (0 before it exists). */
    static int homeRows(Main activity) {
        if (!(activity.currentFragment instanceof HomeFragment) || activity.currentFragment.getView() == null) return 0;
        ListView list = findList(activity.currentFragment.getView());
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static File save(View root, String name) {
        try {
            return Screenshots.save(root, name);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
