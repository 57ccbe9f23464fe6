/*
 * Two profile tests, each signed in as a seeded user. One opens ProfileActivity for user id 2 and
 * follows from its button. It waits for the follower count to go from 0 to 1 while the button
 * label switches to unfollow. The other opens the community's profile tab in Main and checks that
 * every listed creation belongs to the signed-in user. It then logs out from EditProfileActivity
 * by confirming its dialog. Main must return to the explore tab with its three creations.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.zalrotix.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ViewIds;

/**
 * Another user's profile, followed from its button; the counts come back from the server.
 * The own profile (the community's Profile tab) lists the user's creations; its logout returns to Explore.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest extends CommunityTestBase {

    @Test
    public void followingBenFromHisProfile() throws Exception {
        Activity host = Robolectric.buildActivity(ExploreActivity.class).get();
        signIn(host, "ana", "anapassword");

        Intent open = new Intent(context, ProfileActivity.class).putExtra("id", 2).putExtra("name", "ben");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView followers = profile.findViewById(ViewIds.followers_number);
        // The same view ID, edit_profile, is the follow button on another user's profile and the
        // edit-profile button on the own profile.
        Button follow = profile.findViewById(ViewIds.edit_profile);
        // The name appears once the profile has loaded, so the counts are read only after that.
        waitFor(() -> "ben".equals(((TextView) profile.findViewById(ViewIds.username)).getText().toString()));
        assertEquals("0", followers.getText().toString());
        assertEquals(profile.getString(app.resources.StringResources.follow), follow.getText().toString());

        follow.performClick();
        // The follow request completes asynchronously, so the new count is waited for rather than
        // read at once.
        waitFor(() -> "1".equals(followers.getText().toString()));
        assertEquals(profile.getString(app.resources.StringResources.unfollow), follow.getText().toString());
    }

    @Test
    public void anasOwnProfileListsHerCreationsAndHerLogoutReturnsToExplore() throws Exception {
        signIn(Robolectric.buildActivity(ExploreActivity.class).get(), "ana", "anapassword");
        Main main = openCommunityFromSplash();
        CommunityFragment community = (CommunityFragment) main.currentFragment;
        TabLayout tabs = community.getView().findViewById(ViewIds.tabs);
        tabs.getTabAt(CommunityFragment.TAB_PROFILE).select();
        // rows() gives -1 while the list is not in the view, so this waits both for the tab's list
        // to appear and for its two creations.
        waitFor(() -> rows(community, ViewIds.listview_creations) == 2);
        ListView list = community.getView().findViewById(ViewIds.listview_creations);
        // Starts after the header views, which are not creation items.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
            assertEquals("ana", CommunityFragment.creationCache.get((Integer) list.getItemAtPosition(i)).user.username);

        shadowOf(main).clearNextStartedActivities(); // the ad hand-off the free version starts
        community.getView().findViewById(ViewIds.edit_profile).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        EditProfileActivity editProfile = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        editProfile.findViewById(ViewIds.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(editProfile::isFinishing);
        // EditProfileActivity's result goes back to Main under the intent it was started with, so
        // Main can react to the logout.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editProfile).getResultCode(), shadowOf(editProfile).getResultIntent());
        assertFalse(CommunityFragment.isAuthenticated(context));
        waitFor(() -> tabs.getSelectedTabPosition() == CommunityFragment.TAB_EXPLORE
                && rows(community, ViewIds.userscreations_listview) == 3);
    }

    /** The rows of a list shown in the community screen (its header not counted); -1 while it is not shown. */
    private static int rows(CommunityFragment community, int listId) {
        ListView list = community.getView().findViewById(listId);
        // For example, 2 creations under 1 header give a count of 3 and a result of 2.
        return list == null ? -1 : list.getCount() - list.getHeaderViewsCount();
    }
}
