/*
 * Supplies the grid cells for a list of effects that is fetched page by page on background
 * threads. loadNextPage asks nextPageTask which page to fetch and starts a PageLoader thread for
 * it. The loader gets text from favorites, from purchases, or from XmlLoader using url + page +
 * urlSuffix. It parses the "data" JSON array into BaseEffect objects through the fragment's
 * createEffect, then appends them to items in page order under a lock on the adapter. For page 1
 * in some modes it also reads and writes counters in the default SharedPreferences and flags the
 * first stored-count items as new. getView inflates one of four layouts chosen by useFbLayout and
 * gridStyle, caches child views in a ViewHolder, and binds thumbnails, badges and text; onEmpty
 * and onEnd are posted to the activity's UI thread to report each load's outcome.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotra.components.views.ProgressWheel;

import app.base.DrawerActivity;
import app.base2.LazyMenuFragment;
import app.effects.Favorites;
import app.image.GlideHelper;
import app.model.BaseEffect;
import app.model.SharedStyleEffect;
import app.net.XmlLoader;
import app.billing.PurchaseUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items list is shared between loader threads, which append to it inside a block synchronized
 * on this adapter, and the UI thread, which reads it through getCount, getItem and getView.
 */
public class LazyGridAdapter extends BaseAdapter {

    /**
     * When true, getView shows or hides the market icon for each item; when false, the icon's
     * visibility is never touched.
     */
    private boolean showIcons = false;
    /**
     * Only consulted in the isCatTen branch of PageLoader.run, where it enables a debug log for
     * items whose tag lacks "free" when the fragment is not ad-free.
     */
    private boolean newsEnabled = false;

    /**
     * Set to true by nextPageTask once the last page has arrived, and by loads from the favorites
     * or purchases source; while it is true, loadNextPage starts no new thread.
     */
    private boolean loading = false;
    /**
     * Each page load copies this value into a local flag, and updateCounter and needsRefresh may
     * clear that local copy.
     */
    private boolean newsFlag = false; // flag whether to refresh the new items list
    /**
     * useFbLayout forces this to 100; the values 360, 60 and 80 each select a different layout and
     * binding path in getView.
     */
    private int gridStyle = 0; // the grid thumbnail size in dp
    /**
     * The 360 layout may lower this to the screen height in getView, and the lowered value then
     * stays in use for later rows and for the frame sizes.
     */
    private int thumbSize = 0; // the thumbnail size in pixels

    /**
     * The gap requestedPages - receivedPage is the number of pending pages, which nextPageTask
     * keeps from growing past 5.
     */
    private int requestedPages = 0; // last page that was requested
    /**
     * Only advanced inside the lock in PageLoader.run, and only by one page at a time, so pages
     * are appended strictly in sequence.
     */
    private int receivedPage = 0; // last page that was received

    private Activity activity = null; // the activity using this
    /**
     * Holds BaseEffect objects; it stays null when the constructor returns early, and getCount
     * then reports 0.
     */
    private List items = null;
    private LayoutInflater inflater = null;
    /**
     * The values "Favorites" and "Purchases" select local sources. Any other value is a prefix:
     * url "x?p=", page 2 and suffix "&s" give the request key "x?p=2&s".
     */
    private String url = null;
    private String urlSuffix = null;

    /**
     * Posted when the source returns nothing, when page 1 has an empty data array, or when the
     * response cannot be handled.
     */
    private Runnable onEmpty = null;
    /**
     * Posted after a page's items have been handled, or when a page beyond the first comes back
     * empty.
     */
    private Runnable onEnd = null;
    /**
     * Passed unchanged to fetcher.getXml with each remote request; it may be null.
     */
    private Long cacheTime = null;

    private XmlLoader fetcher = null;
    /**
     * Queried for its modes (search, user styles, isCatTen, isCatTwenty, ad-free) and used to
     * build each BaseEffect from its JSON.
     */
    private LazyMenuFragment settings = null;

    private boolean useFbLayout = false;
    /**
     * Counts the nextPageTask calls that returned null because loading was throttled; on the third
     * such call a loader for receivedPage + 1 is returned and the counter is reset.
     */
    private int retryCount = 0;
    /**
     * Zero means the end of the list is not known yet. Otherwise it holds the last page that had
     * data, which is set when a later page comes back empty.
     */
    private int lastPage = 0;

    /**
     * Hosts a fragment-style grid when fbLayout is true, otherwise uses gridStyle as the thumbnail
     * size in dp; the newsFlag, showIcons and newsEnabled values are kept for page loading and
     * binding.
     */
    public LazyGridAdapter(Activity activ, LazyMenuFragment fb, int gridStyle,
                           Long cacheTime, String url, String urlSuffix,
                           Runnable onEnd, Runnable onEmpty,
                           boolean newsFlag, boolean showIcons, boolean newsEnabled,
                           boolean fbLayout) {

        // With a null activity or url every field keeps its default, so items stays null, getCount
        // returns 0 and getView cannot inflate.
        if (activ == null || url == null) {
            return;
        }

        inflater = (LayoutInflater)activ.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = activ;
        useFbLayout = fbLayout;
        // The fragment layout always uses a 100 dp cell, ignoring the gridStyle argument.
        if (fbLayout) {
            this.gridStyle = 100;
        } else {
            this.gridStyle = gridStyle;
        }

        thumbSize = AppUtils.dpToPx(activ, this.gridStyle);
        this.showIcons = showIcons;
        items = new ArrayList<>();
        this.newsFlag = newsFlag;
        settings = fb;
        this.cacheTime = cacheTime;
        this.onEnd = onEnd;
        this.onEmpty = onEmpty;
        this.url = url;
        this.urlSuffix = urlSuffix;
        this.newsEnabled = newsEnabled;
        fetcher = new XmlLoader(activity.getBaseContext());

    }

    /**
     * Click handler that swaps an image for its large thumbnail. It holds the activity only
     * through a WeakReference, so a listener kept by a view does not keep the activity reachable.
     */
    private static class LargeThumbListener implements View.OnClickListener {

        private WeakReference activityRef;

        private ImageView image;
        private String thumbUrl;

        public LargeThumbListener(Activity activity, ImageView image, String thumbUrl) {
            activityRef = new WeakReference(activity);
            this.image = image;
            this.thumbUrl = thumbUrl;
        }

        @Override
        public void onClick(View v) {
            AppUtils.logDebug("LazyAdapterGridAdvanced", "loading large thumb for "
                    + thumbUrl);
            // String.replace changes every "md" in the URL, so ".../md_12_3.jpg" becomes
            // ".../lg_12_3.jpg", and any other "md" in the path changes too.
            String thumbUrlLarge = thumbUrl.replace("md", "lg");

            // activityRef.get() returns null once the activity has been collected, and that null
            // is passed on to GlideHelper as is.
            GlideHelper.loadLargeThumb((Context) activityRef.get(),
                    thumbUrl, thumbUrlLarge, image,
                    DrawableIds.no_thumb, true);
        }

    }

    /**
     * Caches a row's child views in the row's tag. The frame views are filled only when
     * isSpecialApp holds at inflation time, and progress, failedCorner and author only with
     * useFbLayout.
     */
    private class ViewHolder {

        public TextView name, description;

        public ImageView image;

        public ImageView marketIcon;

        public ImageView newCorner, favCorner;

        public LinearLayout buttonCard;

        public ImageView frameRose;
        public ImageView frameGirl;
        public ImageView frameCity;
        public ImageView frameParrot;
        public ImageView frameOldcar;
        public ImageView frameFruit;

        /**
         * Fb style fragments
         */
        public ProgressWheel progress;

        public FrameLayout failedCorner;

        public TextView author;

    }

    /**
     * Downloads and parses one page. The lock is the adapter itself, the same monitor that
     * loadNextPage synchronizes on, whereas run() is synchronized only on this loader instance.
     */
    private class PageLoader implements Runnable {
        private final Object lock = LazyGridAdapter.this;

        private int page;

        public PageLoader(final int page) {
            this.page = page;
        }

        /**
         * Optionally saves the counters first, then reads the stored count under cacheKey and
         * flags that many leading items of the page as new. Every caller passes a count of 0 and a
         * timestamp of 0L. With needsUpdate true and a non-negative old count, saveCounts
         * therefore takes its expiry branch, writing effid -1 and count 0, so no item gets
         * flagged. With needsUpdate false and a stored count of 3 on a 20-item page, items 0 to 2
         * are flagged. The method always returns false.
         */
        private boolean loadCachedItems(boolean needsUpdate, int numeroEffects,
                                        int oldcount, String cacheKey, long countLastModified,
                                        List preAgregados, boolean isPremium) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity.getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();

            if (needsUpdate) {
                saveCounts(numeroEffects, oldcount, 0L,
                        countLastModified, editor, isPremium);
            }

            // SharedPreferences.apply updates the in-memory values at once, so this read already
            // sees anything saveCounts has just written.
            int count = PreferenceManager.getDefaultSharedPreferences(
                    activity.getBaseContext()).getInt(cacheKey, 0);

            AppUtils.logDebug("LazyAdapterGridAdvanced", "Preference " + cacheKey +
                    ": " + count);
            // If the stored count is larger than the page's item list, only the items present are
            // marked.
            for (int i = 0; i < count && i < preAgregados.size(); i++) {

                // TODO se aplica el badge viejo!
                BaseEffect aux = (BaseEffect) preAgregados
                        .get(i);
                aux.setNew(true);
                // Removing the item and inserting it again at the same index keeps both the list
                // order and its size.
                preAgregados.remove(i);
                preAgregados.add(i, aux);
            }

            editor.apply();
            return false;
        }

        /**
         * Runs once for each item of page 1 when the flag is set outside search mode, and returns
         * the running count. effId is the stored id and effid is the current item's id. With no
         * stored id (-1) it records the count, this item's id and the current time. When it
         * reaches the stored id it hands the count to saveCounts. Otherwise it adds one, up to 9.
         * Example: stored id 500 and items 510, 505, 500 give counts 1 and 2, then saveCounts(2,
         * ...).
         */
        private int updateCounter(boolean newsFlag, int page,
                                  int numeroEffects, int effId, int effid, int oldCount,
                                  long maxAge, long countLastModified,
                                  String cacheKey, String effIdKey, String cacheTimeKey,
                                  boolean isPremium) {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity.getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();

            if (newsFlag && page == 1 && !settings.isSearchMode()) {
                if (effId == -1) {
                    // set effid
                    if (AppConfig.testNews)
                        numeroEffects = 3;

                    if (editor != null) {
                        editor.putInt(cacheKey, numeroEffects);
                        editor.putInt(effIdKey, effid);
                        editor.putLong(cacheTimeKey, System.currentTimeMillis());
                        editor.putBoolean("news_flag", false);
                        editor.apply();
                    }
                } else if (effId == effid) {
                    saveCounts(numeroEffects, oldCount, maxAge, countLastModified,
                            editor, isPremium);
                } else {
                    // The count stops growing at 9, however many items come before the stored id.
                    if (numeroEffects < 9)
                        numeroEffects++;
                }
            }

            return numeroEffects;
        }

        /**
         * Returns false once the counting for this page is finished: either the stored record was
         * just created (first page, no stored id), or the item with the stored id has been
         * reached. Clearing the flag stops updateCounter from acting on the items that follow.
         */
        private boolean needsRefresh(boolean newsFlag, int effId, int effid) {
            boolean savesFlag = newsFlag;

            if ((newsFlag && page == 1 && !settings.isSearchMode() && effId == -1)
                    || effId == effid) {
                savesFlag = false;
            }

            return savesFlag;
        }

        @Override
        public synchronized void run() {

            // Background priority keeps the download from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Download the page and add its items to the list
            if (settings == null || items == null) {
                if (activity != null && onEmpty != null)
                    activity.runOnUiThread(onEmpty);

                return;
            }

            List<BaseEffect> pageItems = new ArrayList<>();

            int effId = -1;
            int numeroEffects = 0;
            int oldCount = 0;
            boolean flag = newsFlag;
            int premNumEffects = 0;
            int premEffid = -1;
            long countLastModified = 0;
            long premiumcount_lastModified = 0;

            // The stored counters are read only for page 1 with the flag set; on other pages the
            // ids stay -1 and the counts and timestamps stay 0.
            if (activity != null && flag && page == 1) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(activity.getBaseContext());
                oldCount = prefs.getInt("news_count", 0);
                effId = prefs.getInt("news_effid", -1);
                premNumEffects = prefs.getInt("premium_count", 0);
                premEffid = prefs.getInt("premium_effid", -1);
                countLastModified = prefs.getLong("count_lastModified", 0);
                premiumcount_lastModified = prefs.getLong("premium_count_lastModified",
                        0);
            }

            // 3600000 ms is 60 × 60 × 1000, one hour. saveCounts treats a counter older than this
            // as expired.
            long oneHour = 3600000;

            long current = System.currentTimeMillis();

            Date d1 = new Date(countLastModified);
            Date d2 = new Date(current);

            AppUtils.logDebug("LazyAdapterGridAdvanced", "last modified count: " + countLastModified +
                    ", current:" + current);
            AppUtils.logDebug("LazyAdapterGridAdvanced", "last modified count date: " + d1 +
                    ", current date:" + d2);

            AppUtils.logDebug("GET XML", "news_flag: " + flag + ", news_count: " + numeroEffects +
                    ", news_effid: " + effId + ", count_lastModified: " + countLastModified +
                    ", old_count: " + oldCount);

            String xml;
            String key = "";

            /**
             * xml url request
             */
            if (url == null) {
                AppUtils.logDebug("LazyAdapterGridAdvanced", "mUrl null here");
                if (activity != null && onEmpty != null)
                    activity.runOnUiThread(onEmpty);

                return;
            }

            // Local sources take no page number, so every page gives the same text. Setting
            // loading to true stops loadNextPage from starting further pages, and key stays "".
            if (url.equals("Favorites")) {

                AppUtils.logDebug("LazyAdapterGridAdvanced", "favorites");
                xml = null;
                if (activity != null)
                    xml = Favorites.getFavsJsonString(activity);

                setLoading(true);

            } else if (url.equals("Purchases")) {

                AppUtils.logDebug("LazyAdapterGridAdvanced", "purchases");
                xml = null;
                if (activity != null)
                    xml = PurchaseUtils.getPurchases(activity);

                setLoading(true);

            } else {

                key = url + page + urlSuffix;
                AppUtils.logDebug("LazyAdapterGridAdvanced", "url " + key);

                xml = null;
                if (fetcher != null) {
                    try {
                        xml = fetcher.getXml(key, cacheTime);
                    } catch (OutOfMemoryError e) {
                        AppUtils.logException(e);
                    }
                }
            }

            // An empty or missing response calls clearCache with the key (which is "" for local
            // sources) and reports onEmpty.
            if (xml == null || xml.equals("")) {
                AppUtils.logError("LazyAdapterGridAdvanced", "Response Null or Empty");
                if (fetcher != null)
                    fetcher.clearCache(key);

                if (activity != null && onEmpty != null)
                    activity.runOnUiThread(onEmpty);
                return;
            }

            try {
                AppUtils.logSilent("LazyAdapterGridAdvanced", "Response: " + xml);

                // A parse failure or a missing "data" array throws into the outer catch, which
                // ends in onEmpty.
                JSONObject jObject = AppUtils.parseJsonOrThrow(xml);

                JSONArray jsonArray = jObject.getJSONArray("data");

                // An empty array on page 1 means there is no data at all. On a later page it marks
                // the end: with lastPage 0, an empty page 4 sets lastPage to 3. A later empty page
                // 6 leaves it at 3, because 6 > 3.
                if (jsonArray.length() == 0) {
                    if (page == 1) {
                        AppUtils.logError("LazyAdapterGridAdvanced", "jsonArray Empty");

                        if (activity != null && onEmpty != null)
                            activity.runOnUiThread(onEmpty);
                    } else {
                        if (lastPage == 0 || page <= lastPage) {
                            lastPage = page - 1;
                        }
                        if (activity != null && onEnd != null)
                            activity.runOnUiThread(onEnd);
                    }

                    return;
                }

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject c = null;
                    int effid = 0;
                    try {
                        c = jsonArray.getJSONObject(i);

                        // effid is parsed from "effid" only when "id" is missing or empty, and
                        // stays 0 otherwise. A non-numeric value throws NumberFormatException,
                        // which skips just this item.
                        if (c.optString("id").equals("")) {

                            effid = Integer.parseInt(c.optString("effid"));
                        }

                        // Entries whose ulocation is "u1" are skipped before counting and never
                        // become items.
                        if (c.optString("ulocation").equals("u1")) {
                            continue;
                        }

                        if (settings.isCatTen()) {
                            String tag = c.optString("tag").toLowerCase(Locale.US);

                            if (newsEnabled) {
                                if (!settings.isAdFree() && !tag.contains("free")) {
                                    AppUtils.logDebug("LazyAdapterGridAdvanced",
                                            effid + ", not free!");
                                }
                            }

                            numeroEffects = updateCounter(flag, page,
                                    numeroEffects, effId, effid,
                                    oldCount,
                                    oneHour, countLastModified,
                                    "news_count", "news_effid",
                                    "count_lastModified", false);

                            flag = needsRefresh(flag, effId, effid);
                        }

                        // This branch shares numeroEffects and flag with the news branch, but
                        // reads and writes the premium keys and ids.
                        if (settings.isCatTwenty() && !settings.isSearchMode()) {

                            numeroEffects = updateCounter(flag, page,
                                    numeroEffects, premEffid, effid,
                                    premNumEffects,
                                    oneHour, premiumcount_lastModified,
                                    "premium_count", "premium_effid",
                                    "premium_count_lastModified", true);

                            flag = needsRefresh(flag, premEffid, effid);
                        }

                        LazyMenuFragment sett = settings;
                        JSONObject c1;

                        c1 = jsonArray.getJSONObject(i);

                        BaseEffect item = sett.createEffect(c1, false);

                        if (item == null) {
                            AppUtils.logError("LazyAdapterGridAdvanced",
                                    "LazyAdapterObject was Null: Failed to construct LazyAdapterObject");
                            continue;
                        } else {
                            try {
                                pageItems.add(item);
                            } catch (OutOfMemoryError e) {
                                AppUtils.logException(e);
                            }
                        }
                    } catch (NumberFormatException e) {
                        AppUtils.logError("LazyAdapterGridAdvanced", "Effid ERROR");
                        AppUtils.logException(e);
                    } catch (JSONException e) {
                        AppUtils.logError("LazyAdapterGridAdvanced", "JsonOBJECT ERROR");
                        AppUtils.logException(e);

                    } catch (OutOfMemoryError e) {
                        AppUtils.logException(e);
                    }

                } // for

                // Only one counter set is applied, and isCatTen takes precedence when both modes
                // hold.
                if (settings.isCatTen() && (page == 1 && !settings.isSearchMode())) {
                    loadCachedItems(flag, 0, oldCount, "news_count", 0L, pageItems, false);
                } else if (settings.isCatTwenty() && (page == 1 && !settings.isSearchMode())) {
                    loadCachedItems(flag, 0, premNumEffects,
                            "premium_count", 0L, pageItems, true);
                }

                // Makes up to five checks, one second apart, waiting until the previous page has
                // been appended. Example: pages 1 and 2 are started together and page 2 finishes
                // first. It sees receivedPage 0, which is not 1, so it sleeps, and appends once
                // page 1 has set receivedPage to 1. If five checks pass without a match, this
                // page's items are dropped.
                int i = 0;
                do {
                    AppUtils.logDebug("GET XML", "waiting lock");
                    synchronized (lock) {
                        AppUtils.logDebug("GET XML", "last page " + receivedPage +
                                " received page " + page);
                        if (receivedPage == page - 1) {
                            AppUtils.logDebug("LazyAdapterGridAdvanced", "pageItems: " + pageItems.size());

                            for (int k = 0; k < pageItems.size(); k++) {
                                items.add(pageItems.get(k));

                                // In user-style mode, ustyles_count is kept at the largest item
                                // count seen. With 10 stored, adding the 12th item writes 12.
                                if (settings.isUserStyleMode()) {
                                    SharedPreferences def = PreferenceManager.
                                            getDefaultSharedPreferences(activity);
                                    if (def.getInt("ustyles_count", 0) < getCount()) {
                                        AppUtils.logDebug("LazyAdapterGridAdvanced",
                                                "list.getCount: " + getCount());
                                        def.edit().putInt("ustyles_count", getCount()).apply();
                                    }
                                }
                            }

                            receivedPage = page;
                            break;
                        } else if (page <= receivedPage) {
                            AppUtils.logDebug("GET", "REPETIDO");
                            break;
                        } else {
                            // Once loading is set, the loader stops waiting instead of sleeping
                            // through its remaining checks.
                            if (isLoading()) {
                                break;
                            }
                        }
                    }
                    try {
                        AppUtils.logDebug("GET XML", "sleep 1000");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        AppUtils.logException(e);
                    }

                    i++;

                } while (i < 5);

                // onEnd is posted whether or not the items were appended.
                if (activity != null && onEnd != null)
                    activity.runOnUiThread(onEnd);
                return;
            } catch (Exception | OutOfMemoryError e) {
                // any failure while handling the response reports an empty result
            }

            // Reached only through the catch, because every successful path above returns.
            if (activity != null && onEmpty != null)
                activity.runOnUiThread(onEmpty);
        }

    }

    /**
     * Clicking a frame loads the large version of that frame's URL into the row's main image, not
     * into the frame itself.
     */
    private void loadFrame(String thumbUrl, ImageView image, ViewHolder holder) {
        GlideHelper.loadThumbForActivity(activity, thumbUrl, image,
                DrawableIds.no_thumb);

        image.setOnClickListener(new LargeThumbListener(activity,
                holder.image, thumbUrl));
    }

    /**
     * Each of the six frame views gets a square side of one sixth of thumbSize minus 3 dp, in
     * pixels. All six share one LayoutParams instance.
     */
    private void setupFrames(View rowView, ViewHolder viewHolder) {
        viewHolder.frameRose = (ImageView) rowView.findViewById(ViewIds.frame_rose);
        viewHolder.frameGirl = (ImageView) rowView.findViewById(ViewIds.frame_girl);
        viewHolder.frameCity = (ImageView) rowView.findViewById(ViewIds.frame_city);
        viewHolder.frameParrot = (ImageView) rowView.findViewById(ViewIds.frame_parrot);
        viewHolder.frameOldcar = (ImageView) rowView.findViewById(ViewIds.frame_oldcar);
        viewHolder.frameFruit = (ImageView) rowView.findViewById(ViewIds.frame_fruit);

        int defThumb_dp = Math.round(thumbSize / 6f);
        defThumb_dp -= AppUtils.dpToPx(activity, 3);
        AppUtils.logDebug("LazyAdapterGridAdvanced", "defThumb_dp: " + defThumb_dp);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                defThumb_dp, defThumb_dp);
        viewHolder.frameRose.setLayoutParams(layoutParams3);
        viewHolder.frameGirl.setLayoutParams(layoutParams3);
        viewHolder.frameCity.setLayoutParams(layoutParams3);
        viewHolder.frameParrot.setLayoutParams(layoutParams3);
        viewHolder.frameOldcar.setLayoutParams(layoutParams3);
        viewHolder.frameFruit.setLayoutParams(layoutParams3);
    }

    /**
     * Always clears news_flag. If the new count exceeds the old one, it writes the count and the
     * current time under the premium or news keys. Otherwise, if countLastModified + maxAge is
     * already past, it resets the stored id to -1 and writes the count and time; for example, a
     * one-hour maxAge with a counter last changed two hours ago triggers the reset. With a null
     * editor nothing is written.
     */
    private void saveCounts(int numeroEffects, int oldcount,
                            long maxAge, long countLastModified,
                            SharedPreferences.Editor editor,
                            boolean isPremium) {

        if (editor != null) {
            editor.putBoolean("news_flag", false);
            if (numeroEffects > oldcount) {
                AppUtils.logDebug("GET XML", "Agranda COUNT");

                if (isPremium) {
                    editor.putLong("premium_count_lastModified",
                            System.currentTimeMillis());
                    editor.putInt("premium_count", numeroEffects);
                } else {
                    editor.putLong("count_lastModified", System.currentTimeMillis());
                    editor.putInt("news_count", numeroEffects);
                }
            } else {
                if ((countLastModified + maxAge) < System.currentTimeMillis()) {
                    AppUtils.logDebug("LazyAdapterGridAdvanced", "Setea EN -1");

                    if (isPremium) {
                        editor.putInt("premium_effid", -1);
                        editor.putLong("premium_count_lastModified", System.currentTimeMillis());
                        editor.putInt("premium_count", numeroEffects);
                    } else {
                        editor.putInt("news_effid", -1);
                        editor.putLong("count_lastModified", System.currentTimeMillis());
                        editor.putInt("news_count", numeroEffects);
                    }

                } else {
                    AppUtils.logDebug("LazyAdapterGridAdvanced", "NO HACE NADAAAA");
                }
            }

            editor.apply();
        }

        AppUtils.logDebug("GET XML", "news_count: " + numeroEffects +
                ", count_lastModified: " + countLastModified);
    }

    /**
     * True only when the package name is one of the three listed and the grid uses the 360 size.
     */
    private boolean isSpecialApp() {
        String app = activity.getPackageName();
        return ((app.equals("com.zalrotix")
                || app.equals("com.superphotofull")
                || app.equals("io.zentevan.painnt"))
                && gridStyle == 360);
    }

    /**
     * Returns null when no page should be fetched now. If the last page is known and already
     * received, it sets loading and stops. If the last page is known but not yet received, or more
     * than 5 pages are pending, the first two calls return null and the third re-requests
     * receivedPage + 1. Example: requestedPages 8 and receivedPage 2 gives 6 pending, so null,
     * null, then page 3. In every other case the next page number is reserved.
     */
    private PageLoader nextPageTask() {
        if (lastPage != 0) {
            if (receivedPage == lastPage) {
                // caught up with the last load
                setLoading(true);

                return null;

            } else {
                if (retryCount > 1) {
                    retryCount = 0;
                    return new PageLoader(receivedPage + 1);
                }

                ++retryCount;
                return null;
            }
        } else {
            if (requestedPages - receivedPage > 5) {
                // too many pending pages, avoid loading task
                if (retryCount > 1) {
                    retryCount = 0;
                    return new PageLoader(receivedPage + 1);
                }

                ++retryCount;
                return null;
            }
        }

        return new PageLoader(++requestedPages);
    }

    /**
     * Shows the description when it is non-empty and hides it otherwise. For the special apps it
     * builds six frame URLs from the thumbnail's directory. Example: thumbnail "a/b/x_locked.jpg"
     * with effid 7 splits into "a", "b", "x_locked.jpg", giving "a/b/md_7". The rose frame then
     * gets "a/b/md_7_6_locked.jpg", and the other frames use the suffixes _1 to _5.
     */
    private void bindFrames(BaseEffect item, ViewHolder viewHolder) {
        if (viewHolder.description != null) {
            if (item.description != null && !item.description.equals("")) {
                viewHolder.description.setText(item.description);
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                if (isSpecialApp() && item.appicon_res == 0) {
                    viewHolder.description.setVisibility(View.GONE);
                } else {
                    viewHolder.description.setVisibility(View.GONE);
                }
            }
        }

        if (isSpecialApp()) {
            String[] frameArray = item.thumbnail_url.split("/");
            StringBuilder frameUrl = new StringBuilder();
            String locked = "";
            if (item.thumbnail_url.contains("_locked")) {
                locked = "_locked";
            }

            for (int j = 0; j < (frameArray.length - 1); j++) {
                frameUrl.append(frameArray[j]);
                frameUrl.append("/");

            }

            frameUrl.append("md_");
            frameUrl.append(item.effid);

            loadFrame(frameUrl + "_6" + locked + ".jpg",
                    viewHolder.frameRose, viewHolder);

            loadFrame(frameUrl + "_1" + locked + ".jpg",
                    viewHolder.frameGirl, viewHolder);

            loadFrame(frameUrl + "_2" + locked + ".jpg",
                    viewHolder.frameCity, viewHolder);

            loadFrame(frameUrl + "_3" + locked + ".jpg",
                    viewHolder.frameParrot, viewHolder);

            loadFrame(frameUrl + "_4" + locked + ".jpg",
                    viewHolder.frameOldcar, viewHolder);

            loadFrame(frameUrl + "_5" + locked + ".jpg",
                    viewHolder.frameFruit, viewHolder);

        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Uses the effect's effid as the row id, and returns 0 for positions outside the list.
     */
    @Override
    public long getItemId(int position) {

        if (items != null && position >= 0 && position < items.size()) {
            return ((BaseEffect) items.get(position)).effid;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        // Inflation and view lookup happen only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (rowView == null) {

            // The fragment layout uses a thumbSize-wide cell with a square image 5 px smaller,
            // sized with FrameLayout params.
            if (useFbLayout) {
                rowView = inflater.inflate(LayoutIds.fbgrid_styles, null);
                View contentFrame = rowView.findViewById(ViewIds.image_frame);
                contentFrame.setLayoutParams(new AbsListView.LayoutParams(
                        thumbSize, ViewGroup.LayoutParams.WRAP_CONTENT));

                View imgFrame = rowView.findViewById(ViewIds.image);
                imgFrame.setLayoutParams(new FrameLayout.LayoutParams(
                        thumbSize - 5, thumbSize - 5));

            } else if (gridStyle == 360) {
                int screenH = AppUtils.getDisplayHeight(
                        activity.getWindowManager().getDefaultDisplay());
                AppUtils.logDebug("LazyAdapterGridAdvanced", "screenSize: " +
                        screenH + ", mThumbdp: " + thumbSize);
                // The lowered thumbSize is stored in the field, so later rows and the frame sizes
                // use the clamped value.
                if (thumbSize > screenH) {
                    thumbSize = screenH;
                }

                rowView = inflater.inflate(LayoutIds.fbgrid_md_giant, null);

                View contentFrame = rowView.findViewById(ViewIds.image_frame);
                contentFrame.setLayoutParams(new AbsListView.LayoutParams(
                        thumbSize, ViewGroup.LayoutParams.WRAP_CONTENT));

                View imgFrame = rowView.findViewById(ViewIds.image);
                imgFrame.setLayoutParams(new LinearLayout.LayoutParams(
                        thumbSize - 5, thumbSize - 5));

            } else if (gridStyle == 60 || gridStyle == 80) {
                rowView = inflater.inflate(LayoutIds.fbgrid, null);

                View contentFrame = rowView.findViewById(ViewIds.image_frame);
                contentFrame.setLayoutParams(new AbsListView.LayoutParams(
                        thumbSize, thumbSize));

                View imgFrame = rowView.findViewById(ViewIds.image);
                imgFrame.setLayoutParams(new FrameLayout.LayoutParams(
                        thumbSize, thumbSize));

            } else {
                rowView = inflater.inflate(LayoutIds.fbgrid_md, null);

                View contentFrame = rowView.findViewById(ViewIds.image_frame);
                contentFrame.setLayoutParams(new AbsListView.LayoutParams(
                        thumbSize, ViewGroup.LayoutParams.WRAP_CONTENT));

                View imgFrame = rowView.findViewById(ViewIds.image);
                imgFrame.setLayoutParams(new LinearLayout.LayoutParams(
                        thumbSize - 5, thumbSize - 5));
            }


            viewHolder = new ViewHolder();
            viewHolder.name = (TextView)rowView.findViewById(ViewIds.effName);
            viewHolder.image = (ImageView)rowView.findViewById(ViewIds.image);

            viewHolder.buttonCard = (LinearLayout)rowView.findViewById(
                    ViewIds.button_card);

            if (viewHolder.buttonCard != null) {
                AppUtils.postTouchDelegate(rowView.findViewById(ViewIds.effName_frame),
                        viewHolder.buttonCard);
            }

            viewHolder.marketIcon = (ImageView) rowView.findViewById(
                    ViewIds.icon_market);

            viewHolder.newCorner = (ImageView) rowView.findViewById(ViewIds.corner_new);
            viewHolder.favCorner = (ImageView) rowView.findViewById(ViewIds.corner_fav);

            viewHolder.description = (TextView)rowView.findViewById(
                    ViewIds.effDescription);

            if (useFbLayout) {
                viewHolder.progress = (ProgressWheel) rowView.findViewById(ViewIds.style_progress);
                viewHolder.failedCorner = (FrameLayout) rowView.findViewById(ViewIds.failed_corner);
                viewHolder.author = (TextView) rowView.findViewById(ViewIds.effAutor);
            }

            // The frames exist only when the app check passes at inflation time; bindFrames relies
            // on them being set up here.
            if (isSpecialApp()) {
                setupFrames(rowView, viewHolder);
            }

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        BaseEffect item = getItem(position);

        if (viewHolder.buttonCard != null) {

            // The activity must be a DrawerActivity. The button is shown only for items with
            // appicon_res 0 when createDialog returns a listener.
            View.OnClickListener mClickListener = (View.OnClickListener) ((DrawerActivity)activity)
                    .createDialog(item, settings.isUserStyleMode());

            if (item.appicon_res == 0 && mClickListener != null) {
                viewHolder.buttonCard.setVisibility(View.VISIBLE);
                viewHolder.buttonCard.setOnClickListener(mClickListener);

            } else {
                viewHolder.buttonCard.setVisibility(View.GONE);
            }
        }

        // Only the 360 size binds frames and description; other sizes leave the description view
        // untouched.
        if (gridStyle == 360) {
            bindFrames(item, viewHolder);
        }

        loadThumbnail(item.thumbnail_url, viewHolder.image);

        if (useFbLayout) {
            if (item instanceof SharedStyleEffect) {
                SharedStyleEffect styleEffect = (SharedStyleEffect) item;

                if (styleEffect.failed && settings.isUserStyleMode()) {
                    viewHolder.failedCorner.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.failedCorner.setVisibility(View.GONE);
                }

                if (styleEffect.username != null && !styleEffect.username.equals("")) {
                    viewHolder.author.setText(styleEffect.username);
                    viewHolder.author.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.author.setVisibility(View.GONE);
                }

                // An unfinished upload in user-style mode shows the wheel: it spins at 0 unless
                // the upload failed, and otherwise shows linear progress and fades the image, so
                // progress 40 gives 0.4 for both.
                if (styleEffect.progress < 100 && settings.isUserStyleMode()) {
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    if (styleEffect.progress == 0 && !styleEffect.failed) {
                        viewHolder.progress.spin();

                    } else {
                        viewHolder.progress.setLinearProgress(true);
                        viewHolder.progress.setProgress(styleEffect.progress / 100f);
                        viewHolder.image.setAlpha(styleEffect.progress / 100f);
                    }

                } else {
                    // Recycled rows may still carry an earlier item's faded alpha, so a finished
                    // item resets it to 1.
                    viewHolder.image.setAlpha(1f);

                    if (viewHolder.progress != null) {
                        viewHolder.progress.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Se muestra o no el icono de market
        if (showIcons) {
            // A non-zero appicon_res is the resource shown as the market icon.
            if (item.appicon_res != 0) {
                viewHolder.marketIcon.setImageResource(item.appicon_res);
                viewHolder.marketIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.marketIcon.setVisibility(View.GONE);
            }
        }

        if (item.corner_news) {
            viewHolder.newCorner.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newCorner.setVisibility(View.GONE);
        }

        // Favorites are checked by the effid string on every bind, so a change shows up the next
        // time the row is drawn.
        if (Favorites.isFavorite(Integer.toString(item.effid), activity)) {
            viewHolder.favCorner.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favCorner.setVisibility(View.GONE);
        }

        // For the 60 and 80 sizes the name view's visibility stays as inflated.
        if (gridStyle == 60 || gridStyle == 80) {
            // small grids show no name

        } else if (item.name != null && !item.name.equals("")) {
            viewHolder.name.setText(item.name);
            viewHolder.name.setVisibility(View.VISIBLE);
        } else {
            viewHolder.name.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Clear items so that list can be populated again
     */
    public void reset() {
        // lastPage, retryCount and the loading flag keep their values.
        items.clear();
        // Zeroing both counters lets nextPageTask request page 1 again and lets the loader for
        // page 1 pass the sequence check.
        requestedPages = 0;
        receivedPage = 0;
    }

    /**
     * Returns the LazyAdapterObject at a specific index
     */
    @Override
    public BaseEffect getItem(int position) {
        // Positions outside the list throw from List.get; null is returned only when items was
        // never created.
        if (items != null) {
            return (BaseEffect)items.get(position);
        }

        return null;
    }

    // Loads a thumbnail from its url
    private void loadThumbnail(String thumbURL, ImageView image) {
        // The 360 size loads the large thumbnail, deriving its URL the same way LargeThumbListener
        // does; other sizes request a 260-sized thumbnail.
        if (gridStyle == 360) {
            AppUtils.logDebug("LazyAdapterGridAdvanced", "set image gen loading large thumb for " +
                    thumbURL);
            String thumbUrlLarge = thumbURL.replace("md", "lg");

            GlideHelper.loadLargeThumb(activity, thumbURL, thumbUrlLarge, image,
                    DrawableIds.no_thumb, true);

        } else {
            GlideHelper.loadThumbSized(activity, thumbURL, image,
                    DrawableIds.no_thumb, 260);
        }
    }

    /**
     * Synchronized on the adapter, the same monitor the loaders append under. Returns true only
     * when a new thread was started.
     */
    public synchronized boolean loadNextPage() {
        if (!isLoading()) {
            // Launch a new load task
            PageLoader task = nextPageTask();
            if (task == null) {
                return false;
            }

            new Thread(null, task, "PageDownloader").start();
            return true;
        }

        return false;
    }

    private void setLoading(final boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * With activity null, loaders skip posting onEmpty and onEnd.
     */
    public void detach() {
        activity = null;
    }

    /**
     * Restores the activity used for callbacks, inflation context and preferences, possibly a
     * different instance from the one given to the constructor.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }

}
