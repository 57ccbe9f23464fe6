/*
 * Drives the older screens (the category grid of MainLazyMenu, the album photo picker
 * FbChoosePhoto and Favorites) under Robolectric and checks what each shows or passes on. Tests
 * that touch the network start a StandInServer on a free port and stop it in a finally block, so
 * the server is stopped even when an assertion fails. The photo tests pass a whole album as JSON
 * in the start intent, tap one cell through tapPhoto and decode the saved file. A width of 800
 * shows that the full "source" image of the tapped entry was saved.
 */
package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Test
    public void anOldCategoryGridListsTheStandInsEffectsWithThumbnails() throws Exception {
        // Port 0 lets the server take any free port; its address is read back through baseUrl() or
        // port().
        StandInServer server = StandInServer.start(0);
        try {
            // Its fixed hosts (content-server, cdn) reach the stand-in as the JVM's HTTP proxy.
            StandInApp.proxyThrough(server);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), MainLazyMenu.class)
                    .putExtra("chosenPhoto", "/sdcard/photo.jpg").putExtra("chosenCat", 1);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the grid can be laid out and measured while runUntil runs the looper.
            MainLazyMenu menu = Robolectric.buildActivity(MainLazyMenu.class, start).setup().get();
            // The wait passes only when the adapter holds 4 items, a first cell exists, that
            // cell's image holds a decoded bitmap, and the image is as tall as its cell is wide;
            // it polls for up to 15 s.
            GridView grid = menu.findViewById(R.id.gridview);
            // category 2 of the stand-in's data: 4 effects, shown with their (square) thumbnails
            assertTrue(StandInApp.runUntil(() -> grid.getCount() == 4 && grid.getChildCount() > 0
                    && ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
                    && grid.getChildAt(0).findViewById(R.id.image).getHeight() == grid.getChildAt(0).getWidth(), 15000));
        } finally {
            server.stop();
        }
    }

    /** Opens the album's photos, taps the one at position and returns the saved photo's path. */
    private static String tapPhoto(String album, int position) {
        // The album JSON travels as the text of the chosenAlbum extra itself.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FbChoosePhoto.class).putExtra("chosenAlbum", album);
        FbChoosePhoto photos = Robolectric.buildActivity(FbChoosePhoto.class, start).setup().get();
        GridView grid = photos.findViewById(R.id.gridview);
        // No row view is passed, and the position doubles as the item id; the saved path comes
        // back through the activity's result intent, read from its shadow.
        grid.performItemClick(null, position, position);
        return shadowOf(photos).getResultIntent().getStringExtra("chosenPhoto");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFacebookPhotoTapSavesThePhotoAndReturnsIt() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // Two entries, each with a thumbnail "picture" and a full-size "source"; tapping
            // position 1 picks the second entry, whose source is orig_p2.jpg.
            String album = "{\"data\":[{\"picture\":\"" + server.baseUrl() + "/cdn/p1.jpg\",\"source\":\"" + server.baseUrl()
                    + "/cdn/orig_p1.jpg\"},{\"picture\":\"" + server.baseUrl() + "/cdn/p2.jpg\",\"source\":\"" + server.baseUrl() + "/cdn/orig_p2.jpg\"}]}";
            String saved = tapPhoto(album, 1);
            assertTrue(saved.endsWith("/ZalroTix/imaget.jpg"));
            // Native graphics mode, set on this test, makes BitmapFactory decode the saved file's
            // actual pixels, so 800 is the width of the image that was written.
            assertEquals(800, BitmapFactory.decodeFile(saved).getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFacebookPhotoWithoutAThumbnailKeepsTheLaterPhotosInPlace() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // the first photo has no "picture"; the third row must still download the third photo (orig_: 800 wide)
            String album = "{\"data\":[{\"source\":\"" + server.baseUrl() + "/cdn/p1.jpg\"},{\"picture\":\"" + server.baseUrl()
                    + "/cdn/p2.jpg\",\"source\":\"" + server.baseUrl() + "/cdn/p2.jpg\"},{\"picture\":\"" + server.baseUrl()
                    + "/cdn/p3.jpg\",\"source\":\"" + server.baseUrl() + "/cdn/orig_p3.jpg\"}]}";
            // Only the third entry's source is an orig_ image, so a width of 800 proves that row 2
            // still maps to data entry 2 even though entry 0 has no thumbnail.
            String saved = tapPhoto(album, 2);
            assertEquals(800, BitmapFactory.decodeFile(saved).getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    public void oldFavoritesOpensTheEditor() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Favorites are stored as one comma-separated string of effect ids; commit() writes
        // synchronously, so the activity reads "12,34" when it starts.
        ctx.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().putString("favorites", "12,34").commit();
        Intent start = new Intent(ctx, Favorites.class).putExtra("chosenPhoto", "/sdcard/photo.jpg");
        Favorites favorites = Robolectric.buildActivity(Favorites.class, start).setup().get();

        GridView grid = favorites.findViewById(R.id.gridview);
        // Position 1 is the second favorite, so the editor is expected to get "34" and the photo
        // path unchanged.
        grid.performItemClick(null, 1, 1);

        Intent next = shadowOf(favorites).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("34", next.getStringExtra("chosenEffect"));
        assertEquals("/sdcard/photo.jpg", next.getStringExtra("chosenPhoto"));
    }
}
