package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

/** Job 25: another user's profile, followed from its button; the counts come back from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest extends CommunityTestBase {

    @Test
    public void followingBenFromHisProfile() throws Exception {
        Activity host = Robolectric.buildActivity(ExploreActivity.class).get();
        signIn(host, "ana", "anapassword");

        Intent open = new Intent(context, ProfileActivity.class).putExtra("id", 2).putExtra("name", "ben");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView followers = profile.findViewById(ViewIds.followers_number);
        Button follow = profile.findViewById(ViewIds.edit_profile);
        waitFor(() -> "ben".equals(((TextView) profile.findViewById(ViewIds.username)).getText().toString()));
        assertEquals("0", followers.getText().toString());
        assertEquals(profile.getString(app.resources.StringResources.follow), follow.getText().toString());

        follow.performClick();
        waitFor(() -> "1".equals(followers.getText().toString()));
        assertEquals(profile.getString(app.resources.StringResources.unfollow), follow.getText().toString());
    }
}
