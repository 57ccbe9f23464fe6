package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMimeTypeMap;

import app.dialog.CardDialog;
import app.dialog.RelatedDialog;
import app.effects.Favorites;
import app.model.BaseEffect;
import app.model.ZalroTixEffect;
import app.net.ServerSelector;
import app.util.AppUtils;

import app.resources.ViewIds;
import stubserver.StandInServer;

/** The effect grids reached from the drawer: pages follow while the end is on screen, the error view
 * and pull to refresh, search and its pages, the favourites menu (clear, backup, restore), and the
 * effect card (Use, Share to the chooser, favourite add/remove seen in the favourites list; related effects from the server
 * side by side; browse its category). */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    private static StandInServer server;
    private Main main;

    @Before
    public void launch() throws Exception {
        if (server == null) server = StandInServer.start(0);
        main = StandInApp.launchToHome(server);
        openDrawerEntry(-3);
        assertTrue(StandInApp.runUntil(() -> count() > 0, 15000));
    }

    @Test
    public void pagesFollowWhileTheGridEndIsOnScreen() throws Exception {
        // The stand-in serves the 23 free effects in pages of 12: page 2 follows page 1 unasked.
        assertTrue(StandInApp.runUntil(() -> count() == 23, 15000));
        StandInApp.runUntil(() -> false, 500);
        assertEquals(23, count());
    }

    @Test
    public void pullToRefreshReloadsTheGridAndItsErrorViewRetriesWhenTheServerFails() throws Exception {
        View errorView = main.currentFragment.getView().findViewById(ViewIds.refresh_layout);
        // The debug server picker's call points the API at a closed port: the pull reloads from
        // there, and the error view replaces the 23 effects until a tap on it retries.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ServerSelector.setServer("http://127.0.0.1:" + closed.getLocalPort(), "API", true);
        pullToRefresh();
        assertTrue(StandInApp.runUntil(() -> errorView.getVisibility() == View.VISIBLE, 15000));
        assertEquals(0, count());

        ServerSelector.setServer(server.baseUrl(), "API", true);
        errorView.performClick();
        assertTrue(StandInApp.runUntil(() -> count() == 23, 15000));
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void searchPagesTheMatchesOrShowsTheEmptyView() throws Exception {
        SearchView search = searchView();
        // The stand-in matches words inside words: "in" is in 20 effects, two pages of 12.
        search.setQuery("in", true);
        assertTrue(StandInApp.runUntil(() -> count() == 20, 15000));
        search.setQuery("nosuchthing", true);
        assertTrue(StandInApp.runUntil(() -> emptyViewShown(), 15000));
    }

    @Test
    public void aTapOnAnEffectOrTheCardsUseOpensTheEditorAndItsShareTheChooser() throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) { }
        grid().performItemClick(null, 0, 0);
        assertEquals(PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BaseEffect effect = (BaseEffect) grid().getAdapter().getItem(1);
        tapCardRow(effect, 0);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), editor.getComponent().getClassName());
        // Share: the chooser with the effect's short link, made by the Dynamic Links stand-in.
        tapCardRow(effect, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("(?s).*: " + Pattern.quote(effect.name) + "\nhttps://invite\\.example/invite/[0-9a-f]+"));
    }

    @Test
    public void theCardAddsAndRemovesAFavouriteAndShowsRelatedEffects() throws Exception {
        BaseEffect effect = (BaseEffect) grid().getAdapter().getItem(0);
        String id = Integer.toString(effect.effid);
        tapCardRow(effect, 3);
        assertTrue(StandInApp.runUntil(() -> Favorites.isFavorite(id, main), 15000));
        openDrawerEntry(-1);
        assertTrue(StandInApp.runUntil(() -> count() == 1, 15000));

        tapCardRow(effect, 3);
        assertFalse(Favorites.isFavorite(id, main));
        assertTrue(StandInApp.runUntil(() -> emptyViewShown(), 15000));

        openDrawerEntry(-3);
        assertTrue(StandInApp.runUntil(() -> count() > 0, 15000));
        tapCardRow((BaseEffect) grid().getAdapter().getItem(0), 2);
        Dialog related = ShadowDialog.getLatestDialog();
        assertTrue(related instanceof RelatedDialog);
        GridView relatedGrid = related.findViewById(ViewIds.related_gridview);
        assertTrue(StandInApp.runUntil(() -> relatedGrid.getAdapter() != null && relatedGrid.getAdapter().getCount() > 1, 15000));
        assertTrue(relatedGrid.getNumColumns() > 1); // side by side
        related.dismiss();

        ZalroTixEffect effect2 = (ZalroTixEffect) grid().getAdapter().getItem(0);
        tapCardRow(effect2, 4);
        assertEquals(effect2.category, main.currentFragment.getArguments().getInt("chosenCat"));
    }

    @Test
    public void favouritesMenuClearsAfterItsConfirmationAndRestoresTheSavedBackup() throws Exception {
        for (int i = 0; i < 2; i++) {
            String id = Integer.toString(((BaseEffect) grid().getAdapter().getItem(i)).effid);
            tapCardRow((BaseEffect) grid().getAdapter().getItem(i), 3);
            assertTrue(StandInApp.runUntil(() -> Favorites.isFavorite(id, main), 15000));
        }
        openDrawerEntry(-1);
        assertTrue(StandInApp.runUntil(() -> count() == 2, 15000));

        // On API 29+ the backup is a new file in Downloads, written through MediaStore, which takes
        // an unknown extension such as .data as a binary download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMimeTypeMap types = shadowOf(MimeTypeMap.getSingleton());
        types.clearMappings();
        types.addExtensionMimeTypeMapping("data", "application/octet-stream");
        shadowOf(main).clickMenuItem(R.id.save_favs);
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        Uri[] backup = new Uri[1];
        assertTrue(StandInApp.runUntil(() -> {
            try (Cursor c = main.getContentResolver().query(downloads, new String[]{MediaStore.Downloads._ID}, null, null, null)) {
                if (c != null && c.moveToFirst()) backup[0] = ContentUris.withAppendedId(downloads, c.getLong(0));
            }
            return backup[0] != null;
        }, 15000));
        // Save also re-downloads the favourites' data behind a progress dialog; it ends first.
        Dialog refresh = ShadowDialog.getLatestDialog();
        assertTrue(StandInApp.runUntil(() -> !refresh.isShowing(), 15000));

        shadowOf(main).clickMenuItem(R.id.clear_favs);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInApp.runUntil(() -> emptyViewShown(), 15000));
        assertEquals(0, Favorites.countFavs(main));

        // Restore opens the document picker; the user picks the saved backup.
        shadowOf(main).clickMenuItem(R.id.restore_favs);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(backup[0]));
        assertTrue(StandInApp.runUntil(() -> Favorites.countFavs(main) == 2 && !emptyViewShown() && count() == 2, 15000));
    }

    @Test
    public void theThumbSizeChosenInSettingsSizesTheGridColumns() throws Exception {
        openDrawerEntry(-1006);
        Spinner thumbSize = main.currentFragment.getView().findViewById(ViewIds.spinner_thumbSize);
        thumbSize.setSelection(3);
        openDrawerEntry(-3);
        assertTrue(StandInApp.runUntil(() -> count() > 0, 15000));
        assertEquals(AppUtils.dpToPx(main, 160), grid().getColumnWidth());
    }

    @Test
    public void theFirstStartsCountsShowBesideTheListsAndThePremiumGridFills() throws Exception {
        // The count task asks AppConfig.COUNT_URL's fixed host before server discovery: the
        // stand-in answers it as proxy, with the new effects of each list.
        assertTrue(StandInApp.runUntil(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(main).getInt("nonfree_count", 0) > 0, 15000));
        assertEquals("3", drawerCount(-3));
        assertEquals("1", drawerCount(-4));
        assertEquals("3", drawerCount(-2));
        // All 17 premium effects (page 1 marks as many new as the premium count: 3 of its 12).
        openDrawerEntry(-2);
        assertTrue(StandInApp.runUntil(() -> count() == 17, 15000));
    }

    /** The count that the drawer's row of entry id shows (its own binding of the row). */
    private String drawerCount(int id) {
        ExpandableListView drawer = main.findViewById(ViewIds.left_drawer);
        View row = drawer.getExpandableListAdapter().getGroupView(main.convertIdToPos(id), false, null, drawer);
        android.widget.TextView count = row.findViewById(ViewIds.drawer_icon_news);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Opens the effect's card as its card button does and taps the row. */
    private void tapCardRow(BaseEffect effect, int row) throws Exception {
        CardDialog card = (CardDialog) main.createDialog(effect, Favorites.isFavorite(Integer.toString(effect.effid), main));
        card.onClick(grid());
        ListView rows = card.findViewById(ViewIds.card_list);
        rows.performItemClick(null, row, row);
        StandInApp.runUntil(() -> false, 200);
    }

    /** A pull's end: the swipe layout calls its refresh listener (its animation does not run here). */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = main.currentFragment.getView().findViewById(ViewIds.swipe_container);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandInApp.runUntil(() -> false, 2500);
    }

    private void openDrawerEntry(int id) throws Exception {
        ExpandableListView drawer = main.findViewById(ViewIds.left_drawer);
        int group = main.convertIdToPos(id);
        drawer.performItemClick(null, group + drawer.getHeaderViewsCount(), group);
        StandInApp.runUntil(() -> false, 300);
    }

    private GridView grid() {
        return main.currentFragment.getView().findViewById(ViewIds.gridview_fml);
    }

    private boolean emptyViewShown() {
        return main.currentFragment.getView().findViewById(ViewIds.favorites_empty).getVisibility() == View.VISIBLE;
    }

    private int count() {
        ListAdapter a = grid() == null ? null : grid().getAdapter();
        return a == null ? 0 : a.getCount();
    }

    private SearchView searchView() throws Exception {
        java.lang.reflect.Field f = MainGridFragment.class.getDeclaredField("searchView");
        f.setAccessible(true);
        return (SearchView) f.get(main.currentFragment);
    }
}
