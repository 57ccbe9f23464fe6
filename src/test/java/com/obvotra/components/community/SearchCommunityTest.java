/*
 * Robolectric tests of the community search. The first test opens the community screen through
 * `openCommunityFromSplash` and taps the toolbar's search item. It expects `SearchCommunity` to be
 * started for a result. The other two tests build `SearchCommunity` directly. They submit queries
 * through its inner `SearchQueryListener` and wait, with the base class's `waitFor`, for each
 * pager page's `PagedRecyclerAdapter` to fill. Page 0 lists user ids, which are looked up in
 * `CommunityFragment.userCache`. Page 1 lists tag strings, and clearing its query must empty that
 * list and show the empty view.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotix.Main;
import com.zalrotix.SearchCommunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui2.PagedRecyclerAdapter;
import app.resources.ViewIds;

/** The community screen's search item opens the search, which finds users on its first page and tags on its second. */
@RunWith(RobolectricTestRunner.class)
public class SearchCommunityTest extends CommunityTestBase {

    /**
     * The page's view must already exist, or `getView()` fails. The adapter is null until the
     * fragment sets one, which is why every wait checks for null before counting items.
     */
    private static PagedRecyclerAdapter results(Fragment page) {
        RecyclerView list = page.getView().findViewById(ViewIds.list_activity);
        return (PagedRecyclerAdapter) list.getAdapter();
    }

    @Test
    public void theCommunityScreensSearchItemOpensTheSearch() throws Exception {
        Main main = openCommunityFromSplash();
        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        // The toolbar's menu fills after `Main` starts, so `findItem` is only called once the item
        // is there.
        waitFor(() -> bar.getMenu().findItem(ViewIds.search_community) != null);
        MenuItem item = bar.getMenu().findItem(ViewIds.search_community);
        assertTrue(item.isVisible());
        shadowOf(main).clearNextStartedActivities(); // the ad hand-off the free version starts
        bar.getMenu().performIdentifierAction(ViewIds.search_community, 0);
        // This pops the next start for a result. The queue was cleared just above, so this is the
        // search rather than an earlier start.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchCommunity.class.getName(), search.intent.getComponent().getClassName());
        // The request code is pinned as it stands, so any change to the code the search is started
        // with shows up here.
        assertEquals(116, search.requestCode);
    }

    @Test
    public void findsUsersAndTags() throws Exception {
        SearchCommunity search = Robolectric.buildActivity(SearchCommunity.class).setup().get();

        Fragment users = search.getFragmentAt(0);
        // `SearchQueryListener` is an inner class, so it is created through the activity instance.
        // The fragment, cast to `SearchParameter`, is the page whose list the query fills.
        search.new SearchQueryListener((ApiCreationClasses.SearchParameter) users, null).onQueryTextSubmit("be");
        waitFor(() -> results(users) != null && results(users).getItemCount() == 1);
        // The users list holds ids, not users, so the name comes from `userCache`. The tags list
        // at the end holds the tag strings themselves.
        assertEquals("ben", CommunityFragment.userCache.get((Integer) results(users).getItem(0)).username);

        search.viewPager.setCurrentItem(1);
        // Page 1's fragment has no view until the pager moves to it. Calling `results` earlier
        // would fail on a null view.
        waitFor(() -> search.getFragmentAt(1).getView() != null);
        Fragment tags = search.getFragmentAt(1);
        search.new SearchQueryListener((ApiCreationClasses.SearchParameter) tags, null).onQueryTextSubmit("oil");
        waitFor(() -> results(tags) != null && results(tags).getItemCount() == 1);
        assertEquals("oilpaint", results(tags).getItem(0));
    }

    @Test
    public void clearingTheTagQueryDropsTheOldResults() throws Exception {
        SearchCommunity search = Robolectric.buildActivity(SearchCommunity.class).setup().get();
        search.viewPager.setCurrentItem(1);
        waitFor(() -> search.getFragmentAt(1).getView() != null);
        Fragment tags = search.getFragmentAt(1);
        SearchCommunityActivity.SearchQueryListener query = search.new SearchQueryListener((ApiCreationClasses.SearchParameter) tags, null);
        query.onQueryTextSubmit("oil");
        waitFor(() -> results(tags) != null && results(tags).getItemCount() == 1);
        // The query is emptied by a text change, without a submit. Both a dropped adapter and an
        // empty one count as cleared.
        query.onQueryTextChange("");
        assertTrue(results(tags) == null || results(tags).getItemCount() == 0);
        assertEquals(View.VISIBLE, tags.getView().findViewById(ViewIds.adapter_empty).getVisibility());
    }
}
