package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import stubserver.StandInServer;

/** The Tutorials and Other apps drawer entries: their lists from the server, each row opening its link. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Static, so the first test starts the server and every later test in the class reuses it.
     */
    private static StandInServer server;
    private Main main;

    @Before
    public void launch() throws Exception {
        if (server == null) server = StandInServer.start(0);
        main = StandInApp.launchToHome(server);
        while (shadowOf(main).getNextStartedActivity() != null) { }
    }

    @Test
    public void tutorialsListFromTheServerOpensItsLink() throws Exception {
        open(-1005);
        RecyclerView list = main.currentFragment.getView().findViewById(ViewIds.list_tutorial);
        assertTrue(StandInApp.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 15000));
        // A RecyclerView creates no children until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(ViewIds.cat_normal).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(server.baseUrl() + "/tutorials/"));
    }

    @Test
    public void otherAppsListFromTheServerOpensItsLink() throws Exception {
        open(-1004);
        ListView list = main.currentFragment.getView().findViewById(ViewIds.list_otherapps);
        // The stand-in lists four apps; this app's own entry is left out.
        assertTrue(StandInApp.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15000));
        // The ListView is never laid out, so the row is built straight from the adapter and
        // clicked.
        list.getAdapter().getView(0, null, list).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=io.zentevan.painnt", view.getDataString());
    }

    private void open(int id) throws Exception {
        ExpandableListView drawer = main.findViewById(ViewIds.left_drawer);
        int group = main.convertIdToPos(id);
        // The list's positions count its header views before the groups, so the group index is
        // shifted by that count.
        drawer.performItemClick(null, group + drawer.getHeaderViewsCount(), group);
        StandInApp.runUntil(() -> false, 300);
    }
}
