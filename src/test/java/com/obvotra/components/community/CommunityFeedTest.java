package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.zalrotix.Main;
import com.zalrotix.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.resources.ViewIds;

/** Job 23: from Splash, the drawer's Community entry shows the explore feed; the other tabs ask for sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest extends CommunityTestBase {

    @Test
    public void communityOpensOnTheExploreFeedAndGatesTheOtherTabs() throws Exception {
        String base = server.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lb_server_pref", base)
                .putString("api_server_pref", base).putString("cdn_server_pref", base)
                .putString("assets_server_pref", base).putString("notif_server_pref", base).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();

        main.selectItem(main.getCommunityPos(), 0);
        waitFor(() -> main.currentFragment instanceof CommunityFragment && main.currentFragment.getView() != null);
        CommunityFragment community = (CommunityFragment) main.currentFragment;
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
        assertEquals(102, login.getIntExtra("request_code", -1));
    }

    private static ListView feed(CommunityFragment community) {
        return community.getView() == null ? null : community.getView().findViewById(ViewIds.userscreations_listview);
    }
}
