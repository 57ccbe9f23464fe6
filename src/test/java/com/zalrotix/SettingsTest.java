/*
 * Each test starts a fresh StandInServer in @Before, launches Main to its home screen against it,
 * and opens the drawer's settings entry (id -1006). It then works rows found by ViewIds inside the
 * current fragment. A choice is checked where it takes effect: the grid's thumbnail URLs,
 * notifications posted for a pushed message, analytics log lines, started intents or the night
 * mode. @After puts back the static debugMode and night mode, which outlive a test in the same
 * JVM, and stops the server.
 */
package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.CustomDialog;
import app.model.BaseEffect;
import app.resources.ViewIds;
import app.util.AppConfig;
import stubserver.StandInServer;

/** Settings, reached from the drawer: each row's choice read back where the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;
    /**
     * Set by launchAndOpenSettings; every helper that looks up views reads it, so tests call that
     * method first.
     */
    private Main main;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        AppConfig.debugMode = false;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // as each start sets it
        server.stop();
    }

    @Test
    public void storedChoicesAreReadBackWhereTheAppReadsThem() throws Exception {
        launchAndOpenSettings();
        // Default thumbnail: the grid's thumbnails ask for the picked image.
        view(ViewIds.setting_changethumbnail).performClick();
        // The dialog's list sits somewhere in the window's view tree, so find walks the tree for
        // it. Picking row 2 is what the later check for "md_<effid>_2" in a thumbnail URL reads
        // back.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        // Notifications: on (permission asked, granted), off: a pushed message is not shown; on
        // again after the 3 s lockout: it is.
        ToggleButton notifs = view(ViewIds.toggle_notifications);
        // The first press turns notifications on and makes the activity request the permission.
        // The grant and a result of 0 (PERMISSION_GRANTED) are then passed to
        // onRequestPermissionsResult, as the system would pass them.
        press(notifs);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        press(notifs);
        // A fresh messaging service receives a message while notifications are off, and no
        // notification may be posted.
        assertEquals(0, notificationsForAPushedMessage());
        // 4000 ms leaves a margin over the lockout, during which the toggle stays disabled.
        assertTrue(StandInApp.runUntil(notifs::isEnabled, 4000));
        press(notifs);
        assertEquals(1, notificationsForAPushedMessage());
        // Send usage: off, no analytics event is sent; on again, they are.
        ((CheckBox) view(ViewIds.setting_checkbox_send_app_usage)).performClick();
        // Clearing the log keeps only lines written by the next drawer tap, so zero events means
        // the unchecked box was obeyed.
        ShadowLog.clear();
        openDrawerEntry(-1004);
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        // Reopening settings and finding the box unchecked shows that the choice survives leaving
        // the screen.
        openDrawerEntry(-1006);
        CheckBox usage = view(ViewIds.setting_checkbox_send_app_usage);
        assertFalse(usage.isChecked());
        usage.performClick();
        openDrawerEntry(-1004);
        // With the box checked again, the same drawer entry must log an event whose message starts
        // with this name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("market___try_our_apps")));

        openDrawerEntry(-3);
        // Entry -3 opens the effect grid; gridLoaded is polled for up to 15 s, until the grid's
        // adapter has at least one item.
        assertTrue(StandInApp.runUntil(this::gridLoaded, 15000));
        BaseEffect effect = (BaseEffect) grid().getAdapter().getItem(0);
        assertTrue(effect.thumbnail_url, effect.thumbnail_url.contains("md_" + effect.effid + "_2"));
        // Theme "System" (not Dark: a night switch would recreate earlier tests' activities too).
        openDrawerEntry(-1006);
        ((Spinner) view(ViewIds.spinner_darktheme)).setSelection(0);
        // A supplier that is always false turns runUntil into a plain 300 ms wait that runs the
        // looper and lets the spinner's selection take effect.
        StandInApp.runUntil(() -> false, 300);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void clearCacheCreditsRateInviteAndFeedback() throws Exception {
        launchAndOpenSettings();
        File cached = new File(main.getCacheDir(), "old.jpg");
        assertTrue(cached.createNewFile());
        view(ViewIds.setting_clearcache).performClick();
        // The toast appears at once but the deletion runs later, so the test polls for up to 5 s
        // until the file is gone.
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInApp.runUntil(() -> !cached.exists(), 5000));

        view(ViewIds.setting_policy).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());

        // Clearing earlier started intents makes each following getNextStartedActivity return the
        // intent of the click just made.
        shadowOf(main).clearNextStartedActivities();
        view(ViewIds.setting_rate).performClick();
        assertEquals("market://details?id=com.zalrotix", shadowOf(main).getNextStartedActivity().getDataString());
        view(ViewIds.setting_invitefriends).performClick();
        // Invite and feedback are each started as a wrapper intent, so the intent to check is the
        // one in its EXTRA_INTENT.
        Intent invite = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://invite.example/invite/zalrotix"));
        view(ViewIds.setting_sendfeedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void theDebugApiServerPickerPointsTheAppAtAnotherServer() throws Exception {
        // Set before launch so the settings screen is built with it; stop() puts it back to false.
        AppConfig.debugMode = true; // a debug build
        StandInServer other = StandInServer.start(0);
        try {
            launchAndOpenSettings();
            Spinner api = view(ViewIds.setting_spinner_api);
            api.setSelection(api.getCount() - 1); // CUSTOM
            StandInApp.runUntil(() -> false, 300);
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            find(input.getWindow().getDecorView(), EditText.class).setText("127.0.0.1:" + other.port());
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With the first server stopped, the grid below can only load if the app now talks to
            // the second server.
            server.stop();
            openDrawerEntry(-3);
            assertTrue(StandInApp.runUntil(this::gridLoaded, 15000));
        } finally {
            other.stop();
        }
    }

    private void launchAndOpenSettings() throws Exception {
        main = StandInApp.launchToHome(server);
        openDrawerEntry(-1006);
    }

    /**
     * convertIdToPos maps a drawer id to its group, and the list position also counts header
     * views. For example, group 3 under one header is clicked at position 4 with id 3; the looper
     * then runs for 300 ms.
     */
    private void openDrawerEntry(int id) throws Exception {
        ExpandableListView drawer = main.findViewById(ViewIds.left_drawer);
        int group = main.convertIdToPos(id);
        drawer.performItemClick(null, group + drawer.getHeaderViewsCount(), group);
        StandInApp.runUntil(() -> false, 300);
    }

    private <T extends View> T view(int id) {
        return main.currentFragment.getView().findViewById(id);
    }

    private GridView grid() {
        // Returns null while the fragment has no view yet, so gridLoaded can be polled during a
        // fragment switch without throwing.
        return main.currentFragment.getView() == null ? null : view(ViewIds.gridview_fml);
    }

    private boolean gridLoaded() {
        return grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() > 0;
    }

    /**
     * Each call builds a new service and cancels earlier notifications, so the returned count
     * covers only what this one message posted: 0 or 1 here.
     */
    private static int notificationsForAPushedMessage() {
        ZalroTixFirebaseMessagingService s = Robolectric.buildService(ZalroTixFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        s.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("message", "hello")));
        return shadowOf(nm).size();
    }

    /** A tap (the notifications toggle acts only when pressed). */
    private static void press(View v) throws Exception {
        // The pressed state is cleared again after the click, and the 300 ms of looper time lets
        // handlers posted by the toggle run.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        StandInApp.runUntil(() -> false, 300);
    }

    /**
     * Searches depth-first, starting with the root itself, and returns the first match in that
     * order, or null when the tree holds none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
