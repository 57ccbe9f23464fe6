/*
 * Backs a vertical list of home categories, each row showing a name and a horizontal RecyclerView
 * whose adapter is owned by its Category object. A Category starts loading as soon as it is built.
 * startLoad clears the target list and runs a LoadCategoryTask, which gets JSON from favorites,
 * purchases, an inline "local_json: " url or a cached fetch, and parses each array element into a
 * BaseEffect off the main thread. It then appends them and notifies the adapter in onPostExecute.
 * refresh loads into a separate pending list and temporary adapter, then copies progress fields of
 * shared-style effects onto the matching items already shown.
 */
package app.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvotra.components.adapters.NPALinearLayoutManager;
import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.CommunityFragment;

import app.base2.HomeFragmentBase;
import app.base2.LazyMenuFragment;
import app.base2.OtherAppsFragment;

import app.dialog.CustomDialog;

import app.effects.BooleanCallback;
import app.effects.Favorites;

import app.model.BaseEffect;
import app.model.LocalCategory;
import app.model.SharedStyleEffect;
import app.model.Tutorial;

import app.net.XmlLoader;

import app.billing.PurchaseUtils;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.util.AppConfig;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter listing the home categories, each one with a horizontal list of
 * elements loaded in the background.
 */
public class HomeCategoryAdapter extends BaseAdapter {

    /**
     * Static and shared by all categories: startLoad increments it only on the thread-pool path
     * while it is below 9, and finishLoad decrements it when any task finishes.
     */
    private static int runningLoads = 0;

    private final LayoutInflater inflater;
    private final HomeCategoryAdapter.OnChildClickListener listener;
    /**
     * Receives true when a category's horizontal list becomes idle, false for any other scroll
     * state.
     */
    private final BooleanCallback scrollListener;
    /**
     * Null after clear(), which makes getCount return 0 and the getters return null or 0.
     */
    private List<Category> categories;

    public HomeCategoryAdapter(Activity a, List<Category> categories,
                               OnChildClickListener listener,
                               BooleanCallback scrollListener) {
        // Only the inflater is kept from the activity.
        this.inflater = a.getLayoutInflater();
        this.categories = categories;
        this.listener = listener;
        this.scrollListener = scrollListener;
    }

    /**
     * Reports the positions stored in the Category, not the adapter row position.
     */
    private void onCategoryChildClick(Category cat, View v) {
        AppUtils.logDebug("HomeCategoriesAdapter", "cat.position: " + cat.position +
                " , cat.child_position: " + cat.childPosition);
        listener.onChildClick(cat.position, cat.childPosition);
    }

    /**
     * Empties the caller's list too, since that same list object was stored, then drops the
     * reference.
     */
    public void clear() {
        if (categories != null) {
            categories.clear();
        }
        categories = null;
    }

    /**
     * Returns null for an out-of-range position or after clear().
     */
    public String getCategoryId(int position) {
        if (categories != null  && position >= 0 && position < getCount()) {
            return categories.get(position).id;
        }
        return null;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if (categories != null  && i >= 0 && i < getCount()) {
            return categories.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if (categories != null  && i >= 0 && i < getCount()) {
            // The id's hash serves as the row id, so the id must be non-null; two ids with equal
            // hashes give equal row ids.
            return categories.get(i).id.hashCode();
        }
        return 0;
    }

    /**
     * Holder pattern: the layout manager and RecyclerView setup happen once per inflated row, and
     * recycled rows only rebind data.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CategoryHolder holder;
        if (view == null) {
            holder = new CategoryHolder();
            view = inflater.inflate(LayoutIds.home_category, viewGroup, false);

            holder.nameView = (TextView) view
                    .findViewById(ViewIds.category_name);

            holder.moreButton = view.findViewById(ViewIds.category_more);

            holder.layoutView = view.findViewById(ViewIds.category_layout);

            NPALinearLayoutManager layoutManager = new NPALinearLayoutManager(
                    view.getContext(), LinearLayoutManager.HORIZONTAL, false);

            holder.listView = (RecyclerView) view.findViewById(ViewIds.category_listview);

            // Tells RecyclerView its size does not depend on the adapter contents, so content
            // changes do not force a full relayout.
            holder.listView.setHasFixedSize(true);
            holder.listView.setLayoutManager(layoutManager);

            view.setTag(holder);

        } else {
            holder = (CategoryHolder)view.getTag();
        }

        // getItem returns null out of range or after clear(); such a row is returned without
        // rebinding.
        final Category cat = (Category) this.getItem(position);

        if (cat != null) {
            holder.nameView.setText(cat.name);

            AppUtils.logDebug("HomeCategoriesAdapter", "cat.name: " + cat.name +
                    ", cat.position: " + cat.position +
                    ", cat.child_position: " + cat.childPosition);
            holder.layoutView.setOnClickListener(v -> onCategoryChildClick(cat, v));


            AppUtils.logDebug("HomeCategoriesAdapter", "setting " + cat.items.size() +
                    " elements to simple adapter in cat " + cat.name);
            // The adapter lives in the Category, so loaded items survive row recycling and
            // reattach when the row shows that category again.
            holder.listView.setAdapter(cat.adapter);

            // Removes the listener from the row's previous binding; otherwise a recycled row would
            // collect listeners and report once per old binding.
            holder.listView.clearOnScrollListeners();
            holder.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    scrollListener.onResult(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }

        return view;
    }

    public interface OnChildClickListener {
        public void onChildClick(int parentPosition, int childPosition);
    }

    /**
     * One home category. items backs adapter, which is what the row shows; pendingItems and
     * tempAdapter exist only during a refresh.
     */
    public static class Category {
        public final String id;
        public final String name;
        public final String url;
        public final int position;
        public final int childPosition;
        public boolean expanded;
        public List<BaseEffect> pendingItems;
        public List<BaseEffect> items;
        private final SimpleLazyAdapter adapter;
        private final boolean autoRefresh;
        private SimpleLazyAdapter tempAdapter;

        /**
         * eraseCache is stored as autoRefresh. startLoad hands expanded on to the task's
         * eraseCache field, which is passed to createEffectFromJson, and hands this eraseCache on
         * as ignoreCache, which forces a zero cache age.
         */
        public Category(Activity a, String id, String name,
                        String url, int position, int childPosition,
                        boolean expanded, boolean eraseCache) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.position = position;
            this.childPosition = childPosition;
            ArrayList<BaseEffect> list = new ArrayList<>();
            this.items = list;
            this.adapter = new SimpleLazyAdapter(a, id, list);
            this.autoRefresh = eraseCache;
            this.expanded = expanded;
            // Loading starts in the constructor; a null activity skips it and leaves items empty.
            startLoad(a, id, url, items, adapter, expanded, eraseCache, null);
        }

        /**
         * The list is cleared and the adapter notified before the load, so the shown row is empty
         * until the task finishes. Below SDK 11 no task is started at all.
         */
        private static void startLoad(Activity a, String id,
                                      String url, List<BaseEffect> items,
                                      SimpleLazyAdapter adapter,
                                      boolean expanded, boolean eraseCache, Runnable onDone) {
            if (a == null) {
                return;
            }
            items.clear();
            adapter.notifyDataSetChanged();
            if (AppConfig.SDK_VERSION >= 11) {
                // Up to 9 counted loads go to the thread pool and run in parallel; beyond that,
                // execute() queues the task on AsyncTask's serial executor, one after another.
                if (runningLoads < 9) {
                    runningLoads++;
                    HomeCategoryAdapter.LoadCategoryTask lastTask = new HomeCategoryAdapter.LoadCategoryTask(
                            a, id, url, expanded, items, adapter, eraseCache, onDone);

                    lastTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new HomeCategoryAdapter.LoadCategoryTask(
                            a, id, url, expanded, items, adapter, eraseCache, onDone).execute();
                }
            }
        }

        /**
         * Loads into a new pending list with ignoreCache set, so the fetch uses a zero cache age.
         * The shown list stays unchanged until onDone merges progress into it.
         */
        public void refresh(final Activity a, final HomeFragmentBase.OnFinishedListener listener,
                            final CustomDialog mDialog) {
            if (a == null) {
                return;
            }

            Runnable onDone = new Runnable() {
                @Override
                public void run() {
                    // Stays true unless a matched shared effect has progress below 100. It also
                    // stays true when the shown adapter is empty, in which case nothing is merged.
                    boolean allFinished = true;
                    if (adapter != null && !adapter.isEmpty()) {
                        AppUtils.logDebug("ADAPTER DEBUG", "tmp_adapter getCount " +
                                (tempAdapter != null ? tempAdapter.getItemCount() : 0));
                        if (tempAdapter != null) {

                            for (int i = 0; i < tempAdapter.getItemCount(); i++) {
                                BaseEffect elem = tempAdapter.getItem(i);
                                if (elem == null || !(elem instanceof SharedStyleEffect)) {
                                    continue;
                                }
                                /* Look for the same effect near the same position in the shown list */
                                BaseEffect oldElem = null;
                                // For new item i, the shown positions i to i+4 are compared by
                                // item id with effid; for example, new item 2 can match shown
                                // items 2 to 6. Items that moved backward or more than four places
                                // forward get no match.
                                for (int j = i; j < i + 5; j++) {
                                    if (adapter.getItemId(j) == elem.effid){
                                        oldElem = adapter.getItem(j);
                                        break;
                                    }
                                }
                                if (oldElem != null && oldElem instanceof SharedStyleEffect) {
                                    SharedStyleEffect newEffect = (SharedStyleEffect)elem;
                                    if (newEffect.progress < 100) {
                                        allFinished = false;
                                    }
                                    SharedStyleEffect oldEffect = (SharedStyleEffect)oldElem;
                                    // Copies the fields onto the existing object, so the shown
                                    // list keeps the same instances and only needs a redraw.
                                    oldEffect.progress = newEffect.progress;
                                    oldEffect.canceled = newEffect.canceled;
                                    oldEffect.shared = newEffect.shared;
                                    oldEffect.failed = newEffect.failed;
                                    oldEffect.lowerCategory = newEffect.lowerCategory;
                                    oldEffect.weight = newEffect.weight;
                                    oldEffect.userId = newEffect.userId;
                                }
                                // The dialog tracking this effect id gets the new element's
                                // progress even when no shown item matched; the cast holds because
                                // of the instanceof check above.
                                if (mDialog != null &&
                                        mDialog.mode == elem.effid) {
                                    mDialog.showProgress(a, (SharedStyleEffect) elem);
                                }
                            }
                        }
                        // Only when the shown adapter is non-empty are the pending list and
                        // temporary adapter discarded and the row redrawn.
                        pendingItems.clear();
                        if (tempAdapter != null) {
                            tempAdapter.clear();
                            tempAdapter = null;
                        }
                        refreshAdapter();
                    }

                    // The listener is called even when nothing was merged.
                    if (listener != null) {
                        listener.onFinished(allFinished);
                    }
                }
            };

            // Each refresh gets its own list and temporary adapter, replacing any from an earlier
            // refresh.
            ArrayList<BaseEffect> list = new ArrayList<>();
            pendingItems = list;
            tempAdapter = new SimpleLazyAdapter(a, id, list);
            startLoad(a, id, url, pendingItems, tempAdapter, expanded, true, onDone);

        }

        @Override
        public boolean equals(Object o) {
            // Two categories are equal when id and name match; url, positions and loaded items are
            // ignored.
            if (!(o instanceof Category)) {
                return false;
            }
            Category c = (Category)o;
            return (id.equals(c.id) && name.equals(c.name));
        }

        public void refreshAdapter() {
            adapter.notifyDataSetChanged();
        }

        public void reload(Activity a, boolean eraseCache) {
            // Argument order matters: this eraseCache reaches the task's eraseCache field, and the
            // cache bypass comes from autoRefresh, the flag given at construction. items is
            // cleared before the load.
            startLoad(a, id, url, items, adapter, eraseCache, autoRefresh, null);
        }
    }

    private static class CategoryHolder {
        public TextView nameView;
        public RecyclerView listView;
        public View moreButton;
        public View layoutView;
    }

    /**
     * Loads elements on a background thread, then adds them to items and notifies the adapter on
     * the main thread. It holds the
     * activity only weakly, so activityRef.get() may return null by the time a step runs.
     */
    public static class LoadCategoryTask extends AsyncTask<Void, Void, Void> {

        /**
         * The activity is held weakly, so every activityRef.get() may return null, including the
         * values passed to parsers and loaders.
         */
        private final WeakReference<Activity> activityRef;
        private final List<BaseEffect> items;
        private final SimpleLazyAdapter adapter;
        private final String id;
        private final String url;
        private final boolean eraseCache;
        private final Runnable onDone;
        /**
         * Not final: loadCategory resets it after its first use.
         */
        private boolean ignoreCache;
        /**
         * Filled on the background thread and added to items only in finishLoad on the main
         * thread, so the background thread never writes to the shared items list.
         */
        private final List<BaseEffect> loaded = new ArrayList<>();

        public LoadCategoryTask(Activity activity, String id, String url,
                                boolean eraseCache,
                                List<BaseEffect> items,
                                SimpleLazyAdapter adapter, boolean ignoreCache, Runnable onDone) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.items = items;
            this.adapter = adapter;
            this.id = id;
            this.url = url;
            this.eraseCache = eraseCache;
            this.ignoreCache = ignoreCache;
            this.onDone = onDone;
        }

        /**
         * Chooses a parser by category id. An OutOfMemoryError is logged and yields null, which
         * the caller skips.
         */
        private BaseEffect parseElement(String catId, JSONObject obj) {
            BaseEffect response = null;
            AppUtils.logSilent("HomeCategoriesAdapter", "parse lao json " +
                    obj.toString() + " id " + catId);

            try {
                switch (catId) {
                    case "community":
                        response = ApiCreationClasses.Creation.parseLao(obj);
                        break;
                    case "other_apps":
                        response = OtherAppsFragment.parseAppInfo(activityRef.get(), obj);
                        break;
                    case "local_item":
                        response = LocalCategory.fromJson(obj);
                        break;
                    case "tutorials":
                        response = Tutorial.fromJson(obj);
                        break;
                    default:
                        response = LazyMenuFragment.createEffectFromJson(activityRef.get(),
                                obj, eraseCache);
                        break;
                }
            } catch (final OutOfMemoryError e) {
                AppUtils.logError("HomeCategoriesAdapter", "OutOfMemoryError parsing lao " + e);
            }
            AppUtils.logSilent("HomeCategoriesAdapter", "parsed lao " + response);

            return response;
        }

        /**
         * These three ids use a one-hour cache age; other network categories use one day.
         */
        private boolean usesShortCache(String cat) {
            return cat.equals("free_today") || cat.equals("free") ||
                    cat.equals("community");
        }

        protected Void loadCategory(Void... voids) {

            String response = null;
            // Favorites and purchases come from local JSON strings instead of the network.
            if (id.equals("favs")) {
                response = Favorites.getFavsJsonString(activityRef.get());
            } else if (id.equals("purchased")) {
                response = PurchaseUtils.getPurchasedJsonString(activityRef.get());
            } else if (url.startsWith("local_json: ")) {

                // The prefix "local_json: " is 12 characters, so substring(12) leaves only the
                // JSON after it.
                response = url.substring(12);
                AppUtils.logDebug("HomeCategoriesAdapter", "local json " + response);
            } else {
                long cacheMillis;
                // A zero cache age forces a fresh fetch.
                if (ignoreCache) {
                    cacheMillis = 0;
                    ignoreCache = false;
                } else if (usesShortCache(id)) {
                    cacheMillis = 1000 * 60 * 60; /* 1 Hour */
                } else {
                    cacheMillis = 1000 * 60 * 60 * 24; /* 1 Day */
                }
                // Featured creation urls go through CommunityFragment's fetch; other urls go
                // through XmlLoader with the same cache age.
                if (url.contains("/featured/creations")) {
                    response = CommunityFragment.fetchXmlWithContext(activityRef.get(),
                            url, null, cacheMillis, false);
                } else {
                    // An OutOfMemoryError or NullPointerException from the loader leaves response
                    // null, which the check below handles.
                    try {
                        response = new XmlLoader(activityRef.get()).getXml(url, cacheMillis);
                    } catch (OutOfMemoryError e) {

                    } catch(NullPointerException e){}
                }
            }
            try {
                AppUtils.logSilent("HomeCategoriesAdapter", "id: " + id + ", cat elements response " + response);
            } catch (OutOfMemoryError e) {
                AppUtils.logError("HomeCategoriesAdapter", "OOM");
            }
            AppUtils.logDebug("HomeCategoriesAdapter", "id: " + id + ", url: " + url);

            // With no response nothing is parsed; finishLoad still runs and appends the empty
            // loaded list.
            if (response == null) {
                AppUtils.logError("HomeCategoriesAdapter", "ERROR response is null " +
                        "url: " + url + " id:" + id);
                return null;
            }

            try {
                JSONObject jobj = AppUtils.parseJsonOrThrow(response);
                JSONArray jarray;
                // Community responses keep their elements under "creations", all others under
                // "data".
                if (id.equals("community")) {
                    jarray = jobj.getJSONArray("creations");
                } else {
                    jarray = jobj.getJSONArray("data");
                }
                for (int i = 0; i < jarray.length(); i++ ) {
                    // Errors are caught per element, so a bad element is skipped without dropping
                    // the rest.
                    try {
                        JSONObject elemObj = jarray.getJSONObject(i);

                        BaseEffect curr_elem = parseElement(id, elemObj);
                        if (curr_elem != null) {
                            loaded.add(curr_elem);
                        }
                    } catch(final OutOfMemoryError e) {
                        AppUtils.logError("HomeCategoriesAdapter", "OOM parsing element json " + i + " on " + response);
                    }
                    catch(final JSONException e) {
                        AppUtils.logError("HomeCategoriesAdapter", "Error parsing element json " + i + " on " + response);
                    }
                }
            } catch(final OutOfMemoryError e) {
                AppUtils.logError("HomeCategoriesAdapter", "OOM parsing category url response json " + response);
            }
            catch(final JSONException e) {
                AppUtils.logError("HomeCategoriesAdapter", "Error parsing category url response json " + response);
            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadCategory(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. It appends the parsed elements, notifies the adapter, then
         * posts onDone only if the activity is still reachable; otherwise a refresh's listener is
         * never called.
         */
        protected void finishLoad(Void result) {
            super.onPostExecute(result);
            runningLoads--;
            try {
                AppUtils.logSilent("HomeCategoriesAdapter", "elements: " + items.toString());
            } catch(ConcurrentModificationException e) {
                AppUtils.logException(e);
            }
            items.addAll(loaded);
            adapter.notifyDataSetChanged();
            if (onDone != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(onDone);
            }
        }

        @Override
        protected void onPostExecute(Void result){
            finishLoad(result);
        }
    }

}
