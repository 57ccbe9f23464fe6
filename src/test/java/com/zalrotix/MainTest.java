package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SettingsFragment;
import app.model.ZalroTixEffect;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import purchase.PurchaseState;
import stubserver.StandInServer;

/**
 * The shell from the launcher on: home from the stand-in server (More info opens its category),
 * drawer selection, back, the hidden debug switch, the entry kept across recreation, the purchase gate of a locked effect (the billing
 * stand-in answers unpaid), and the full version's licence check (the licence stand-in refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /** One server for the class: the app keeps the servers it discovered in static settings. */
    private static StandInServer server;
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void launch() throws Exception {
        if (server == null) server = StandInServer.start(0);
        StandInApp.pointAt(server);
        controller = StandInApp.launch(null);
        main = controller.get();
        // The result is not asserted: if home never fills, setup goes on and the test's own checks
        // fail instead.
        StandInApp.runUntil(() -> AppLauncher.homeRows(main) > 1, 15000);
    }

    @After
    public void close() {
        AppConfig.DEBUG = false;
        AppConfig.DEBUG_UI = false;
    }

    @Test
    public void launchShowsHomeWithCategoryRowsFromTheServerAndMoreInfoOpensItsCategory() throws Exception {
        assertTrue(main.currentFragment instanceof HomeFragment);
        assertTrue(StandInApp.runUntil(() -> filledRows(main.currentFragment.getView()) > 0, 15000));
        // A tap on the first row's More info reaches the row, which opens the category's grid.
        View more = main.currentFragment.getView().findViewById(ViewIds.category_more);
        // The window location plus half the size gives the button's centre. For example, a button
        // at (100, 400) sized 80x40 gives x=140, y=420. Dispatching at the decor view makes the
        // touch reach the button through real hit testing.
        int[] at = new int[2];
        more.getLocationInWindow(at);
        float x = at[0] + more.getWidth() / 2f, y = at[1] + more.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(StandInApp.runUntil(() -> main.currentFragment instanceof MainGridFragment, 3000));
    }

    @Test
    public void selectingADrawerEntryShowsItsFragment() throws Exception {
        // Id -1006 leads to settings, while id 2 opens a grid whose chosenCat argument is 2, as
        // the assertions below show.
        clickDrawerRow(main.convertIdToPos(-1006));
        // The condition never holds, so this just lets the app run for 300 ms while the fragment
        // transaction completes.
        StandInApp.runUntil(() -> false, 300);
        assertTrue(main.currentFragment instanceof SettingsFragment);

        clickDrawerRow(main.convertIdToPos(2));
        StandInApp.runUntil(() -> false, 300);
        assertTrue(main.currentFragment instanceof MainGridFragment);
        assertEquals(2, main.currentFragment.getArguments().getInt("chosenCat"));
    }

    @Test
    public void backGoesHomeOnceThenFinishes() throws Exception {
        clickDrawerRow(main.convertIdToPos(2));
        StandInApp.runUntil(() -> false, 300);
        // The first back from a category returns home without finishing; only a back on home
        // finishes the activity.
        main.onBackPressed();
        StandInApp.runUntil(() -> false, 300);
        assertTrue(main.currentFragment instanceof HomeFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void twentyTapsOnTheHeaderRowTurnOnDebug() {
        // The threshold is exact: after 19 taps on group 0 debug is still off, and the 20th turns
        // on both flags.
        for (int i = 0; i < 19; i++) clickDrawerRow(0);
        assertFalse(AppConfig.DEBUG);
        clickDrawerRow(0);
        assertTrue(AppConfig.DEBUG);
        assertTrue(AppConfig.DEBUG_UI);
    }

    @Test
    public void aLockedEffectOpensThePurchaseOfferNotTheEditor() throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // An effect tagged "new" starts no activity and shows a dialog. Below, one tagged "free"
        // opens PreviewActivity directly.
        main.bindItemView(null, ZalroTixEffect.fromJson(main, new JSONObject("{\"effid\":\"5\",\"tag\":\"new\"}"), false), false, false);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.bindItemView(null, ZalroTixEffect.fromJson(main, new JSONObject("{\"effid\":\"6\",\"tag\":\"free\"}"), false), false, false);
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSelectedEntryIsKeptWhenTheActivityIsRecreated() throws Exception {
        clickDrawerRow(main.convertIdToPos(2));
        StandInApp.runUntil(() -> false, 300);
        // recreate destroys the old instance, so main is reassigned. The new instance must restore
        // both the grid fragment and its chosenCat.
        main = controller.recreate().get();
        StandInApp.runUntil(() -> false, 300);
        assertTrue(main.currentFragment instanceof MainGridFragment);
        assertEquals(2, main.currentFragment.getArguments().getInt("chosenCat"));
    }

    @Test
    public void theFullVersionChecksTheLicenceAtStartAndTheRefusalOffersOnlyExitOrRetry() throws Exception {
        // The launch from setup is torn down first, so the only live activity is the full-version
        // one and the latest dialog is its own.
        controller.pause().stop().destroy();
        // freeVersion is static; the finally block restores it so later tests run the free
        // version.
        PurchaseState.freeVersion = false;
        try {
            main = StandInApp.launch(null).get();
            AlertDialog refusal = refusalDialog();
            // The neutral button retries the check, which must show a fresh refusal dialog rather
            // than reuse the old one.
            refusal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AlertDialog again = refusalDialog();
            assertNotSame(refusal, again);
            // The positive button is the Exit label checked in refusalDialog, and it must finish
            // the activity.
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(StandInApp.runUntil(main::isFinishing, 2000));
        } finally {
            PurchaseState.freeVersion = true;
        }
    }

    private AlertDialog refusalDialog() throws Exception {
        assertTrue(StandInApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A non-cancelable dialog can only be left through its buttons, which gives the refusal
        // only the exit or retry paths.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(main.getString(StringResources.license_check_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(main.getString(StringResources.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    /** A tap on drawer entry group (the list's own header view comes first). */
    private void clickDrawerRow(int group) {
        ExpandableListView drawer = main.findViewById(ViewIds.left_drawer);
        drawer.performItemClick(null, group + drawer.getHeaderViewsCount(), group);
    }

    /** The category rows whose effect strip has items. */
    private static int filledRows(View v) {
        // A view counts as one if it is a RecyclerView whose adapter has items. All descendants
        // are then added recursively, so every non-empty RecyclerView at any depth adds one, the
        // outer list included.
        int n = v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > 0 ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += filledRows(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }
}
