/*
 * Drives Main from Splash to the community screen and checks how its tabs are gated. The explore
 * feed loads three creations. Selecting tab 1 while signed out starts LoginActivity with request
 * code 102 and moves the selection back to tab 0. The test signs in through that LoginActivity and
 * hands its result to Main, then expects tab 1 to be selected with two creations. Feed rows hold
 * creation IDs, which are looked up in CommunityFragment.creationCache.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zalrotix.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

/**
 * From Splash, the drawer's Community entry shows the explore feed; the other tabs ask for
 * sign-in, and the tab asked for opens once the user has signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest extends CommunityTestBase {

    @Test
    public void communityOpensOnTheExploreFeedAndGatesTheOtherTabs() throws Exception {
        Main main = openCommunityFromSplash();
        CommunityFragment community = (CommunityFragment) main.currentFragment;
        // The list exists only once the fragment's view has it, so the wait checks for it before
        // counting rows.
        waitFor(() -> feed(community) != null && feed(community).getCount() == 3);
        assertEquals("Refiltered cat", ((ApiCreationClasses.Creation) CommunityFragment.creationCache
                .get((Integer) feed(community).getItemAtPosition(0))).title);

        TabLayout tabs = community.getView().findViewById(ViewIds.tabs);
        assertNotNull(tabs);
        shadowOf(main).clearNextStartedActivities(); // the ad hand-off the free version starts
        tabs.getTabAt(1).select();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The request code travels as an intent extra; LoginActivity returns it in its result, as
        // LoginActivityTest checks.
        assertEquals(102, login.getIntExtra("request_code", -1));
        waitFor(() -> tabs.getSelectedTabPosition() == 0);

        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) signIn.findViewById(ViewIds.input_username)).setText("ben");
        ((TextView) signIn.findViewById(ViewIds.input_password)).setText("benpassword");
        signIn.findViewById(ViewIds.btn_login).performClick();
        waitFor(signIn::isFinishing);
        // Delivers LoginActivity's result to Main by hand, under the same intent Main started, so
        // Main can match it to its request.
        shadowOf(main).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // ben follows ana: the Following tab shows her two creations.
        waitFor(() -> tabs.getSelectedTabPosition() == 1 && feed(community) != null && feed(community).getCount() == 2);
        assertEquals("Sunset over the bay #warm", CommunityFragment.creationCache.get((Integer) feed(community).getItemAtPosition(1)).title);
    }

    private static ListView feed(CommunityFragment community) {
        // Returns null while the fragment has no view, so waits can poll before the feed exists.
        return community.getView() == null ? null : community.getView().findViewById(ViewIds.userscreations_listview);
    }
}
