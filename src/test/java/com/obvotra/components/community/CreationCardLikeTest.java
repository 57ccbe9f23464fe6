package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

/** Job 29: the like button of a creation card likes it on the server and the card shows the new count. */
@RunWith(RobolectricTestRunner.class)
public class CreationCardLikeTest extends CommunityTestBase {

    @Test
    public void likingTheFirstCard() throws Exception {
        Intent open = new Intent(context, ExploreActivity.class)
                .putExtra("url", CommunityFragment.recentCreationsUrl(context)).putExtra("title", "Explore");
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, open).setup().get();
        signIn(explore, "ben", "benpassword");
        ListView feed = explore.findViewById(ViewIds.userscreations_listview);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 3);

        int id = (Integer) feed.getAdapter().getItem(0);
        View card = feed.getAdapter().getView(0, null, feed);
        assertEquals("0", ((TextView) card.findViewById(ViewIds.creation_like_number)).getText().toString());
        card.findViewById(ViewIds.button_like).performClick();
        waitFor(() -> CommunityFragment.creationCache.get(id).hasLiked);

        card = feed.getAdapter().getView(0, null, feed);
        assertEquals("1", ((TextView) card.findViewById(ViewIds.creation_like_number)).getText().toString());
        ApiCreationClasses.CreationJSONRequest onServer = CommunityFragment.parseJson(ApiCreationClasses.CreationJSONRequest.class,
                CommunityFragment.fetchXmlWithFlag(explore, null, CommunityFragment.creationUrl(server.baseUrl(), id), 0L, true));
        assertTrue(onServer.creation.hasLiked);
        assertEquals(1, onServer.creation.likeCount);
    }
}
