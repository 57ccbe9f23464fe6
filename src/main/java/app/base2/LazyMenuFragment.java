/*
 * Shows a paged grid of effects whose thumbnail size the user can change, leaving to subclasses
 * the mode checks, the search URL parts, the cache lifetime and the view for each way of starting.
 * Loading runs through updateScreen, which builds a pendingAdapter with createAdapter and passes
 * it to bringMore. The adapter then calls gotXmlRunnable or noXmlRunnable, which make it the shown
 * adapter, install it on the grid, and either ask for another page or stop the swipe spinner.
 * Thumbnail size is kept both in shared preferences and in thumbSize; pinches, rotation and forced
 * resets all change it through changeThumbSize and setThumbSize, which also recompute column width
 * and padding after the next layout. In user style mode a handler reloads a separate adapter every
 * minute and copies share progress into the shown items until all of them are done.
 */
package app.base2;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdView;

import app.adapter.LazyGridAdapter;
import app.R;
import app.base.DrawerActivity;
import app.base.Stats;
import app.effects.AdManager;
import app.effects.Favorites;
import app.effects.Analytics;
import app.effects.VoidCallback;
import app.dialog.CustomDialog;
import app.model.BaseEffect;
import app.model.MontagerEffect;
import app.model.PaintingEffect;
import model.PixAnimatorEffect;
import app.model.SharedStyleEffect;
import app.model.SliderLoopEffect;
import app.model.SuperBannerEffect;
import app.model.ZalroTixEffect;
import app.net.InternetUtils;
import app.net.ServerSelector;
import app.util.AppConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the abstract mode checks, URL parts, views and lifecycle hooks, and the host
 * activity must implement VoidCallback, which onAttach enforces by throwing a ClassCastException
 * otherwise.
 */
public abstract class LazyMenuFragment extends BaseMenuFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Preference key for the thumbnail width in dp: changeThumbSize reads it with a default of
     * 100, and setThumbSize writes it.
     */
    private static final String PREF_THUMB_SIZE = "thumbSize";
    /**
     * Preference key read into thumbImage in onCreate, with 0 when it is absent.
     */
    private static final String PREF_THUMB_IMAGE = "thumbImage";
    private static final String LAZY_MENU_FRAGMENT = "LazyMenuAbs";

    protected ImageView cancelVideoStatus;

    /**
     * Current category id; onSearchSubmit swaps in the search category and saves the old one in
     * previousChosenCat, so that collapsing or clearing the search can restore it.
     */
    protected int chosenCat = 0;

    /**
     * Search text as the user typed it; chosenSubcatQuery holds the URL-encoded form. Both become
     * empty when the arguments lack them.
     */
    protected String chosenSubcatName = "";

    protected String chosenSubcatQuery = "";

    protected int chosenSubcatPosition = 0;

    /**
     * Taken from the arguments; when true, onCreateView picks the first view from the activity's
     * intent, and animationRunnable tells its adapter to load images.
     */
    protected boolean started;

    /**
     * Set while a user-requested reload runs and cleared each time the swipe spinner is stopped;
     * it also feeds the load-images flag of the auto-refresh adapter.
     */
    protected Boolean refreshing = false;

    /**
     * Saved scroll positions, so that a resize, a rotation or a pause can return the grid to the
     * same item.
     */
    protected int firstVisiblePos;
    protected int lastVisiblePos;

    /**
     * Taken from the cat_type argument, or -30 when that is absent; it is only compared in
     * isCatTen and isCatTwenty.
     */
    protected int catType;

    /**
     * adapter is the one the grid shows; pendingAdapter is the one updateScreen is loading, which
     * the load callbacks promote to adapter and applyAdapter then clears.
     */
    protected LazyGridAdapter adapter, pendingAdapter;

    /**
     * Pinch state: scaleFactor is the product of the detector factors since the last ACTION_DOWN,
     * and scaleHandled allows at most one size step per gesture.
     */
    private ScaleGestureDetector scaleDetector;
    private float scaleFactor = 1.f;
    private boolean scaleHandled = false;

    protected View rootView;
    protected VoidCallback favoritesListener;
    protected GridView gridView;
    protected View refreshLayout;
    protected RelativeLayout emptyFavoritesLayout;

    protected SwipeRefreshLayout swipeContainer;
    protected CoordinatorLayout coordinator;
    /**
     * Not assigned in this class; showAdsSecondStage checks them and logs an error instead of
     * creating a banner when they are missing or empty.
     */
    protected String adIdGoogle;
    protected String adIdAmazon;
    protected String amazonKey;
    protected RelativeLayout videoStatusLayout;
    protected LinearLayout adContainer;
    protected AdView adView;
    protected CustomDialog progressDialog;
    /**
     * Display width in px, read on creation and on each configuration change; the column width is
     * capped to it, so a large thumbnail never gets wider than the screen.
     */
    protected int screenWidth;

    protected MenuItem searchMenuItem;

    protected FloatingActionsMenu fabPlusFavorite;
    protected FloatingActionButton fabStar;
    protected FloatingActionButton fabUserStyle;
    protected int thumbSize, thumbImage;

    /**
     * Static, so every instance shares them: the category and query in force before a search
     * began, restored when the search closes or its text is cleared.
     */
    protected static String previousSubcatQuery;
    protected static int previousChosenCat;

    /**
     * Static too: each new SearchQueryListener overwrites it, so every listener submits to the
     * category of the one built last.
     */
    private static int searchCatId;
    /**
     * Taken from the search_mode argument; onCreateView then shows results for searchQuery, and
     * MenuActionCallback clears the flag when the search collapses.
     */
    protected boolean searchMode;
    private String searchQuery;

    public LazyMenuFragment() {
    }

    /**
     * Returns the search URL in two parts. urls[0] ends in "?page=" so the caller can append a
     * page number, and urls[1] holds the parameters that follow it. For query "cats" in category
     * "x" with language "en", the parts are the server plus "/json/search/x/cats?page=" and
     * "&lang=en&platform=android&offline=true". The query is appended exactly as given, so any
     * encoding must happen before the call.
     */
    public static String[] buildSearchUrls(final Context context, final String query, final String category) {
        final String[] urls = new String[2];
        final String lang = AppUtils.getLanguageCode(context);
        urls[0] = ServerSelector.getSearchServer(context) + "/json/search/" + category + "/";
        // The supervideo category is the only one that leaves out offline=true.
        if (category.equals("supervideo"))
            urls[1] = "&lang=" + lang + "&platform=android";
        else
            urls[1] = "&lang=" + lang + "&platform=android&offline=true";

        // The debug form of the URL targets port 4004 on the same search host and adds debug=true
        // to the parameters.
        if (AppConfig.useDebugServer) {
            urls[0] = ServerSelector.getSearchServer(context) + ":4004/json/search/" + category + "/";
            urls[1] += "&debug=true";
        }
        urls[0] += query + "?page=";
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "search_url: " + urls[0] + urls[1]);
        return urls;
    }

    /**
     * Builds the effect matching the running app from its JSON description.
     */
    public static BaseEffect createEffectFromJson(Activity activity, JSONObject jso, boolean showLabel) {
        if (activity != null) {
            // Picks the effect class from the prefix of the lowercased app name taken from the
            // package name; the prefixes are tested in order and the first match wins. A null
            // activity, or an app that matches none of them, gives null.
            final String appName = app.effects.AppUtils.getAppNameLower(activity.getPackageName());
            if (appName.startsWith("zalrotix")) {
                return ZalroTixEffect.fromJson(activity, jso, showLabel);
            }
            if (appName.startsWith("superbanner")) {
                return SuperBannerEffect.fromJson(activity, jso, showLabel, 100);
            }
            if (appName.startsWith("pixslider")) {
                return SliderLoopEffect.fromJson(activity, jso);
            }
            if (appName.startsWith("pixanimator")) {
                return PixAnimatorEffect.fromJson(activity, jso, showLabel, true);
            }
            if (appName.startsWith("photomontager")) {
                return MontagerEffect.fromJson(activity, jso, true, showLabel, 100);
            }
            if (appName.startsWith("painnt")) {
                // A user-shared style becomes a SharedStyleEffect: a canceled one returns null,
                // and under a DrawerActivity its lowercase category name is turned into a numeric
                // id. Any other JSON for this app becomes a PaintingEffect.
                if (jso.optString("category").equals("user_painnt")) {
                    final SharedStyleEffect effect = SharedStyleEffect.fromSharedStyleJson(activity, jso, showLabel);
                    AppUtils.logDebug(LAZY_MENU_FRAGMENT, "id: " + effect.effid + "canceled: " + effect.canceled);
                    if (effect.canceled) {
                        return null;
                    }
                    if (activity instanceof DrawerActivity) {
                        effect.category = ((DrawerActivity) activity).convertNameToId(effect.lowerCategory);
                    }
                    return effect;
                }
                return PaintingEffect.fromJson(activity, jso, showLabel);
            }
        }
        return null;
    }

    /**
     * Starts the activity with a shared element transition on the item's image, if there is one.
     */
    public static void startActivityWithTransition(Activity activity, Intent intent, int code, View view) {
        if (activity != null) {
            // The shared element is the item's R.id.image or, failing that, its pager image, under
            // the transition name in R.string.thumbnails. Without either view the activity starts
            // with no animation, and a null activity starts nothing.
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.image);
                if (iv == null) {
                    iv = (ImageView) view.findViewById(R.id.viewpager_image_imageview);
                }
                if (iv != null) {
                    activity.startActivityForResult(intent, code,
                            ActivityOptionsCompat.makeSceneTransitionAnimation(activity, iv,
                                    activity.getString(R.string.thumbnails)).toBundle());
                    return;
                }
            }
            activity.startActivityForResult(intent, code);
        }
    }

    /**
     * Reloads the grid after a short delay, refreshing the favorites in favorites mode.
     */
    @Override
    public void onRefresh() {
        // The grid reloads 2 s after the pull; new Handler() binds to the calling thread's looper,
        // which for this listener is the UI thread.
        new Handler().postDelayed(this::showFavoritesGrid, 2000L);
    }

    public abstract boolean isFavoritesEmpty();

    protected abstract boolean isFavoritesMode();

    protected abstract boolean isFavoriteSupported();

    public abstract boolean isUserStyleMode();

    public abstract boolean isSearchMode();

    public abstract boolean isAdFree();

    protected abstract void showUserStyleView();

    protected abstract void showDefaultView();

    protected abstract void showSearchResults(String query);

    protected abstract void showWebStart();

    protected abstract void loadAdsFirst();

    private void showFavoritesGrid() {
        // In favorites mode, Favorites.refreshFavorites runs refreshScreenRunnable when it is
        // done; any other mode shows the grid again, marks a user refresh and reloads at once.
        if (getActivity() != null) {
            if (isFavoritesMode()) {
                Favorites.refreshFavorites(getActivity(), getFavoritesTitle(), refreshScreenRunnable);
            } else {
                gridView.setVisibility(View.VISIBLE);
                emptyFavoritesLayout.setVisibility(View.GONE);
                refreshing = true;
                updateScreen();
            }
        }
    }

    protected abstract String getFavoritesTitle();

    public abstract BaseEffect createEffect(JSONObject jso, boolean showLabel);

    protected abstract Long getCacheTtl();

    protected abstract String getSearchUrlBase();

    protected abstract String getSearchUrlSuffix();

    public boolean isCatTen() {
        return catType == -10;
    }

    public boolean isCatTwenty() {
        return catType == -20;
    }

    public abstract void refreshAdapterViews();

    public void refreshFavorites() {
        // Runs favoritesRefreshRunnable, which updates the empty-favorites screen, notifies the
        // grid and tells favoritesListener.
        if (favoritesRefreshRunnable != null) {
            favoritesRefreshRunnable.run();
        }

    }

    /**
     * Main reload path: refresh the item views, force size 100 where required, then build a new
     * pendingAdapter and load its first page with the spinner showing. The current adapter stays
     * on screen until gotXmlRunnable or noXmlRunnable promotes the new one.
     */
    protected void updateScreen() {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "updateScreen");
        refreshAdapterViews();
        // Must run before createAdapter, so the new adapter is built with any forced size.
        resetThumbSizeIfNeeded();
        pendingAdapter = createAdapter(thumbSize, false, noXmlRunnable, gotXmlRunnable);

        bringMore(pendingAdapter, true, true, true);
    }

    /**
     * Synchronized because the touch listener, the load callbacks and the auto-refresh timer all
     * call it. A null adapter, which comes from a failed createAdapter, only stops the spinner.
     * When isLoading() returns true the spinner stops and the adapter is installed, or just
     * notified when both flags are false; otherwise loadNextPage() requests another page, and a
     * false result stops the spinner.
     */
    protected synchronized void bringMore(LazyGridAdapter a, boolean applyAdapter, boolean newAdapter, boolean spinner) {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "bringMore");
        if (getActivity() != null && spinner) {
            // The spinner start is posted with runOnUiThread, so it works from any caller's
            // thread.
            getActivity().runOnUiThread(showProgressRunnable);
        }
        if (a == null) {

            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "bringMore swype_refresh_false");
            swipeContainer.setRefreshing(false);
            refreshing = false;

        } else {
            if (a.isLoading()) {
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "bringMore swype_refresh_false");
                swipeContainer.setRefreshing(false);
                refreshing = false;
                if (newAdapter) {
                    setAdapterIfNew(a);
                }
                // With newAdapter alone, the field is replaced but the grid is only notified;
                // setAdapter on the grid happens only when applyAdapter is true.
                if (newAdapter || applyAdapter) {
                    applyAdapter(applyAdapter);
                } else {
                    a.notifyDataSetChanged();
                }
            } else if (a.loadNextPage() == false) {
                swipeContainer.setRefreshing(false);
                refreshing = false;
            }
        }
    }

    /**
     * Shows the refresh screen view only if the adapter is empty
     */
    protected void showRefreshView() {
        if (rootView != null) {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "showRefresh");
            // The refresh screen stays hidden when the adapter has items, in favorites mode or in
            // search mode; an empty search reuses the empty-favorites layout with the search
            // texts.
            if (adapter != null && !adapter.isEmpty() || isFavoritesMode() || isSearchMode()) {
                refreshLayout.setVisibility(View.GONE);
                if (isSearchMode()) {
                    rootView.findViewById(R.id.favorites_empty).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.favorites_empty_title)).setText(R.string.search_empty_title);
                    ((TextView) rootView.findViewById(R.id.favorites_empty_description)).setText(R.string.search_empty_description);
                }
            } else {
                AppUtils.logDebug("showRefresh", "fragment");
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the refresh screen view
     */
    protected void hideRefreshView() {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "hideRefresh");
        refreshLayout.setVisibility(View.GONE);
        // Restores the favorites texts on that shared layout, so a later empty-favorites screen
        // does not show the search wording.
        if (isSearchMode()) {
            rootView.findViewById(R.id.favorites_empty).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.favorites_empty_title)).setText(R.string.no_fav1);
            ((TextView) rootView.findViewById(R.id.favorites_empty_description)).setText(R.string.empty_favs);
        }
    }

    /**
     * Changes the thumb size in the provided direction: 0 cycles through the sizes, 1 shrinks, 2 grows.
     * Refreshes the list then with the new size.
     */
    protected void changeThumbSize(int direction) {
        boolean nop = false;
        // Sizes step through 60, 80, 100, 160, 280 and 360 dp, starting from the stored value and
        // not the field.
        thumbSize = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(PREF_THUMB_SIZE, 100);
        // Values under 60 become -1 so that they fall to the fallback branches, which give 60 in
        // every direction; an unlisted value such as 120 also becomes 60 whether growing or
        // shrinking.
        if (thumbSize < 60) thumbSize = -1;
        switch (direction) {
            case 2:
                if (thumbSize == 60) {
                    thumbSize = 80;
                } else if (thumbSize == 80) {
                    thumbSize = 100;
                } else if (thumbSize == 100) {
                    thumbSize = 160;
                } else if (thumbSize == 160) {
                    thumbSize = 280;
                } else if (thumbSize == 280) {
                    thumbSize = 360;
                } else if (thumbSize == 360) {
                    // Growing at the largest size changes nothing and skips setThumbSize.
                    nop = true;
                } else {
                    thumbSize = 60;
                }
                break;
            case 1:
                if (thumbSize == 360) {
                    thumbSize = 280;
                } else if (thumbSize == 280) {
                    thumbSize = 160;
                } else if (thumbSize == 160) {
                    thumbSize = 100;
                } else if (thumbSize == 100) {
                    thumbSize = 80;
                } else if (thumbSize == 80) {
                    thumbSize = 60;
                } else if (thumbSize == 60) {
                    // Shrinking at the smallest size likewise changes nothing.
                    nop = true;
                } else {
                    thumbSize = 60;
                }
                break;
            case 0:
                if (thumbSize == 60) {
                    thumbSize = 80;
                } else if (thumbSize == 80) {
                    thumbSize = 100;
                } else if (thumbSize == 100) {
                    thumbSize = 160;
                } else if (thumbSize == 160) {
                    thumbSize = 280;
                } else if (thumbSize == 280) {
                    thumbSize = 360;
                } else if (thumbSize == 360) {
                    // Cycling wraps from 360 back to 60.
                    thumbSize = 60;
                } else {
                    thumbSize = 60;
                }
                break;
            default:
                // Any other direction returns without saving or reloading, although thumbSize has
                // already been set to the stored value.
                return;
        }
        if (!nop) {
            // The direction is passed on, so each real size change saves the size and reloads the
            // grid.
            setThumbSize(thumbSize, direction);
        }
    }

    /**
     * Creates a new adapter, or returns null when it cannot be created.
     */
    protected LazyGridAdapter createAdapter(int size, boolean loadImages, Runnable noXml, Runnable gotXml) {
        // Any missing callback or URL part gives null, which bringMore treats as a finished load.
        // The adapter gets the subclass's URL parts and cache lifetime, the favorites-support flag
        // and, as its last flag, whether user style mode is on or favorites are empty.
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "clearAdapter");
        final String urlBase = getSearchUrlBase();
        final String urlSuffix = getSearchUrlSuffix();
        final Long ttl = getCacheTtl();
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "ttl: " + ttl);

        if (gotXml == null || noXml == null || null == urlBase || urlSuffix == null) {
            AppUtils.logError(LAZY_MENU_FRAGMENT, "Adapter has not been created");
            return null;
        }
        final LazyGridAdapter adapter = new LazyGridAdapter(getActivity(), this, size, ttl, urlBase, urlSuffix, gotXml, noXml, loadImages, true, isFavoriteSupported(), isUserStyleMode() || isFavoritesEmpty());
        return adapter;
    }

    protected int computeColumnPadding(int id_layout) {
        // Uses the container's measured width, so its values are only meaningful after layout.
        // AppUtils.computeThumbPadding returns the left padding at index 0, which is returned, and
        // the spacing at index 1, used horizontally and halved vertically; the grid then scrolls
        // back to firstVisiblePos.
        int dw = rootView.findViewById(id_layout).getWidth();
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "dw: " + dw);
        final int[] dp1 = AppUtils.computeThumbPadding(dw, AppUtils.dpToPx(getActivity(), thumbSize));

        gridView.setHorizontalSpacing(dp1[1]);
        gridView.setVerticalSpacing(dp1[1]/2);
        gridView.setSelection(firstVisiblePos);
        gridView.invalidate();

        return dp1[0];
    }

    public void applyAdapter(boolean applyAdapter) {
        // Sets adapter on the grid only when asked but always notifies it, then clears
        // pendingAdapter, so setAdapterIfNew(pendingAdapter) returns false until the next
        // updateScreen.
        if (adapter != null) {
            if (applyAdapter) {
                gridView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
        pendingAdapter = null;
    }

    /**
     * Stores the thumbnail size and updates the grid to match it.
     */
    protected void setThumbSize(int size, int direction) {
        // Saves the size, keeps the scroll position, sets the column width to the size in px
        // capped at screenWidth, and pads again after the next layout. Direction -1 stops there,
        // so resetThumbSizeIfNeeded can call it from inside updateScreen without recursion; every
        // other direction reloads, and only 1 and 2 post a scroll back to the saved position.
        thumbSize = size;
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        final SharedPreferences.Editor editor = p.edit();
        editor.putInt(PREF_THUMB_SIZE, size);
        // apply() updates the in-memory preferences at once, so the next changeThumbSize reads
        // this size before the disk write finishes.
        editor.apply();
        firstVisiblePos = gridView.getFirstVisiblePosition();
        AppUtils.logDebug("ScaledGesture", "fvp: " + firstVisiblePos);
        gridView.setColumnWidth(Math.min(screenWidth, AppUtils.dpToPx(getActivity(), size)));
        setGlobalLayoutPadding(R.id.gridview_fml);
        if (direction != -1) {
            updateScreen();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(firstVisiblePos);
                    AppUtils.logDebug("ScaledGesture", "set fvp: " + firstVisiblePos);
                }
            };
            // The post runs after the reload and relayout queued ahead of it; cycling with
            // direction 0 leaves the scroll wherever it lands.
            if (direction != 0) gridView.post(r);
        }
    }

    /**
     * Set the layout padding when the effects grid with thumbnails is shown
     */
    public void setListLeftPadding(int id_layout) {
        // The top padding is half the left padding, capped at 20 dp: a 50 px left padding gives 25
        // px on top unless 20 dp is smaller. Right and bottom stay 0, and nothing happens once the
        // fragment has no activity.
        if (getActivity() != null) {

            AppUtils.logDebug("setListLeftPadding", "ENTRO GET ACTIVITY ALIVE");
            int left_padding = computeColumnPadding(id_layout);

            AppUtils.logDebug("setListLeftPadding", "lrp:" + left_padding + ", lrp/2: " + Math.min(left_padding / 2, AppUtils.dpToPx(getActivity(), 20)));
            gridView.setPadding(left_padding, Math.min(left_padding / 2, AppUtils.dpToPx(getActivity(), 20)), 0, 0);
        }
    }

    /**
     * Adds padding to the grid once layout is complete.
     * The global layout listener removes itself after running once.
     */
    protected void setGlobalLayoutPadding(final int id_layout) {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "setGlobalListLeftPadding");
        final View rel_lay = rootView.findViewById(id_layout);
        final ViewTreeObserver observer = rel_lay.getViewTreeObserver();
        // The listener removes itself after its first call, so each call of this method pads the
        // grid once, after the next layout, when widths have been measured.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                setListLeftPadding(id_layout);
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "entering onGlobalLayout!!");
                // A dead observer cannot be used, so removal then goes through a fresh one from
                // the view; the removal method to call depends on the SDK level.
                if (AppConfig.SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
                    // on earlier versions
                    if (observer.isAlive()) {
                        observer.removeGlobalOnLayoutListener(this);
                    } else {
                        rel_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                } else {
                    if (observer.isAlive()) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        rel_lay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public boolean handleList(List list) {

        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "searchMode " + searchMode);
        // Outside search, with the search view collapsed, the superclass handles the list; during
        // a search the list is not applied, the screen is refreshed instead, and the list is
        // reported as handled.
        if (!isSearchMode() && (searchMenuItem == null || !MenuItemCompat.isActionViewExpanded(searchMenuItem))) {
            return super.handleList(list);
        } else {
            refresh();
            return true;
        }
    }

    @Override
    public void onBusyChanged(boolean busy) {
        if (gridView != null) {
            // Null until onCreateView runs, so a busy change before then is ignored.
            gridView.setEnabled(busy);
        }
    }

    /**
     * Both callbacks hold the fragment only weakly and receive catId, the category that a search
     * switches to.
     */
    protected void setupSearchView(SearchView searchView, ImageView closeIcon, SearchView.SearchAutoComplete searchAutoComplete, View searchplate1, MenuItem searchItem, int catId) {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "searchview setup");
        closeIcon.setImageResource(R.drawable.drawer_menu_search);
        searchplate1.setBackgroundResource(R.drawable.texfield_searchview_holo_light);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuActionCallback(this, catId));
        searchView.setOnQueryTextListener(new SearchQueryListener(this, catId, searchAutoComplete));
    }

    public boolean onSearchSubmit(String query, int catId, SearchView.SearchAutoComplete autoCompleteTextView) {
        try {
            // The category to return to is saved only when switching into the search category, so
            // repeated searches keep the one from before the first search.
            if (chosenCat != catId) {
                previousChosenCat = chosenCat;
                previousSubcatQuery = chosenSubcatQuery;
                chosenCat = catId;
            }
            // An empty query returns false and skips the reload.
            if (query.equals("")) return false;
            // URLEncoder turns spaces into '+', so "red car" is sent as "red+car" while
            // chosenSubcatName keeps the typed text.
            chosenSubcatQuery = URLEncoder.encode(query, "utf-8");
            chosenSubcatName = query;
            // Once a query is accepted, the keyboard is hidden and the search text loses focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (autoCompleteTextView != null) {
                autoCompleteTextView.clearFocus();
            }
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
        }
        // Shows the grid in place of any empty-favorites screen before reloading with the new
        // query.
        emptyFavoritesLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        updateScreen();
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An adapter that outlived the previous activity is reattached to the new one.
        if (adapter != null) {
            adapter.attach(activity);
        }
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            favoritesListener = (VoidCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAddFavoritesListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stops the minute timer first; the ads are rebuilt 250 ms after the change, and the grid
        // width is compared 300 ms after it, once the new layout has been measured.
        AppUtils.logDebug("onConfigurationChanged", "LazyMenuAbs");
        stopAnimation();
        firstVisiblePos = gridView.getFirstVisiblePosition();
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "fvp: " + firstVisiblePos);

        if (!isAdFree()) AdManager.runWithTrialCheck(getContext(), new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.ad_fml).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeAd();
                                    showAdsSecondStage();
                                }
                            });
                        }
                    }
                }, 250);
            }
        });

        // Read before super applies the new configuration, so the delayed check can tell whether
        // the width really changed.
        final int oldWidth = rootView.findViewById(R.id.gridview_fml).getWidth();

        super.onConfigurationChanged(newConfig);

        // Used only when no shrinking took place: the column width becomes the thumbnail size in
        // px, or the screen width if that is smaller, and then padding is applied again.
        final Runnable resizeColumns = new Runnable() {
            @Override
            public void run() {
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "fvp: " + firstVisiblePos);

                if (getActivity() != null && isAdded()) {
                    screenWidth = AppUtils.getDisplayWidth(getActivity().getWindowManager().getDefaultDisplay());
                    if (screenWidth > AppUtils.dpToPx(getActivity(), thumbSize)) {
                        gridView.setColumnWidth(AppUtils.dpToPx(getActivity(), thumbSize));
                        AppUtils.logDebug("setColumnWidth", "Column: " + AppUtils.dpToPx(getActivity(), thumbSize));
                    } else {
                        gridView.setColumnWidth(screenWidth);
                        AppUtils.logDebug("setColumnWidth", "Column: " + screenWidth);
                    }
                }

                setGlobalLayoutPadding(R.id.gridview_fml);
            }
        };

        final Runnable r = new Runnable() {

            @Override
            public void run() {
                final int newWidth = rootView.findViewById(R.id.gridview_fml).getWidth();

                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "width_size_new: " + newWidth);

                // An unchanged width skips all resizing and padding.
                if (oldWidth != newWidth) {

                    boolean noShrink = true;
                    // shrink the thumbnails until at least two columns fit
                    while (thumbSize > 60 && newWidth < AppUtils.dpToPx(getActivity(), thumbSize) * 2) {
                        // Each step goes through setThumbSize, which saves and reloads. If the new
                        // width is 500 px and 160 dp is 320 px, then 640 exceeds 500, so the size
                        // drops to 100 dp (200 px, and 400 fits) and the loop stops; it never goes
                        // below 60.
                        changeThumbSize(1);
                        noShrink = false;
                    }

                    if (noShrink) {
                        resizeColumns.run();
                    }

                    setListLeftPadding(R.id.gridview_fml);
                }
            }
        };

        gridView.postDelayed(r, 300);

        // Restarts, in user style mode only, the timer that stopAnimation cancelled at the top.
        if (isUserStyleMode()) resumeAnimation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.logDebug("onCreate", "LazyMenuAbs");
        // The detector gets events from the grid's touch listener set in onCreateView and reports
        // pinches to PinchZoomListener.
        scaleDetector = new ScaleGestureDetector(getActivity().getBaseContext(), new PinchZoomListener());

        if (getActivity() == null) {
            AppUtils.logError(LAZY_MENU_FRAGMENT, "ERROR getActivity == null setCacheDir failed");
        }

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The saved thumbnail size comes from app.effects.AppUtils.getDefaultPreviewSize under
        // PREF_THUMB_SIZE.
        thumbSize = app.effects.AppUtils.getDefaultPreviewSize(getActivity(), sharedPrefs, PREF_THUMB_SIZE);
        thumbImage = sharedPrefs.getInt(PREF_THUMB_IMAGE, 0);
        setHasOptionsMenu(true);

        // Check if we have a bundle and then get data out of it:
        Bundle bundle = getArguments();
        if (bundle != null) {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "I have bundle " + bundle);

            // Missing strings become empty, cat_type defaults to -30 and the boolean flags to
            // false.
            chosenCat = bundle.getInt("chosenCat");
            started = bundle.getBoolean("started", false);
            catType = bundle.getInt("cat_type", -30);

            chosenSubcatPosition = bundle.getInt("chosenSubcatPosition");
            chosenSubcatQuery = bundle.getString("chosenSubcatQuery");
            if (null == chosenSubcatQuery) chosenSubcatQuery = "";
            chosenSubcatName = bundle.getString("chosenSubcatName");
            if (null == chosenSubcatName) chosenSubcatName = "";

            searchMode = bundle.getBoolean("search_mode", false);
            searchQuery = bundle.getString("search_query");

            // effid and selected_photo are only logged here.
            final int effid = bundle.getInt("effid");
            if (effid != 0) {
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Selected effect " + effid);
                final String selectedPhoto = bundle.getString("selected_photo");
                if (selectedPhoto != null) {
                    AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Selected photo " + selectedPhoto);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "onCreateView");

        // Binds every view the rest of the class uses; rootView, gridView and swipeContainer stay
        // null until this runs.
        rootView = inflater.inflate(R.layout.fragment_mainlazy, container, false);
        adContainer = (LinearLayout) rootView.findViewById(R.id.ad_fml);
        videoStatusLayout = (RelativeLayout) rootView.findViewById(R.id.video_status_fml);
        cancelVideoStatus = (ImageView) rootView.findViewById(R.id.cancel_video_status);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Listener for refresh
        swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "REFRESH BUTTON");
                // refreshRunnable posts its UI work with runOnUiThread, so it can run on this new
                // thread.
                new Thread(refreshRunnable).start();
            }
        });

        //Floating Action Button
        coordinator = (CoordinatorLayout) rootView.findViewById(R.id.root);
        fabPlusFavorite = (FloatingActionsMenu) rootView.findViewById(R.id.fab_plus_favorite);

        fabStar = (FloatingActionButton) rootView.findViewById(R.id.fab_star);
        // The star button opens the floating menu when it is closed and closes it when it is open.
        fabStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabPlusFavorite.isExpanded()) {
                    fabPlusFavorite.collapse();
                } else {
                    fabPlusFavorite.expand();
                }
            }
        });

        fabUserStyle = (FloatingActionButton) rootView.findViewById(R.id.fab_user_style);

        gridView = (GridView) rootView.findViewById(R.id.gridview_fml);
        emptyFavoritesLayout = (RelativeLayout) rootView.findViewById(R.id.favorites_empty);

        // Only with started set does the activity's intent choose between web start, gallery
        // start, voice search and the default view.
        if (started) {

            if (AppUtils.isViewAction(getActivity().getIntent())) {
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Starting from web ---> true");
                setEnabled(true);
                showWebStart();
                // Check if the app has been started by clicking on an image in the Android Gallery app
            } else if (AppUtils.isStartingFromGallery(getActivity().getIntent())) {
                showUserStyleView();
            } else if (AppUtils.isSearchAction(getActivity().getIntent())) {
                final String query = getActivity().getIntent().getStringExtra(SearchManager.QUERY);
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Enter Voice Search with query: " + query);
                showSearchResults(query);
            } else {
                showDefaultView();
            }

        }

        // Search mode then shows its results, and favorites mode with no favorites shows the empty
        // layout instead of the grid.
        if (searchMode) {
            showSearchResults(searchQuery);
        }

        // Check if we are in favorites mode
        if (isFavoritesMode()) {
            if (Favorites.isFavsEmpty(getActivity())) {
                emptyFavoritesLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        } else {
            gridView.setVisibility(View.VISIBLE);
        }

        // Padding clips the items on SDK levels up to GINGERBREAD_MR1 only; later levels let items
        // scroll under the padding.
        if (AppConfig.SDK_VERSION <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            gridView.setClipToPadding(true);
        } else {
            gridView.setClipToPadding(false);
        }

        screenWidth = AppUtils.getDisplayWidth(getActivity().getWindowManager().getDefaultDisplay());
        // AUTO_FIT with NO_STRETCH fits as many fixed-width columns as the width allows, and
        // setGlobalLayoutPadding turns the leftover width into padding and spacing once the grid
        // is measured.
        gridView.setColumnWidth(Math.min(screenWidth, AppUtils.dpToPx(getActivity(), thumbSize)));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.NO_STRETCH);
        setGlobalLayoutPadding(R.id.gridview_fml);

        // Set a touch listener on the GridView to handle zoom gestures and load more pages
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                final int action = motion.getAction();
                // The detector's result decides whether the SwipeRefreshLayout may intercept the
                // touch; returning false below lets the grid still scroll and handle clicks.
                swipeContainer.requestDisallowInterceptTouchEvent(scaleDetector.onTouchEvent(motion));
                if (action == MotionEvent.ACTION_DOWN) {

                    if (fabPlusFavorite != null) fabPlusFavorite.collapse();

                    // On each touch down near the end of the list another page is requested,
                    // unless isLoading() already reports true, in which case the spinner is just
                    // stopped.
                    if (adapter != null && (isLastPageVisible(adapter.getCount()))) {
                        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "last page visible AdapterCount: " + gridView.getCount());
                        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "last page end: " + adapter.isLoading());
                        if (!adapter.isLoading()) {
                            bringMore(adapter, false, true, true);
                        } else {
                            swipeContainer.setRefreshing(false);
                            refreshing = false;
                        }
                    }

                    // Each new gesture starts from scale 1, so it can change the size once.
                    scaleFactor = 1.f;
                    scaleHandled = false;
                }
                return false;
            }
        });

        // This is the key listener for a specific item click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "onItemClick");
                // Logs a view event with the effect id, then hands the item and its view to
                // openEffect.
                final BaseEffect item = adapter.getItem(position);

                if (AppConfig.showEffectIds) {
                    AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Effid selected " + item.effid);
                    Toast.makeText(getActivity(), "Effid " + item.effid, Toast.LENGTH_SHORT).show();
                }
                Analytics.logEvent(getContext(), "item", "view", Integer.toString(item.effid));
                openEffect(v, item, false, false);

            }
        });

        // Load the ads unless the app is ad free
        if (!isAdFree()) AdManager.runWithTrialCheck(getContext(), new Runnable() {
            @Override
            public void run() {
                loadAdsFirst();
                try {
                    showAdsSecondStage();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });

        // start loading when there is nothing to show yet
        if (adapter == null || adapter.isEmpty()) {
            updateScreen();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "onDestroy");
        Stats.flush();
        AppUtils.logDebug("onDestroy", "LazyMenuAbs");
        // The ad removal is wrapped so that a failure there cannot stop the rest of teardown; the
        // refresh listener is then dropped and the adapter reset and released.
        try {
            removeAd();
        } catch (final Throwable t) {
            AppUtils.logException(t);
        }
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(null);
        }
        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
        super.onDestroy();

    }

    protected void removeAd() {
        AdManager.runWithTrialCheck(getContext(), new Runnable() {
            @Override
            public void run() {
                AdManager.destroyBanner(getActivity(), R.id.ad_fml, adView);
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Detaches the adapter from the leaving activity and drops the callback set in onAttach.
        if (adapter != null) {
            adapter.detach();
        }
        favoritesListener = null;

    }

    @Override
    public void onPause() {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "onPause");
        onPauseHook();
        // Saves the visible range, dismisses any no-internet dialog and cancels the minute timer.
        firstVisiblePos = gridView.getFirstVisiblePosition();
        lastVisiblePos = gridView.getLastVisiblePosition();
        super.onPause();
        Stats.flush();

        // close progress dialog
        if (progressDialog != null) progressDialog.dismiss();

        stopAnimation();

    }

    public abstract void onPauseHook();

    public abstract void onResumeHook();

    @Override
    public void onResume() {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "onResume");
        onResumeHook();
        Stats.flush();
        // onCreateProcess(false) hides the upload status bar; the timer is cancelled and then
        // restarted in user style mode, so at most one run stays queued.
        onCreateProcess(false);
        stopAnimation();

        if (isUserStyleMode()) {
            resumeAnimation();
        }

        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Resume: list = " + gridView + ", firstVisiblePos: " + firstVisiblePos);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected abstract void openEffect(View view, BaseEffect item, boolean starting_from_gallery, boolean launchImEd);

    /**
     * Initializes InternetUtils with the activity; refreshRunnable posts it when ServerSelector
     * reports that it is not yet initialized.
     */
    protected Runnable initAdsRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                InternetUtils.initialize(getActivity());
            }
        }
    };

    /**
     * Runs on the thread started by the refresh button and posts each UI step with runOnUiThread;
     * a NullPointerException raised here is logged and not rethrown.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (getActivity() != null) {
                    if (!ServerSelector.isInitialized(getActivity())) {
                        getActivity().runOnUiThread(initAdsRunnable);
                    }
                    getActivity().runOnUiThread(refreshScreenRunnable);
                    // show the load dialog when no connection is detected
                    if (!InternetUtils.isInternetAvailable(getActivity())) {
                        // Without a connection, the no-internet dialog is shown after the screen
                        // refresh has been queued.
                        getActivity().runOnUiThread(loadDialogRunnable);
                    }
                }
            } catch (final NullPointerException e) {
                AppUtils.logException(e);
            }
        }
    };

    /**
     * The load failed or returned nothing: stop the spinner and install any pending adapter. User
     * style mode then shows its empty texts; other modes show the refresh screen, which is hidden
     * again when the shown adapter still has items.
     */
    private Runnable noXmlRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "NO_XML");
            swipeContainer.setRefreshing(false);

            refreshing = false;

            boolean applyAdapter = setAdapterIfNew(pendingAdapter);
            applyAdapter(applyAdapter);

            if (isUserStyleMode()) {
                emptyFavoritesLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.favorites_empty_title)).setText(R.string.empty_userstyle_title);
                ((TextView) rootView.findViewById(R.id.favorites_empty_description)).setText(R.string.empty_userstyle);
            } else {

                showRefreshView();

                if (adapter != null && !adapter.isEmpty()) {
                    hideRefreshView();
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    private final Runnable gotXmlRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "GOT_XML");
            // Promotes the pending adapter, if there is one, and reads the count of the shown
            // adapter, or -1 when there is none.
            final boolean applyAdapter = setAdapterIfNew(pendingAdapter);
            boolean endCycle = true;
            int adapterCount = -1;
            if (adapter != null) {
                adapterCount = adapter.getCount();
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "adapter.getCount(): " + adapter.getCount());
                endCycle = adapter.isLoading();
                adapter.notifyDataSetChanged();
            }
            // With no items the call falls through to the noXml path.
            if (adapterCount <= 0) {
                noXmlRunnable.run();
            } else {
                hideRefreshView();
                // When the end is near, isLoading() is false and favorites mode is off, the
                // adapter is installed and bringMore chains the next page; otherwise the spinner
                // stops and the adapter is installed.
                if (isLastPageVisible(adapterCount) && endCycle == false && !isFavoritesMode()) {
                    applyAdapter(applyAdapter);
                    bringMore(adapter, false, true, true);
                } else {
                    AppUtils.logDebug(LAZY_MENU_FRAGMENT, "GOT_XML swype_refresh_false");
                    swipeContainer.setRefreshing(false);
                    refreshing = false;
                    applyAdapter(applyAdapter);
                }
            }
        }
    };

    public Boolean isLastPageVisible(int adapterCount) {
        // True when the last visible position is within 18 items of the end: with 40 items it
        // holds once position 21 is visible, and with 10 items it always holds.
        return gridView.getLastVisiblePosition() >= adapterCount - 1 - 18;
    }

    protected Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "updateGridInProgress");
            // Starts the swipe spinner unless it is already running.
            if (!swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(true);
            }
        }
    };

    /**
     * Used to show the load dialog.
     */
    protected Runnable loadDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                // The dialog is kept in progressDialog so that onPause can dismiss it.
                progressDialog = InternetUtils.showNoInternetDialog(getActivity());
            }
        }
    };

    public void showAdsSecondStage() {
        // Does nothing when isAdFree() is true; otherwise the work runs through
        // AdManager.runWithTrialCheck.
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "SHOW ADD FIRST STAGE");
        if (!isAdFree()) {
            AdManager.runWithTrialCheck(getContext(), new Runnable() {
                @Override
                public void run() {
                    try {
                        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "SHOW AD SECOND STAGE");

                        if (AppUtils.isTargetManufacturer()) {
                            if (amazonKey.equals("") || adIdAmazon.equals("")) {
                                throw new IllegalArgumentException("AMAZON_KEY or AD_ID_AMAZON is empty");
                            }

                            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Entro en showads");
                        } else {
                            // Only this branch creates a banner, and stores it in adView so
                            // removeAd can destroy it later; an empty ID throws, the catch logs
                            // it, and no banner is shown.
                            if (adIdGoogle == null || adIdGoogle.equals("")) {
                                throw new IllegalArgumentException("AD_ID_GOOGLE is empty");
                            }

                            adView = AdManager.createBanner(getActivity(), gridView, adContainer, adIdGoogle);
                            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Entro en showads");
                        }

                    } catch (final Exception e) {
                        AppUtils.logException(e);
                    }
                }
            });
        }
    }

    @Override
    public void onCancel() {
        // Hides the upload status bar on the UI thread; onCreateProcess and onStartProcess do the
        // same.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoStatusLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCreateProcess(boolean processed) {
        onCancel();
    }

    @Override
    public void onStartProcess() {
        onCancel();
    }

    @Override
    public void onUploaded(String prefix, int progress) {
        // Upload progress uses the uploading text; onProgress shows the state text and spinner but
        // not the progress number.
        this.onProgress(false, progress);
    }

    @Override
    public void onProgress(final boolean processing, final int progress) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // processing chooses between the processing and uploading texts; the spinner
                    // is shown and the done icon is hidden.
                    if (processing) {
                        ((TextView) rootView.findViewById(R.id.text1)).setText(R.string.processing);
                    } else {
                        ((TextView) rootView.findViewById(R.id.text1)).setText(R.string.uploading_state);
                    }
                    videoStatusLayout.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.progress_video_status).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.ok_video_status).setVisibility(View.GONE);

                }
            });
        }
    }

    @Override
    public void onDone(String request, String result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the spinner hides and the status shows the go icon with the done
                    // text.
                    videoStatusLayout.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.progress_video_status).setVisibility(View.GONE);
                    rootView.findViewById(R.id.ok_video_status).setBackgroundResource(R.drawable.drawer_menu_go);
                    rootView.findViewById(R.id.ok_video_status).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.text1)).setText(R.string.done);
                }
            });
        }
    }

    @Override
    public void onError(int errorCode, String error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On error the spinner hides and the status shows the delete icon with the
                    // short error text.
                    videoStatusLayout.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.progress_video_status).setVisibility(View.GONE);
                    rootView.findViewById(R.id.ok_video_status).setBackgroundResource(R.drawable.delete);
                    rootView.findViewById(R.id.ok_video_status).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.text1)).setText(R.string.error_short);
                }
            });
        }
    }

    private CustomDialog effectDialog = null;
    /**
     * Holds the fragment weakly so the menu item does not keep it alive; catId is the search
     * category it was set up for.
     */
    public static class MenuActionCallback implements MenuItemCompat.OnActionExpandListener {
        WeakReference fragmentRef = null;
        int catId;
        public MenuActionCallback(LazyMenuFragment fragment, int cId) {
            fragmentRef = new WeakReference<>(fragment);
            catId = cId;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Collapsing unlocks the drawer and, if the search category is still current, restores
            // the category and query from before the search and reloads.
            LazyMenuFragment f = ((LazyMenuFragment) fragmentRef.get());
            final Activity activity = f.getActivity();
            if (activity != null && activity instanceof DrawerActivity) {
                ((DrawerActivity) activity).unlockDrawer();
            }
            if (f.chosenCat == catId) {
                f.hideRefreshView();
                f.chosenCat = previousChosenCat;
                f.chosenSubcatQuery = previousSubcatQuery;

                if (f.isFavoritesMode() && Favorites.isFavsEmpty(f.getActivity())) {
                    f.emptyFavoritesLayout.setVisibility(View.VISIBLE);
                    f.gridView.setVisibility(View.GONE);
                }
                f.updateScreen();
            }

            // A fragment that opened in search mode also clears the flag and calls selectItem(1,
            // 0) on the DrawerActivity.
            if (((LazyMenuFragment) fragmentRef.get()).searchMode == true) {
                if (activity != null && activity instanceof DrawerActivity) {
                    ((LazyMenuFragment) fragmentRef.get()).searchMode = false;
                    ((DrawerActivity) activity).selectItem(1, 0);
                }
            }

            // Item views are refreshed 10 ms later through a Handler on the current looper.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    f.refreshAdapterViews();
                }
            }, 10L);

            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Expanding the search locks the drawer.
            final Activity activity = ((LazyMenuFragment) fragmentRef.get()).getActivity();
            if (activity != null && activity instanceof DrawerActivity) {
                ((DrawerActivity) activity).lockDrawer(((LazyMenuFragment) fragmentRef.get()).getActivity());
            }

            return true;
        }
    }

    /**
     * Holds the fragment weakly; the search category itself lives in the static searchCatId.
     */
    public static class SearchQueryListener implements SearchView.OnQueryTextListener {

        SearchView.SearchAutoComplete autoComplete;
        private WeakReference fragmentRef;

        public SearchQueryListener(LazyMenuFragment fragment, final int catId, final SearchView.SearchAutoComplete autoComplete) {

            fragmentRef = new WeakReference<>(fragment);

            searchCatId = catId;
            this.autoComplete = autoComplete;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            final LazyMenuFragment f = (LazyMenuFragment) fragmentRef.get();
            // Clearing the text while the search category is current undoes the search as a
            // collapse does and reports the change as handled; other edits return false.
            if (f.chosenCat == searchCatId && newText.equals("")) {
                f.hideRefreshView();
                f.chosenCat = previousChosenCat;
                f.chosenSubcatQuery = previousSubcatQuery;

                if (f.isFavoritesMode() && Favorites.isFavsEmpty(f.getActivity())) {
                    f.emptyFavoritesLayout.setVisibility(View.VISIBLE);
                    f.gridView.setVisibility(View.GONE);
                }
                f.updateScreen();
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Logs a search event with the query, then delegates to onSearchSubmit, whose result
            // tells the SearchView whether the submit was handled.
            if (fragmentRef.get() != null) {
                Analytics.logEvent(((LazyMenuFragment) fragmentRef.get()).getContext(), "item", "search", query);
                return ((LazyMenuFragment) fragmentRef.get()).onSearchSubmit(query, searchCatId, autoComplete);
            }

            return false;
        }
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs each minute in user style mode: loads a separate adapter with its own
            // callbacks, without a spinner and without installing it, then queues the next run.
            autoRefreshAdapter = createAdapter(thumbSize, started || refreshing, autoRefreshNoXmlRunnable, autoRefreshGoXmlRunnable);
            bringMore(autoRefreshAdapter, false, false, false);

            resumeAnimation();
        }
    };

    private Handler animationHandler = new Handler();

    private LazyGridAdapter autoRefreshAdapter;

    /**
     * Discards the auto-refresh adapter and cancels the queued next run, which ends polling until
     * resumeAnimation is called again.
     */
    private Runnable autoRefreshNoXmlRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "autoRefreshNoXML");
            if (autoRefreshAdapter != null) {
                autoRefreshAdapter.reset();
            }
            autoRefreshAdapter = null;
            stopAnimation();
        }
    };
    private Runnable autoRefreshGoXmlRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "autoRefreshGoTXML");
            AppUtils.logDebug("autoRefreshGoTXML", "adapter: " + adapter);
            // With nothing on screen to update, polling stops.
            if (adapter == null || adapter.isEmpty()) {
                autoRefreshNoXmlRunnable.run();

            } else {
                // The state of each SharedStyleEffect in the new load is copied to the shown item
                // with the same id, searched from the same index through the four after it; a new
                // item at index 3 is matched against shown positions 3 to 7. finished stays true
                // only if every matched item reports progress of 100 or more.
                boolean finished = true;
                int count = autoRefreshAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    BaseEffect child = autoRefreshAdapter.getItem(i);
                    if (child != null && child instanceof SharedStyleEffect) {
                        BaseEffect validChild = null;
                        // look for the same effect among the next few items of the shown adapter
                        for (int j = i; j < i + 5; j++) {
                            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "lao.effid: " + child.effid + ", j=" + j);
                            if (adapter.getItemId(j) == child.effid) {
                                validChild = adapter.getItem(j);
                                break;
                            }
                        }
                        if (validChild != null && validChild instanceof SharedStyleEffect) {
                            SharedStyleEffect cl = (SharedStyleEffect) child;
                            finished = finished && (cl.progress >= 100);
                            SharedStyleEffect f = (SharedStyleEffect) validChild;
                            f.progress = cl.progress;
                            f.failed = cl.failed;
                            f.shared = cl.shared;
                            f.canceled = cl.canceled;
                            f.lowerCategory = cl.lowerCategory;
                            f.userId = cl.userId;
                            f.username = cl.username;
                        }

                        // An open dialog whose mode equals this effect id is given the new
                        // progress.
                        if (effectDialog != null && effectDialog.mode == child.effid && effectDialog.isShowing()) {
                            effectDialog.showProgress(getActivity(), (SharedStyleEffect) child);
                        }

                    }
                }
                // Notifies without calling setAdapter, so the scroll position is kept.
                applyAdapter(false);
                gridView.invalidate();
                // Once every matched share is complete, polling stops.
                if (finished) {
                    autoRefreshNoXmlRunnable.run();
                }
            }
            // The temporary adapter is reset and dropped after each pass.
            if (autoRefreshAdapter != null) {
                autoRefreshAdapter.reset();
            }
            autoRefreshAdapter = null;
        }
    };
    public Runnable favoritesRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Run favorites refresh");
            // In favorites mode this switches between the empty screen and a reloaded grid; every
            // mode then notifies the adapter, lays out the grid again and tells favoritesListener.
            if (isFavoritesMode()) {
                // If we are showing favorites but we have no more favorites to display we show the no favorites screen
                if (Favorites.isFavsEmpty(getActivity())) {
                    AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Run favorites refresh empty");
                    emptyFavoritesLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    refreshing = false;
                }
                // But we just hide the no favorites screen in case favorites are still in there
                else {
                    AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Run favorites refresh not empty");
                    emptyFavoritesLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    updateScreen();
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Run favorites refresh notifyDataSetChanged");
            }
            gridView.requestLayout();

            // Generates change favorites notification
            if (favoritesListener != null) {
                AppUtils.logDebug(LAZY_MENU_FRAGMENT, "Run favorites refresh change favs");
                favoritesListener.onDone2();
            }
        }
    };
    /**
     * Tells a DrawerActivity host, reloads the grid and reruns the favorites refresh;
     * Favorites.refreshFavorites and refreshRunnable both use it as their callback.
     */
    public Runnable refreshScreenRunnable = () -> refreshFromActivity();

    private void refreshFromActivity() {
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).onDone2();
        }
        updateScreen();
        refreshFavorites();
    }

    public boolean setAdapterIfNew(LazyGridAdapter ad) {
        // Makes any non-null adapter the shown one and returns true, the flag callers pass to
        // applyAdapter; null leaves adapter unchanged and returns false.
        boolean applyAdapter = false;
        if (ad != null) {
            adapter = ad;
            applyAdapter = true;
        }
        return applyAdapter;
    }

    private void stopAnimation() {

        if (animationHandler != null) {
            AppUtils.logDebug(LAZY_MENU_FRAGMENT, "stop animation pager");
            // Removes every queued animationRunnable.
            animationHandler.removeCallbacks(animationRunnable);
        }

    }

    private void resumeAnimation() {
        AppUtils.logDebug(LAZY_MENU_FRAGMENT, "resume animation pager");
        if (animationHandler != null) {
            // Queues one run 60 s ahead; onResume and onConfigurationChanged cancel first, so runs
            // do not pile up.
            animationHandler.postDelayed(animationRunnable, 60000L);
        }
    }

    /**
     * Forces the thumbnail size 100 in user style mode or when the favorites are empty.
     */
    private void resetThumbSizeIfNeeded() {

        // Direction -1 saves and applies size 100 without reloading, because this runs inside
        // updateScreen.
        if (isUserStyleMode() || isFavoritesEmpty()) {
            setThumbSize(100, -1);
        }

    }

    /**
     * Multiplies the scale factors over the whole gesture: three steps of 1.1 reach 1.331, past
     * 1.30, and grow by one size. Two steps of 0.9 reach only 0.81, so shrinking needs a third
     * step (0.729). Only the first threshold crossed counts until the next touch down.
     */
    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            scaleFactor *= detector.getScaleFactor();
            if (!scaleHandled) {
                if (scaleFactor >= 1.30f) {
                    changeThumbSize(2);
                    scaleHandled = true;
                } else if (scaleFactor <= 0.8f) {
                    changeThumbSize(1);
                    scaleHandled = true;
                }
            }
            return true;
        }
    }

}
