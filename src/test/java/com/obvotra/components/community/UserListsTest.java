/*
 * Robolectric tests of two user lists, run as "ben", who signs in from an `ExploreActivity`
 * showing recent creations. Ana's profile (id 1) must show one follower, and tapping the followers
 * count must list only ben. Ben then likes the first creation in the feed, and tapping its likes
 * count must list only ben. `usersListed` checks which list activity was started, builds it from
 * that intent, and waits for its `AbstractUserListFragment` adapter to fill. It then joins the
 * usernames from `CommunityFragment.userCache` with no separator, so any further user would change
 * the string.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

/** A profile's followers count opens its followers, a card's likes count the users who liked it. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest extends CommunityTestBase {

    @Test
    public void followersOfAnaAndLikersOfACard() throws Exception {
        Intent open = new Intent(context, ExploreActivity.class)
                .putExtra("url", CommunityFragment.recentCreationsUrl(context)).putExtra("title", "Explore");
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, open).setup().get();
        signIn(explore, "ben", "benpassword");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context, ProfileActivity.class).putExtra("id", 1).putExtra("name", "ana")).setup().get();
        // The profile has loaded once the count reads "1". Only then does the click act on loaded
        // data.
        waitFor(() -> "1".equals(((android.widget.TextView) profile.findViewById(ViewIds.followers_number)).getText().toString()));
        profile.findViewById(ViewIds.followers_layout).performClick();
        assertEquals("ben", usersListed(shadowOf(profile).getNextStartedActivity(), FollowedFollowingActivity.class));

        ListView feed = explore.findViewById(ViewIds.userscreations_listview);
        // The feed must hold three creations before row 0 is used.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 3);
        // The callback runs inside a lambda, so it sets an element of an array rather than a local
        // variable, which would have to be effectively final.
        boolean[] liked = {false};
        CommunityFragment.likeCreationAsync(explore, () -> liked[0] = true, (Integer) feed.getAdapter().getItem(0), null);
        waitFor(() -> liked[0]);
        // `getView` inflates row 0 afresh, and clicking its likes frame starts the list from the
        // explore activity, where the next start is read.
        feed.getAdapter().getView(0, null, feed).findViewById(ViewIds.likes_frame).performClick();
        assertEquals("ben", usersListed(shadowOf(explore).getNextStartedActivity(), ListLikesActivity.class));
    }

    /** Opens the list the intent names and gives the usernames it shows once loaded. */
    private String usersListed(Intent intent, Class<? extends FragmentContainerActivity> type) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        FragmentContainerActivity list = Robolectric.buildActivity(type, intent).setup().get();
        AbstractUserListFragment fragment = (AbstractUserListFragment) list.currentFragment;
        // Empty lists never count as loaded, so `getItemCount` below sees the full list.
        waitFor(() -> fragment.adapter != null && fragment.adapter.getItemCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++)
            names.append(CommunityFragment.userCache.get((Integer) fragment.adapter.getItem(i)).username);
        return names.toString();
    }
}
