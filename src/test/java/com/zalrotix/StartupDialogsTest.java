/*
 * Launches the app through StandInApp.launch against one StandInServer and counts the dialogs that
 * Robolectric records as shown, to check when the news and rating dialogs appear. The server is
 * started on the first @Before and kept in a static field for the class's later tests. pointAt
 * runs before every test, so servers found by an earlier launch are forgotten.
 */
package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CustomDialog;
import stubserver.StandInServer;

/** The dialogs at start: the server's unread news once, and the rating prompt when it is due. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
    private static StandInServer server;

    @Before
    public void point() throws Exception {
        if (server == null) server = StandInServer.start(0);
        StandInApp.pointAt(server);
    }

    @Test
    public void unreadNewsShowsOnceAcrossLaunches() throws Exception {
        StandInApp.launch(null);
        assertTrue(StandInApp.runUntil(() -> shown(AlertDialog.class) > 0, 15000));
        int first = shown(AlertDialog.class);
        StandInApp.launch(null);
        // Runs the looper for a full 3 s, so a second news dialog would have time to appear before
        // the count is compared.
        StandInApp.runUntil(() -> false, 3000);
        assertEquals(first, shown(AlertDialog.class));
    }

    @Test
    public void theRatingPromptShowsOnTheTwentiethLaunchAfterFiveDays() throws Exception {
        // A first launch 1 ms after the epoch is long past the five-day wait, and this launch
        // raises the count from 19 to 20.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("launch_count", 19).putLong("date_firstlaunch", 1L).commit();
        StandInApp.launch(null);
        assertTrue(StandInApp.runUntil(() -> shown(CustomDialog.class) > 0, 5000));
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("launch_count", 0));
    }

    @Test
    public void theHundredthLaunchShowsOneRatingPrompt() throws Exception {
        // This launch raises the count from 99 to 100, and exactly one CustomDialog must be shown
        // for it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("launch_count", 99).putLong("date_firstlaunch", 1L).commit();
        StandInApp.launch(null);
        assertTrue(StandInApp.runUntil(() -> shown(CustomDialog.class) > 0, 5000));
        assertEquals(1, shown(CustomDialog.class));
    }

    /**
     * Counts every shown dialog of the given type, including ones already closed.
     */
    private static int shown(Class<?> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) n++;
        return n;
    }
}
