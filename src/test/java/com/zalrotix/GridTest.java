package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CardDialog;
import app.dialog.RelatedDialog;
import app.effects.Favorites;
import app.model.BaseEffect;
import app.util.AppUtils;

import app.resources.ViewIds;
import stubserver.StandInServer;

/** The effect grids reached from the drawer: pages follow while the end is on screen, search, and
 * the effect card (favourite add/remove seen in the favourites list; related effects from the server). */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    private static StandInServer server;
    private Main main;

    @Before
    public void launch() throws Exception {
        if (server == null) server = StandInServer.start(0);
        StandInApp.pointAt(server);
        main = StandInApp.launch(null).get();
        StandInApp.runUntil(() -> AppLauncher.homeRows(main) > 1, 15000);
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
    public void searchShowsTheMatchesOrTheEmptyView() throws Exception {
        SearchView search = searchView();
        search.setQuery("wooden", true);
        assertTrue(StandInApp.runUntil(() -> count() == 1, 15000));
        search.setQuery("nosuchthing", true);
        assertTrue(StandInApp.runUntil(() -> emptyViewShown(), 15000));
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
        assertTrue(StandInApp.runUntil(() -> relatedGrid.getAdapter() != null && relatedGrid.getAdapter().getCount() > 0, 15000));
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

    /** Opens the effect's card as its card button does and taps the row. */
    private void tapCardRow(BaseEffect effect, int row) throws Exception {
        CardDialog card = (CardDialog) main.createDialog(effect, Favorites.isFavorite(Integer.toString(effect.effid), main));
        card.onClick(grid());
        ListView rows = card.findViewById(ViewIds.card_list);
        rows.performItemClick(null, row, row);
        StandInApp.runUntil(() -> false, 200);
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
