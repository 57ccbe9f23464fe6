package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Job 30: a cropped photo from the community's upload dialog is published as a new creation. */
@RunWith(RobolectricTestRunner.class)
public class NewCreationTest extends CommunityTestBase {

    @Test
    public void aCroppedPhotoIsPublished() throws Exception {
        Intent open = new Intent(context, ExploreActivity.class)
                .putExtra("url", CommunityFragment.creationsBaseUrl(server.baseUrl())).putExtra("title", "Explore");
        ExploreActivity host = Robolectric.buildActivity(ExploreActivity.class, open).setup().get();
        signIn(host, "ben", "benpassword");
        File photo = new File(context.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        new UploadResultHandler(new CommunityFragment(), host, 0).handleActivityResult(4, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), next.getStringExtra("image"));
        NewCreationActivity publish = Robolectric.buildActivity(NewCreationActivity.class, next).setup().get();
        publish.titleEdit.setText("Grey square");
        publish.publishButton.performClick();
        waitFor(publish::isFinishing);

        ApiCreationClasses.CreationsJSONRequest feed = CommunityFragment.parseJson(ApiCreationClasses.CreationsJSONRequest.class,
                CommunityFragment.fetchXmlWithFlag(host, null, CommunityFragment.creationsBaseUrl(server.baseUrl()), 0L, true));
        assertEquals(4, feed.creations.size());
        assertEquals("Grey square", feed.creations.get(0).title);
        assertEquals(2, feed.creations.get(0).userId);
    }
}
