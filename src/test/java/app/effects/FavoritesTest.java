package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

/** Favourites: added with the effect's data from the API, removed, backed up and restored. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private StandInServer server;
    private Activity activity;
    private String effectUrl;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        effectUrl = server.baseUrl() + "/json/get_effect/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addKeepsTheEffectsDataAndRemoveDropsIt() throws Exception {
        add("101");
        add("102");
        assertEquals(2, Favorites.getFavsCount(activity));
        assertEquals("101", Favorites.getFavsArray(activity).getJSONObject(0).getString("effid"));
        Favorites.removeFavorite("101", activity);
        assertFalse(Favorites.isFavorite("101", activity));
        assertTrue(Favorites.isFavorite("102", activity));
    }

    @Test
    public void aBackupRestoresTheFavouritesAfterTheyWereCleared() throws Exception {
        add("103");
        add("104");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Downloads downloads = Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        await(done -> Favorites.confirmSaveFavorites(activity, effectUrl, done, new SwipeRefreshLayout(activity)));
        String backup = new String(java.nio.file.Files.readAllBytes(downloads.file.toPath()));
        assertTrue(downloads.name.startsWith("favs_ZalroTix"));
        assertEquals("103,104", backup);

        Favorites.clearFavorites(activity, effectUrl, () -> { });
        assertFalse(Favorites.isFavorite("103", activity));
        Favorites.restoreFromPickedBackup(activity, pick(backup), () -> { });
        await(done -> Favorites.refreshFavorites(activity, effectUrl, done));
        assertTrue(Favorites.isFavorite("103", activity));
        assertTrue(Favorites.isFavorite("104", activity));
    }

    private void add(String effid) throws InterruptedException {
        await(done -> Favorites.addFavorite(effid, activity, effectUrl, done));
    }

    private static void await(java.util.function.Consumer<Runnable> work) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        work.accept(latch::countDown);
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /** The media store's Downloads table, as far as a backup uses it: one file per insert. */
    public static class Downloads extends ContentProvider {
        File file;
        String name;

        @Override public Uri insert(Uri uri, ContentValues values) {
            name = values.getAsString(MediaStore.Downloads.DISPLAY_NAME);
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                file = File.createTempFile("download", ".data");
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    private static Intent pick(String content) throws Exception {
        File file = File.createTempFile("favs_ZalroTix", ".data");
        try (FileWriter w = new FileWriter(file)) {
            w.write(content);
        }
        return new Intent().setData(Uri.fromFile(file));
    }
}
