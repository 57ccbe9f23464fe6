/*
 * Builds the home screen: a list of content categories beneath a header that holds an
 * auto-advancing carousel of featured effects, with pull-to-refresh and banner ads when the app is
 * locked. onCreateView inflates the layout, binds the header, loads the categories, then after 300
 * ms handles the launching intent. bindHeader starts a background FeaturedDownloadTask, whose
 * result returns to showFeatured on the UI thread. One Handler drives two timers: pageAdvancer
 * moves the carousel every 5 s and autoRefreshRunnable refreshes one category every 60 s.
 * Lifecycle callbacks start and stop both timers, and subclasses supply the URLs, the unlock state
 * and the intent handling.
 */
package app.base2;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.obvotra.components.community.CommunityFragment;
import com.obvotra.components.views.MarginMultiViewPager;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import app.adapter.HomeCategoryAdapter;
import app.adapter.ImageViewPagerAdapter;
import app.base.DrawerActivity;
import app.dialog.CustomDialog;
import app.dialog.ProgressDialog2;
import app.effects.AdManager;
import app.effects.BooleanCallback;

import app.effects.Favorites;
import app.model.BaseEffect;
import app.net.XmlLoader;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home fragment in the drawer
 */
public abstract class HomeFragmentBase extends BaseProgressFragment implements SwipeRefreshLayout.OnRefreshListener, BooleanCallback {

    private final static String TAG = "HomeFragmentAbs";

    private MarginMultiViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private WormDotsIndicator dotsIndicator;
    protected ListView listView;
    private LinearLayout adContainer;
    private SwipeRefreshLayout swipeRefreshLayout;

    private View header;
    protected View root;

    /**
     * Set from the fragment arguments in onCreate; while false, handleIntent returns at once and
     * the launching intent is ignored.
     */
    protected boolean started; //true if we should automatically launch a photo or url
    /**
     * Kept from onCreateView so onRefresh can inflate a fresh header later.
     */
    private LayoutInflater inflater;
    protected AdView adView;

    protected String googleAdId;
    protected String amazonAdId;
    protected String amazonKey;

    /**
     * Rebuilt as a new list on every loadCategories call; the category adapter and the favorites
     * add and remove helpers all work on this same list.
     */
    protected List categories = new ArrayList<>();

    private HomeCategoryAdapter categoryAdapter;
    /**
     * Kept apart from the list so addFavoritesCategory can put the same object back at the top
     * after removeFavorites has taken it out.
     */
    private HomeCategoryAdapter.Category favoritesCategory;
    private ProgressDialog2 progressDialog;
    private MenuItem unlockItem;
    private MenuItem changeSizeItem;

    /**
     * Shared by both timers; removeCallbacks on this handler is what cancels a pending carousel
     * step or category refresh.
     */
    private final Handler handler  = new Handler();

    /**
     * Passed to every ImageViewPagerAdapter with pauseRunnable so the adapter can restart or stop
     * the carousel; it also reschedules the next step after each advance.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            resumePager();
        }
    };

    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            stopPageAnimation();
        }
    };

    /**
     * Label of the free category row; subclasses may override it.
     */
    public String getFreeLabel(Context context){
        return context.getString(StringResources.free);
    }

    public String getPremiumLabel(Context context){
        return context.getString(StringResources.premium);
    }


    /**
     * Moves the carousel one page forward, wrapping at the end: with 4 pages and page 3 showing,
     * (3 + 1) % 4 gives page 0. It then calls resumeRunnable, which posts this runnable again
     * after 5000 ms. The loop therefore runs until stopPageAnimation removes the pending callback.
     * An empty or missing adapter ends the loop because nothing is rescheduled.
     */
    private final Runnable pageAdvancer = new Runnable() {
        @Override
        public void run() {
            if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
                AppUtils.logDebug(TAG, "animate page " + pager.getCurrentItem() + " to " + (pager.getCurrentItem() + 1) % pager.getAdapter().getCount());

                resumeRunnable.run();

            }
        }
    };

    /**
     * Label of the free-today row: the featured wording when unlocked, the free-today wording
     * otherwise.
     */
    public String getFreeTodayLabel(Context context){
       if(isUnlocked()){
           return context.getString(StringResources.featured_today);
        }
        else {
           return context.getString(StringResources.free_today);
        }
    }

    /**
     Checks the ad ids and creates the banner when the app is not unlocked
     */
    public void getExclusiveEffects() {
        if (!isUnlocked()) {
            AdManager.runWithTrialCheck(getContext(), new Runnable() {
                @Override
                public void run() {
                        try {
                            if (AppUtils.isTargetManufacturer()) {
                                /// check amazon key and ad id if Amazon build
                                if (amazonKey.equals("") || amazonAdId.equals(""))
                                    throw new IllegalArgumentException("AMAZON_KEY or AD_ID_AMAZON is empty");
                            } else {
                                if (googleAdId.equals("")) {
                                    throw new IllegalArgumentException("AD_ID_GOOGLE is empty");
                                }
                                adView = AdManager.createBanner(getActivity(), listView, adContainer, googleAdId);
                            }
                        } catch (Exception exception) {
                            AppUtils.logException(exception);
                        }
                    }
            });
        }
    }

    /**
     * Called before the ads are initialized
     */
    protected abstract void prepareData();

    /**
     * Callback through which a category refresh reports whether it has finished;
     * autoRefreshRunnable uses it to end the periodic refresh.
     */
    public interface OnFinishedListener{
        void onFinished(boolean result);
    }

    private CustomDialog featuredListener = null;

    /**
     * Receives the download result on the UI thread and replaces the pager adapter with a new one.
     * The start page is the given index when refreshing or when the index is non-zero, and
     * otherwise the middle item: with 7 items, 7 / 2 gives page 3. A null list means loading
     * failed or was cancelled, and the whole header is taken out of the list. An empty list keeps
     * the header with no pages.
     */
    private void showFeatured(List featured, int new_current_item, boolean refresh) {
        if (featured != null && pager != null) {

            pager.setAdapter(new ImageViewPagerAdapter(getContext(), featured, resumeRunnable, pauseRunnable));
            dotsIndicator.setViewPager(pager);

            if (featured.size() > 0) {
                // Set the ViewPager to start in the middle of its array
                AppUtils.logDebug(TAG, "new_current_item: " + new_current_item + ", refresh: " + refresh);
                if (refresh || new_current_item != 0)
                    pager.setCurrentItem(new_current_item);
                else
                    pager.setCurrentItem(featured.size() / 2);
                AppUtils.logDebug(TAG, "ViewPager set current item " + new_current_item);
            }
        } else if (listView != null && header != null) {
            listView.removeHeaderView(header);
        }
    }

    protected abstract boolean isUnlocked();

    protected abstract String getFreeUrl(Context context);

    protected abstract String getFreeTodayUrl(Context context);

    protected abstract String getPremiumUrl(Context context);

    protected abstract String getFeaturedUrl(Context context, int id, int number);

    protected abstract int getFeaturedCount();

    protected abstract String getFeaturedDescription(Context context);

    /**
     * Hook that lets a subclass add to or change the default categories before they are attached
     * to the adapter.
     */
    protected abstract void populateCategories(List categories, boolean refresh);
    /**
     * Called when the activity was started from a test image uri
     */
    protected void onStartFromIntent() {}

    /**
     * Tests the launching intent in a fixed order (test image, view action, gallery, search), and
     * only the first match is handled. A search clears the intent action so a later call does not
     * start the same voice search again.
     */
    private void handleIntent() {
        AppUtils.logDebug("HomeFragmentAbs", "handleIntent");
        if (!started) return;

        if (getActivity() == null) return;

        if (AppUtils.isStartingFromTestImageUri(getActivity().getIntent())) {
            onStartFromIntent();
        } else if (AppUtils.isViewAction(getActivity().getIntent())) {
            AppUtils.logDebug("HomeFragmentAbs", "Starting from web ---> true");
            setEnabled(true);
            handleWebStart();
        } else if (AppUtils.isStartingFromGallery(getActivity().getIntent())) {
            handleDeepLink();
        } else if (AppUtils.isSearchAction(getActivity().getIntent())) {
            String query = getActivity().getIntent().getStringExtra(SearchManager.QUERY);
            AppUtils.logDebug("HomeFragmentAbs", "Enter Voice Search with query: " + query);
            startVoiceSearch(query);

            //Clear intent after we handle it
            getActivity().getIntent().setAction(null);
        }
    }

    /**
     * Public entry point that starts the same delayed reload as a pull-to-refresh.
     */
    public void refresh2(){
        onRefresh(); // refresh the page
    }

    /**
     * Make our deep link as we see fit
     */
    @SuppressWarnings({"unused"})
    protected abstract void handleDeepLink();

    /**
     * Handle web intents as we see fit
     */
    @SuppressWarnings({"unused"})
    protected abstract void handleWebStart();

    /**
     * Start voice search to see what the user wants
     * @param query text to search
     */
    protected abstract void startVoiceSearch(String query);

    /**
     * Called shortly after the view is created to handle the start intent
     */
    private void onDelayedStart() {
        // Posted 300 ms after onCreateView so the views and categories already exist when the
        // intent is handled.
        handleIntent();
    }

    /**
     * Initialize ads and other data
     */
    private void initialize() {
        // Subclass data is prepared before the ads so the ad id fields can be filled first. Any
        // exception from the ad setup is logged rather than allowed to stop view creation.
        prepareData();
        try {
            getExclusiveEffects();
        } catch (Exception exception) {
            AppUtils.logException(exception);
        }
    }



    /**
     * Builds the default rows in a fixed order: favorites, free, free today, premium (added only
     * when its drawer position is not -1), community, other apps and tutorials. Every Category
     * gets its drawer position, the unlock state and the refresh flag, and the subclass can then
     * add to the list. The header is added to the ListView before setAdapter, so the list's
     * adapter becomes a HeaderViewListAdapter that wraps the category adapter. The add and remove
     * favorites helpers depend on that wrapping. If no activity is attached, the list keeps only
     * what populateCategories adds.
     */
    private void loadCategories(boolean refresh) {

        DrawerActivity drawerActivity = (DrawerActivity) getActivity();


        categories = new ArrayList<>();
        if (drawerActivity != null) {
            favoritesCategory = new HomeCategoryAdapter.Category(drawerActivity, "favs", drawerActivity.getString(StringResources.favorites), "favs", drawerActivity.getFavsPos(), 0, isUnlocked(), refresh);
            categories.add(favoritesCategory);

            categories.add(new HomeCategoryAdapter.Category(drawerActivity, "free", getFreeLabel(drawerActivity), getFreeUrl(getContext()), drawerActivity.getFreePos(), 0, isUnlocked(), refresh));
            categories.add(new HomeCategoryAdapter.Category(drawerActivity, "free_today", getFreeTodayLabel(drawerActivity), getFreeTodayUrl(getContext()), drawerActivity.getFreeTodayPos(), 0, isUnlocked(), refresh));

            // Sets a flag on the drawer activity; what the flag does is handled by that activity.
            drawerActivity.pendingRestore = true;

            if (drawerActivity.getNonfreePos() != -1)
                categories.add(new HomeCategoryAdapter.Category(drawerActivity, "nonfree", getPremiumLabel(drawerActivity), getPremiumUrl(getContext()), drawerActivity.getNonfreePos(), 0, isUnlocked(), refresh));

            categories.add(new HomeCategoryAdapter.Category(drawerActivity, "community", getContext().getString(StringResources.community), getCommunityTitle(), drawerActivity.getCommunityPos(), 0, isUnlocked(), refresh));
            categories.add(new HomeCategoryAdapter.Category(drawerActivity, "other_apps", getContext().getString(StringResources.try_our_apps), getOtherAppsUrl(), drawerActivity.getOtherAppsPos(), 0, isUnlocked(), refresh));
            categories.add(new HomeCategoryAdapter.Category(drawerActivity, "tutorials", getContext().getString(StringResources.tutorials), getTutorialsTitle(getActivity()), drawerActivity.getTutorialsPos(), 0, isUnlocked(), refresh));
        }

        populateCategories(categories, refresh);

        // Locate your ListView in your layout file
        listView = root.findViewById(ViewIds.home_listview_categories);


        if (listView != null && drawerActivity != null) {
            // Add a ListHeaderView first into your ListView
            listView.addHeaderView(header);

            // Create the catAdapter to convert the array to views
            categoryAdapter = new HomeCategoryAdapter(getActivity(), categories, (DrawerActivity) getActivity(), this);
            // Attach the adapter to a ListView
            listView.setAdapter(categoryAdapter);
        }

        // An empty favorites store removes the row just added, so the list opens without it.
        if (Favorites.isFavsEmpty(getContext())) {
            removeFavorites();
        }
    }

    private String getCommunityTitle() {
        return CommunityFragment.recentCreationsUrl(getContext());
    }

    private String getOtherAppsUrl() {
        return OtherAppsFragment.buildOtherAppsUrl(getActivity());
    }

    private String getTutorialsTitle(Activity activity) {
        return TutorialFragment.buildTutorialUrl(activity, 1);
    }

    /**
     * Releases any previous adapter and stops its timer before rebinding, so no pending step keeps
     * pointing at the old pager. The pager is looked up in the current header, which onRefresh may
     * have just inflated again. It starts with an empty adapter so the dots indicator has
     * something to bind to until the download returns. The listener is swapped rather than added
     * again, which keeps a single listener on the pager.
     */
    private void bindHeader(boolean refresh, int new_current_item) {
        if (pager != null) {
            stopPageAnimation();
            ImageViewPagerAdapter adapter = (ImageViewPagerAdapter) pager.getAdapter();
            if (adapter != null)
                adapter.release();
            pager = null;
        }

        AppUtils.logDebug(TAG, "header: " + header.toString());

        pager = header.findViewById(ViewIds.home_image_pager);

        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getContext(), new ArrayList(), resumeRunnable, pauseRunnable);
        pager.setAdapter(adapter);
        dotsIndicator = header.findViewById(ViewIds.home_image_pager_indicator);
        dotsIndicator.setViewPager(pager);

        int pageMargin = AppUtils.dpToPx(getContext(), 10);
        pager.setPageMargin(pageMargin);
        pager.setMatchChildWidth(adapter.getImageViewId());
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                AppUtils.logDebug(TAG, "ViewPager page selected " + i + " ");
                dotsIndicator.post(this::refreshDots);
            }

            private void refreshDots() {
                dotsIndicator.refreshDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 means the pager is idle. While a horizontal swipe is in progress,
                // swipe-to-refresh is disabled so the vertical pull gesture does not start along
                // with it.
                onResult((state == 0)); // this is to stop the list from swiping when the pager is swiping.
            }
        };

        if (pageChangeListener != null)
            pager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = listener;
        pager.addOnPageChangeListener(listener);

        // The download result comes back through showFeatured with the refresh flag and the page
        // to restore.
        new FeaturedDownloadTask(this, refresh, new_current_item).execute(new String[0]);
    }

    /**
     * Loads the featured list from the network or the loader's cache and gives each entry an image
     * index taken from a shuffle that changes once a day. It holds the fragment only through a
     * WeakReference, so a finished task does not keep a destroyed fragment alive. Results for a
     * cleared reference are dropped.
     */
    private final static class FeaturedDownloadTask extends AsyncTask {

        private WeakReference fragmentRef;
        private boolean refreshRequested;
        private int position;
        /**
         * Five days in milliseconds: 24 * 60 * 60 * 1000 * 5 = 432,000,000. It is used as the
         * cache age unless a refresh asked for fresh data.
         */
        final static private Long CACHE_DURATION_MS = 24*60*60*1000L*5;
        private SharedPreferences prefs;
        private long timestamp;
        private int imageNumber;

        /**
         * Reads the stored shuffle seed and its timestamp. When no timestamp is stored, the
         * default equals the current time, so the seed is reset to 0. That forces shuffledIndices
         * to choose and save a first seed.
         */
        public FeaturedDownloadTask(HomeFragmentBase fragment, boolean refresh){
            fragmentRef = new WeakReference(fragment);
            refreshRequested = refresh;
            long currentTime = System.currentTimeMillis();
            if (fragment.getContext() != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext().getApplicationContext());
                imageNumber = prefs.getInt("featured_image_number", 0);
                timestamp = prefs.getLong("featured_image_timestamp", currentTime);
                AppUtils.logDebug("RANDOM", "featured_image_timestamp: " + timestamp +
                        ", currentTime: " + currentTime + ", featured_image_number: " + imageNumber);
            } else {
                timestamp = currentTime;
            }
            if (timestamp == currentTime)
                imageNumber = 0;
        }

        public FeaturedDownloadTask(HomeFragmentBase fragment, boolean refresh, int position){
            this(fragment, refresh);
            this.position = position;
            AppUtils.logDebug(TAG, "DownloadFeaturedElements refresh: " + refresh);
        }

        /**
         * Returns the numbers 1 to getFeaturedCount() shuffled by a Random seeded with
         * imageNumber, so the order stays the same while the seed is unchanged. The seed goes up
         * by one and is saved with the current time when it is 0 or its timestamp is more than 24
         * hours old. Example: with seed 1 saved yesterday morning and now past the 24 h mark, the
         * seed becomes 2 and a new order is used until the next day. Returns null when there is no
         * context, no fragment or no featured count.
         */
        private List shuffledIndices(Context context) {
            HomeFragmentBase fragment = (HomeFragmentBase) fragmentRef.get();
            if (context != null && fragment != null && fragment.getFeaturedCount() > 0) {
                List list = new ArrayList(fragment.getFeaturedCount());
                for (int i = 1; i <= fragment.getFeaturedCount(); i++) {
                    list.add(i);
                }

                long currentTime = System.currentTimeMillis();

                AppUtils.logDebug("RANDOM", "currentTime: " + currentTime);
                // change the shuffle seed when it is unset or older than a day
                if (imageNumber == 0 ||
                        timestamp  + 24*60*60*1000 < currentTime) {
                    imageNumber += 1;
                    AppUtils.logDebug("RANDOM", "CHANGE featured_image_timestamp: " + currentTime +
                                    " featured_image_number: " + imageNumber);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("featured_image_number", imageNumber);
                    ed.putLong("featured_image_timestamp", currentTime);
                    ed.apply();
                }

                Collections.shuffle(list, new Random(imageNumber));

                return list;
            }

            return null;
        }

        /**
         * Maps item position to an image number, wrapping around the shuffled list: with 4
         * indices, position 6 uses element 6 % 4 = 2. With no list it gives 0.
         */
        private int pickIndex(List indices, int index) {
            if (indices != null && index >= 0)
                return (Integer)indices.get(index % indices.size());
            else
                return 0;
        }

        /**
         * Runs on the background thread. A cleared fragment reference surfaces as a caught
         * NullPointerException and cancels the task. The request URL is the subclass description
         * with the language and country appended, and a refresh sets the cache age to 0 to force a
         * new download. Each entry of the "data" array is kept only when its effid parses to
         * non-zero and an effect can be built from it. Its thumbnail is then replaced by the
         * featured image URL. A parse error stops the loop but keeps the items already collected,
         * while a missing response returns null.
         */
        protected List fetchFeatures(String... ignore) {

            ArrayList feat = new ArrayList();
            Context context = null;
            HomeFragmentBase fragmentBase = null;

            try{
                context =  ((HomeFragmentBase)fragmentRef.get()).getContext();
                fragmentBase = ((HomeFragmentBase)fragmentRef.get());
            }catch (NullPointerException e){
                AppUtils.logError(TAG, "Error, context null");
            }

            if (context == null || fragmentBase == null){
                this.cancel(true);
                return null;
            }

            String lang = AppUtils.getLanguageCode(context);
            String country = app.effects.AppUtils.getCountryCode(context);

            long cacheDuration = this.refreshRequested ? 0 : CACHE_DURATION_MS;
            String jsonRes = null;

            try{
                String description = fragmentBase.getFeaturedDescription(context);
                jsonRes = new XmlLoader(context).getXml(description + "&lang=" + lang + "&country=" + country, cacheDuration);
                AppUtils.logSilent(TAG, "Features JSON response: " + jsonRes);
            }catch(OutOfMemoryError ex){
                AppUtils.logException(ex);
            }

            if(jsonRes == null) return null;
            List pictFeatures = shuffledIndices(context);
            try{
                JSONObject root = AppUtils.parseJsonResponse(jsonRes);
                if (root != null) {
                    JSONArray data = root.getJSONArray("data");
                    for (int i = 0 ; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        int effid = AppUtils.parseIntOrDefault(json.getString("effid"), 0);
                        String title = json.getString("title");
                        String url = fragmentBase.getFeaturedUrl(context, effid, pickIndex(pictFeatures, i));
                        BaseEffect effect = LazyMenuFragment.createEffectFromJson(fragmentBase.getActivity(), json, false);
                        AppUtils.logDebug(TAG, "name " + title + " url " + url);
                        if (effid != 0) {
                            if (effect != null) {
                                effect.thumbnail_url = url;
                                feat.add(new ImageViewPagerAdapter.PagerItem(title, effid, url, effect));
                            }
                        }
                    }
                }
            }catch(Exception e){
              AppUtils.logDebug(TAG, "Failed to parse JSON " + jsonRes);
            }

            return feat;
        }

        /**
         * Hands the list to the fragment, if it still exists, with the page to restore, then
         * clears the refresh flag.
         */
        protected void deliverResult(List output){
            super.onPostExecute(output);
            if (fragmentRef.get() != null)
                ((HomeFragmentBase)fragmentRef.get()).showFeatured(output, this.position, this.refreshRequested);
            this.refreshRequested = false;
        }

        @Override
        protected Object doInBackground(Object[] ignore) {
            return fetchFeatures((String[])ignore);
        }

        @Override
        protected void onPostExecute(Object output){
            deliverResult((List)output);
        }
    }

    /**
     * Queues the category refresh 60 s ahead; each run queues the next until stopAutoRefresh
     * removes it.
     */
    private void scheduleAutoRefresh() {
        AppUtils.logDebug(TAG, "resume animation pager");
        if (handler != null)
            handler.postDelayed(autoRefreshRunnable, 60*1000);
    }

    private void stopAutoRefresh() {
        if (handler != null) {
            AppUtils.logDebug(TAG, "stop animation pager");
            handler.removeCallbacks(autoRefreshRunnable);
        }
    }

    /**
     * Looks up the category with the given id and asks it to refresh. The callback redraws the
     * list and stops the timer once the category reports it has finished. A missing category also
     * stops the timer. Without an adapter the runnable only reschedules itself.
     */
    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(TAG, "autoRefreshing Home");
            if (categoryAdapter != null) {
                int index = -1;
                for (int i =0; i < categoryAdapter.getCount(); i++) {
                    if (categoryAdapter.getCategoryId(i).equals("my_user_painnt")) {
                        index = i;
                        break;
                    }
                }

                HomeCategoryAdapter.Category category = (HomeCategoryAdapter.Category) categoryAdapter.getItem(index);

                if (category == null) {
                    stopAutoRefresh();
                    return;
                }

                OnFinishedListener listener = new OnFinishedListener() {
                    @Override
                    public void onFinished(boolean finished) {
                        if (listView != null) listView.invalidate();
                        if (finished) stopAutoRefresh();
                    }
                };

                category.refresh(getActivity(), listener, featuredListener);
            }

            scheduleAutoRefresh();
        }
    };

    /**
     * Queues the next carousel step 5000 ms ahead.
     */
    private void resumePager() {
        AppUtils.logDebug(TAG, "resume animation pager");
        if (handler != null)
            handler.postDelayed(pageAdvancer, 5000);
    }

    private void stopPageAnimation() {
        if (handler != null) {
            AppUtils.logDebug(TAG, "stop animation pager");
            handler.removeCallbacks(pageAdvancer);
        }
    }

    /**
     * Puts the favorites row back at the top when it is not already first, tells the wrapped
     * adapter, and reloads its contents. All other rows are then asked to refresh their own
     * adapters. The list must already carry the header, because its adapter is cast to
     * HeaderViewListAdapter.
     */
    protected void addFavoritesCategory() {
        BaseAdapter adapter = (BaseAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
        if (!((HomeCategoryAdapter.Category)categories.get(0)).id.equals("favs")) {
            AppUtils.logDebug(TAG, "list favorites added! " + favoritesCategory);
            categories.add(0, favoritesCategory);
            adapter.notifyDataSetChanged();
        }
        favoritesCategory.reload(getActivity(), isUnlocked());

        for (Iterator catI = categories.iterator(); catI.hasNext(); ) {
            HomeCategoryAdapter.Category category = (HomeCategoryAdapter.Category)catI.next();
            if (category != favoritesCategory)
                category.refreshAdapter();
        }
    }

    /**
     * Removes the first row whose id is "favs" and notifies the wrapped adapter. Nothing happens
     * if the list or its adapter is missing or if no such row exists.
     */
    protected void removeFavorites() {
        HeaderViewListAdapter headerListAdapter = listView != null ? (HeaderViewListAdapter)listView.getAdapter() : null;
        BaseAdapter adapter = headerListAdapter != null ? ((BaseAdapter) headerListAdapter.getWrappedAdapter()) : null;
        if (adapter != null && categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (((HomeCategoryAdapter.Category) categories.get(i)).id.equals("favs")) {
                    AppUtils.logDebug(TAG, "list favorites removed! " + favoritesCategory);
                    categories.remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Binds the header starting from page 0; with refresh false the carousel then starts from its
     * middle item.
     */
    private void reloadHeader(boolean refresh) {
        bindHeader(refresh, 0);
    }

    @Override
    public void onRefresh() {
        AppUtils.logDebug(TAG, "onRefresh");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.removeHeaderView(header);
                header = inflater.inflate(LayoutIds.viewpager_home_header, listView, false);
                reloadHeader(true);

                loadCategories(true);// reload all categories

                // stop refresh after 2 secs
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Dismisses the progress dialog if present and clears the field, so repeated calls do nothing.
     */
    public void hideProgress() {
        AppUtils.logDebug(TAG, "hide progressDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public void openSearch(String clue) {
        ((DrawerActivity) getActivity()).showSearch(clue);
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        AppUtils.logDebug(TAG, "onCreate");

        setHasOptionsMenu(true); // This will enable the menu

        Bundle args = getArguments();
        if (args != null) {
            AppUtils.logDebug(TAG, "I have bundle " + args);
            started = args.getBoolean("started", false);
            int effid = args.getInt("effid");
            if (effid != 0) {
                AppUtils.logDebug(TAG, "Selected effect " + effid);
                String photoUrl = args.getString("selected_photo");
                if (photoUrl != null)
                    AppUtils.logDebug(TAG, "Selected photo " + photoUrl);
            }
        }
    }

    /**
     * This will inflate our menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The size item is always hidden here. The unlock item is made visible only while locked,
        // and its default visibility comes from the menu resource. The search view's inner views
        // are looked up by AppCompat ids to restyle the text, button and plate. From SDK 23 the
        // theme-aware getColor overload is used.
        AppUtils.logDebug(TAG, "onCreateOptionsMenu");
        inflater.inflate(MenuIds.fml_menu, menu);

        changeSizeItem = menu.findItem(ViewIds.change_size);
        unlockItem = menu.findItem(ViewIds.unlock_icon);

        changeSizeItem.setVisible(false);
        if(!isUnlocked()){
            unlockItem.setVisible(true);
        }

        // Get the SearchView and style it
        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        AppUtils.logDebug(TAG, "searchView: " + searchView);
        if (searchView != null) {
            ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
            SearchView.SearchAutoComplete searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);

            AppUtils.logDebug(TAG, "searchview setup");

            searchText.setHint("");
            searchText.setContentDescription(getString(StringResources.insert_search_text_here));
            if (AppConfig.SDK_VERSION >= 23) {
                searchText.setTextColor(getResources().getColor(ColorRes.search_text_color, null));
                searchText.setHintTextColor(getResources().getColor(ColorRes.search_hint_text_color, null));
            } else {
                searchText.setTextColor(getResources().getColor(ColorRes.search_text_color));
                searchText.setHintTextColor(getResources().getColor(ColorRes.search_hint_text_color));
            }
            searchButton.setImageResource(DrawableIds.drawer_menu_search);
            searchPlate.setBackgroundResource(DrawableIds.texfield_searchview_holo_light);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Create the views of our fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: the header is inflated against the list, for layout parameters only,
        // before reloadHeader finds the pager inside it. loadCategories must come after, because
        // it attaches that header to the list. The intent is handled 300 ms later, and when locked
        // the ads and subclass data are set up behind the trial check.
        this.inflater = inflater;
        // Inflate the layout for this fragment
        root = inflater.inflate(LayoutIds.home_fragment, container, false);

        // Locate your ListView in your layout file
        listView = root.findViewById(ViewIds.home_listview_categories);

        header = inflater.inflate(LayoutIds.viewpager_home_header, listView, false);

        adContainer = root.findViewById(ViewIds.ad_home);

        swipeRefreshLayout = root.findViewById(ViewIds.home_swipedown_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(ColorRes.refresh_color,
                ColorRes.refresh_color_2,
                ColorRes.refresh_color_3,
                ColorRes.refresh_color_4);

        reloadHeader(false);
        loadCategories(false);

        new Handler().postDelayed(this::onDelayedStart, 300);

        if (!isUnlocked()) {
            AdManager.runWithTrialCheck(getContext(), this::initialize);
        }

        return root;
    }

    /**
     * Clear resources to prevent memory leaks
     */
    @Override
    public void onDestroy() {
        // Clears the category adapter and closes any open progress dialog after the framework's
        // own cleanup.
        super.onDestroy();

        categoryAdapter.clear();
        hideProgress();
    }

    /**
     * Method to handle clicks on the menu options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opening search hides the size and unlock items before the drawer activity shows its
        // search UI.
        if (item.getItemId() == ViewIds.action_search) {
            if (changeSizeItem != null)
                changeSizeItem.setVisible(false);
            if (unlockItem != null)
                unlockItem.setVisible(false);

            openSearch("");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the pager animation and the auto refresh
     */
    @Override
    public void onPause() {
        // Stops both timers so nothing runs against the views while the fragment is paused.
        super.onPause();
        stopPageAnimation();
        stopAutoRefresh();
    }

    /**
     * Resumes the pager animation and the auto refresh
     */
    @Override
    public void onResume() {
        // Restarts the carousel and the category timer. The pending refresh is removed before a
        // new one is queued, so resuming never leaves two copies scheduled.
        super.onResume();
        resumePager();
        refreshActivity();
        stopAutoRefresh();
        scheduleAutoRefresh();
    }

    @Override
    public void onResult(boolean result) {
        swipeRefreshLayout.setEnabled(result);
    }

    /**
     * Page limit is 5, or 4 when unlocked.
     */
    public int getPageLimit() {
        int limit = 5;

        if (isUnlocked()) {
            limit -= 1;
        }
        return limit;
    }

    /**
     * Shows the stored banner in the ad_home container, behind the trial check.
     */
    protected void loadHomeAd() {
        AdManager.runWithTrialCheck(getContext(), new Runnable() {
            @Override
            public void run() {
                AdManager.showBanner(getActivity(), ViewIds.ad_home, adView);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int current_item = 0;
        if (pager != null) {
            stopPageAnimation();
            current_item = pager.getCurrentItem();
        }

        stopAutoRefresh();
        super.onConfigurationChanged(newConfig);

        if (!isUnlocked()) {
            AdManager.runWithTrialCheck(getContext(), new Runnable() {
                @Override
                public void run() {
                    final View c = adContainer.findViewById(ViewIds.ad_home);
                    c.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadHomeAd();
                                        getExclusiveEffects();
                                    }
                                });
                        }
                    }, 250);
                }
            });
        }
        AppUtils.logDebug(TAG, "onConfChanges refresh: true");
        bindHeader(true, current_item);
        resumeRunnable.run();
        scheduleAutoRefresh();
    }

    private void refreshActivity() {
        DrawerActivity activity = (DrawerActivity)getActivity();
    }
}
