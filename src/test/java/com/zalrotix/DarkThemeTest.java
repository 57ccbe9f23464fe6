package com.zalrotix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.resources.ViewIds;
import stubserver.StandInServer;

/**
 * Settings' theme Dark, chosen as a user does: Main is recreated in night mode and its screen is
 * drawn dark. A class of its own in GraphicsMode NATIVE: it draws the screen, and its own
 * Robolectric sandbox keeps the night switch (AppCompat recreates every live activity) away from
 * the activities that other tests leave behind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DarkThemeTest {
    private StandInServer server;

    @After
    public void stop() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // as each start sets it
        server.stop();
    }

    @Test
    public void darkRecreatesMainWithADarkScreen() throws Exception {
        server = StandInServer.start(0);
        Main main = StandInApp.launchToHome(server);
        ExpandableListView drawer = main.findViewById(ViewIds.left_drawer);
        int settings = main.convertIdToPos(-1006);
        drawer.performItemClick(null, settings + drawer.getHeaderViewsCount(), settings);
        StandInApp.runUntil(() -> false, 300);
        ((Spinner) main.currentFragment.getView().findViewById(ViewIds.spinner_darktheme)).setSelection(1);
        StandInApp.runUntil(() -> false, 300);

        assertTrue(main.isDestroyed());
        Activity dark = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof Main).findFirst().get();
        Bitmap screen = BitmapFactory.decodeFile(Screenshots.save(dark.getWindow().getDecorView(), "dark_settings.png").getPath());
        float sum = 0;
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y += 4) {
            for (int x = 0; x < screen.getWidth(); x += 4, n++) sum += Color.luminance(screen.getPixel(x, y));
        }
        assertTrue("mean luminance " + sum / n, sum / n < 0.3f);
    }
}
