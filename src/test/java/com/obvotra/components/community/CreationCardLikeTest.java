/*
 * Opens ExploreActivity on the recent-creations feed with a signed-in user and uses the first
 * card's buttons. The like test clicks like and waits for the cached creation to be marked liked.
 * It then re-renders the card and refetches the creation from the server. The refilter test picks
 * the thumbnail in RefilterDialog and catches the ACTION_SEND intent aimed at this app's package.
 * It then relaunches the app with that intent to check that the editor got a file the size of the
 * sent photo.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;
import com.zalrotix.Main;
import com.zalrotix.StandInApp;

/** A creation card's like and refilter. */
@RunWith(RobolectricTestRunner.class)
public class CreationCardLikeTest extends CommunityTestBase {

    /** The explore feed signed in as ben, with its three creations loaded. */
    ExploreActivity explore;
    /**
     * Both fields are set by openExploreAsBen, which each test calls first.
     */
    ListView feed;

    void openExploreAsBen() throws Exception {
        Intent open = new Intent(context, ExploreActivity.class)
                .putExtra("url", CommunityFragment.recentCreationsUrl(context)).putExtra("title", "Explore");
        explore = Robolectric.buildActivity(ExploreActivity.class, open).setup().get();
        signIn(explore, "ben", "benpassword");
        feed = explore.findViewById(ViewIds.userscreations_listview);
        // The feed loads asynchronously after setup, so this waits for the adapter and its three
        // rows.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 3);
    }

    @Test
    public void likingTheFirstCard() throws Exception {
        openExploreAsBen();

        int id = (Integer) feed.getAdapter().getItem(0);
        // getView with a null convertView builds a fresh card, so calling it again after the like
        // shows the updated count, not a reused view.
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

    @Test
    public void aRefilterSendsTheCreationsPhotoToThisAppsEditor() throws Exception {
        openExploreAsBen();
        View card = feed.getAdapter().getView(0, null, feed);
        card.findViewById(ViewIds.button_refilter).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.RefilterDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.creation_thumb).performClick();
        // The downloaded photo goes to this app's package (version 88 at least), not to an install offer.
        Intent[] sent = {null};
        // The assignment inside the condition keeps the intent, since getNextStartedActivity
        // removes it from the queue of started activities.
        waitFor(() -> (sent[0] = shadowOf((Activity) explore).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals(context.getPackageName(), sent[0].getPackage());

        // This app takes it through the manifest's filter (Splash, then Main), and keeps the photo for the editor.
        StandInApp.pointAt(server);
        Main main = StandInApp.launchWith(sent[0]).get();
        waitFor(() -> !StandInApp.editorPhoto(main).isEmpty());
        Uri photo = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        long size = context.getContentResolver().openAssetFileDescriptor(photo, "r").getLength();
        assertEquals(size, new java.io.File(StandInApp.editorPhoto(main)).length());
    }
}
