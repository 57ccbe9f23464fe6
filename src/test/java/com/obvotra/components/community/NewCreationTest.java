/*
 * Covers two flows through Main's community screen. In the first, a signed-in user opens the
 * new-creation tab, and a 64x64 JPEG is passed to Main as the result of request 4. Main starts
 * NewCreationActivity, whose publish result is handed back until the feed grows from three to four
 * rows with the new title first. In the second, SearchCommunity receives a result carrying tab 4
 * and finishes. Main, given that result, must select the profile tab.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.zalrotix.Main;
import com.zalrotix.SearchCommunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.resources.ViewIds;

/**
 * The community's new-creation tab takes a cropped photo to NewCreationActivity, which publishes it.
 * Also Main's community search (request 116), whose go_profile result opens the profile tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCreationTest extends CommunityTestBase {

    @Test
    public void aCroppedPhotoIsPublishedAndShowsInTheFeedAtOnce() throws Exception {
        // Signed in first, so the feed the community opens on is the signed-in one, in the response cache.
        signIn(Robolectric.buildActivity(ExploreActivity.class).get(), "ben", "benpassword");
        Main main = openCommunityFromSplash();
        CommunityFragment community = (CommunityFragment) main.currentFragment;
        waitFor(() -> feed(community) != null && feed(community).getCount() == 3);

        community.showTab(CommunityFragment.TAB_NEW);
        // TAB_NEW brings up an UploadResultHandler dialog; the test skips picking and cropping and
        // hands Main a finished file directly.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UploadResultHandler);
        File photo = new File(context.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Any valid JPEG will do; its pixels are never checked.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 4 is the one Main answers by starting NewCreationActivity, as the next
        // lines confirm.
        main.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewCreationActivity.class.getName(), next.intent.getComponent().getClassName());

        NewCreationActivity publish = Robolectric.buildActivity(NewCreationActivity.class, next.intent).setup().get();
        publish.titleEdit.setText("Grey square");
        publish.publishButton.performClick();
        waitFor(publish::isFinishing);
        // Returns NewCreationActivity's result to Main under the intent Main started it with,
        // after which the feed must show the new creation.
        shadowOf(main).receiveResult(next.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        waitFor(() -> feed(community) != null && feed(community).getCount() == 4);
        // The published creation is expected at position 0, ahead of the three already loaded.
        assertEquals("Grey square", CommunityFragment.creationCache.get((Integer) feed(community).getItemAtPosition(0)).title);
    }

    @Test
    public void theSearchsGoProfileOpensTheProfileTab() throws Exception {
        Main main = openCommunityFromSplash();
        signIn(main, "ben", "benpassword");
        main.startSearchCommunity();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchCommunity search = Robolectric.buildActivity(SearchCommunity.class, open).setup().get();
        // Calls SearchCommunity's result handler directly with request 115 and tab 4; it must
        // finish at once with a result for Main.
        search.activityResult(115, Activity.RESULT_OK, new Intent().putExtra("tab", 4));
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        CommunityFragment community = (CommunityFragment) main.currentFragment;
        TabLayout tabs = community.getView().findViewById(ViewIds.tabs);
        // idleFor moves the main looper's clock forward 300 ms, running delayed posts that the
        // plain idle() in waitFor would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> tabs.getSelectedTabPosition() == CommunityFragment.TAB_PROFILE);
    }

    private static ListView feed(CommunityFragment community) {
        return community.getView() == null ? null : community.getView().findViewById(ViewIds.userscreations_listview);
    }
}
