package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotix.SearchCommunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui2.PagedRecyclerAdapter;
import app.resources.ViewIds;

/** Job 28: the search screen finds users on its first page and tags on its second. */
@RunWith(RobolectricTestRunner.class)
public class SearchCommunityTest extends CommunityTestBase {

    private static PagedRecyclerAdapter results(Fragment page) {
        RecyclerView list = page.getView().findViewById(ViewIds.list_activity);
        return (PagedRecyclerAdapter) list.getAdapter();
    }

    @Test
    public void findsUsersAndTags() throws Exception {
        SearchCommunity search = Robolectric.buildActivity(SearchCommunity.class).setup().get();

        Fragment users = search.getFragmentAt(0);
        search.new SearchQueryListener((ApiCreationClasses.SearchParameter) users, null).onQueryTextSubmit("be");
        waitFor(() -> results(users) != null && results(users).getItemCount() == 1);
        assertEquals("ben", CommunityFragment.userCache.get((Integer) results(users).getItem(0)).username);

        search.viewPager.setCurrentItem(1);
        waitFor(() -> search.getFragmentAt(1).getView() != null);
        Fragment tags = search.getFragmentAt(1);
        search.new SearchQueryListener((ApiCreationClasses.SearchParameter) tags, null).onQueryTextSubmit("oil");
        waitFor(() -> results(tags) != null && results(tags).getItemCount() == 1);
        assertEquals("oilpaint", results(tags).getItem(0));
    }
}
