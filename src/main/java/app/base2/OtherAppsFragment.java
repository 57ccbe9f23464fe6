/*
 * Shows a list of other apps loaded from a remote JSON feed and opens an app's store link when its
 * row is tapped. The fragment creates an adapter in onCreateView and again on every configuration
 * change. Each adapter builds the request URL, starts a background task that downloads and parses
 * the feed into AppInfo items, and swaps them in on the UI thread. A tap sends a stats request on
 * a new thread and opens the entry's follow URL. onDestroy releases the current adapter, clearing
 * its list and activity reference.
 */
package app.base2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.effects.Analytics;
import app.image.GlideHelper;
import app.model.BaseEffect;
import app.net.HttpUtils;
import app.net.XmlLoader;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsFragment extends BaseProgressFragment {

    private OtherAppsAdapter adapter;

    private ListView listView;

    /**
     * Builds the feed URL from the last dotted segment of the package name, a tablet flag when the
     * screen is wider than 700 dp, and a platform. For example, "a.b.foo" on a 600 dp phone gives
     * OTHER_APPS_URL + "foo&platform=android&lang=" plus the language code.
     */
    public static String buildOtherAppsUrl(Activity activity) {

        String packageName = activity.getString(StringResources.package_name);

        // lastIndexOf returns -1 when there is no dot, so +1 gives 0 and the whole name is kept.
        packageName = packageName.substring(packageName.lastIndexOf('.') + 1);

        String url = AppConfig.OTHER_APPS_URL + packageName;

        String device = "";

        // The comparison is strict, so a width of exactly 700 dp does not count as a tablet.
        if (AppUtils.getScreenWidthDp(activity.getWindowManager().getDefaultDisplay()) > 700)
            device = "&device=tablet";

        String lang = AppUtils.getLanguageCode(activity);

        Locale loc = Locale.getDefault();

        String manufacturer = Build.MANUFACTURER;

        // The match is case-sensitive. Only on a match is the manufacturer, lowercased in the
        // default locale, sent as the platform.
        if (manufacturer.equals(AppConfig.AMAZON_STORE_NAME)) {
            url += "&platform=" + manufacturer.toLowerCase(loc)
                    + "&lang=" + lang + device;

        } else {

            url += "&platform=android&lang=" + lang + device;
        }

        return url;
    }

    /**
     * The stats thread starts before the intent is built, so the request is sent even if launching
     * fails. Any exception from logging, parsing or startActivity, such as no activity handling
     * the URI, is caught and logged.
     */
    public static void launchMarket(Activity activity, AppInfo appInfo) {

        Intent gotoMarket = new Intent(Intent.ACTION_VIEW);

        Runnable stats = new StatsRunnable(appInfo.statsUrl);

        new Thread(stats).start();

        try {

            Analytics.logEvent(activity, "market", "go_market", appInfo.name);

            gotoMarket.setData(Uri.parse(appInfo.followUrl));

            activity.startActivity(gotoMarket);

        } catch (Exception e) {

            AppUtils.logError("market",
                    "Error launching market app otherapps");
        }
    }

    /**
     * Returns null when context is null or when any of the keys app, image_url, follow_url or
     * stats_url is missing, because getString throws and the exception is logged here. A missing
     * description becomes "" through optString. An entry is also dropped when this app's package
     * suffix starts with the lowercased app name. For example, suffix "photofx" and app "Photo" is
     * dropped, and an empty app name always matches.
     */
    public static AppInfo parseAppInfo(Context context, JSONObject appObject) {

        if (context == null)
            return null;

        String packageName = context.getString(StringResources.package_name)
                .substring(context.getString(StringResources.package_name).lastIndexOf('.') + 1);

        try {

            String name = appObject.getString("app");

            String url = appObject.getString("image_url");

            String followUrl = appObject.getString("follow_url");

            String statsUrl = appObject.getString("stats_url");

            String description = appObject.optString("description");

            if (!packageName.startsWith(name.toLowerCase(Locale.US))) {

                return new AppInfo(name, url, followUrl, statsUrl, description);

            }

        } catch (JSONException ex) {

            AppUtils.logError(("CustomFragment"),
                    "Exception in read app info "
                            + appObject);

        }

        return null;
    }

    /**
     * Replaces the adapter so rows use the layout for the new orientation. The new adapter starts
     * its own download. Relies on listView having been set in onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        AppUtils.logDebug("OTHERAPPS", "onCONFIG "
                + newConfig.orientation);

        adapter = new OtherAppsAdapter(getActivity(),
                                            newConfig.orientation);

        listView.setAdapter(adapter);

        listView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.otherapps_fragment, null);

        AppUtils.logDebug("OTHERAPPS", "onCRATEVIEW");

        // Each row fades in over 250 ms while sliding down from one own-height above over 200 ms.
        // The 0.5 delay starts each row half an animation duration after the previous one.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);

        animation.setDuration(250);

        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(200);

        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);

        listView = (ListView) view.findViewById(ViewIds.list_otherapps);

        adapter = new OtherAppsAdapter(getActivity(),
                        getResources().getConfiguration().orientation);

        listView.setAdapter(adapter);

        listView.setLayoutAnimation(controller);

        listView.setDividerHeight(0);

        listView.setSmoothScrollbarEnabled(true);

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // After release, a load still in flight that has not yet read activityRef finds it null
        // and returns an empty list.
        if (adapter != null)
            adapter.release();

        listView = null;

    }

    public static OtherAppsFragment newInstance() {
        return new OtherAppsFragment();
    }

    /**
     * Each instance owns its item list and starts its own load when constructed. The activity is
     * held weakly, so a pending download does not keep it reachable.
     */
    private static class OtherAppsAdapter extends BaseAdapter {

        private String appSuffix;
        private WeakReference activityRef;
        /**
         * Replaced as a whole by showApps when a load finishes, and cleared then set to null by
         * release.
         */
        List items = new LinkedList();
        private LayoutInflater inflater;
        private int layoutId;

        public OtherAppsAdapter(Activity activity, int orientation) {

            activityRef = new WeakReference(activity);
            inflater = LayoutInflater.from(activity);

            // Only landscape on a tablet uses the land row layout; every other case uses the
            // normal one.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && app.effects.AppUtils.isTablet(activity))
                layoutId = LayoutIds.cat_other_app_land;
            else
                layoutId = LayoutIds.cat_other_app;


            initAppSuffix(activity);

            String url = OtherAppsFragment.buildOtherAppsUrl(activity);

            // The download runs off the UI thread; its result reaches showApps on the UI thread.
            new LoadAppsTask().execute(new String[]{url});
        }

        private void release() {

            activityRef.clear();

            items.clear();

            activityRef = null;

            items = null;

            inflater = null;
        }

        private void initAppSuffix(Context context) {

            appSuffix = context.getString(StringResources.package_name);

            appSuffix = appSuffix.substring(appSuffix.lastIndexOf('.') + 1);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the AppInfo; getView and the click handler read items
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view is reused unless its root id is cat_normal while the land layout is
         * current, or cat_land while the normal layout is current. For example, a cat_land view
         * with layoutId cat_other_app is discarded and a fresh row is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AppViewHolder holder;

            View view;

            // Reuse the recycled view unless it was inflated from the other orientation's layout
            if ((convertView != null) &&

                    (convertView.getId() != ViewIds.cat_normal || layoutId != LayoutIds.cat_other_app_land)

                            && (convertView.getId() != ViewIds.cat_land || layoutId != LayoutIds.cat_other_app)) {

                view = convertView;

                holder = (AppViewHolder) view.getTag();

            } else {

                AppUtils.logDebug("OTHERAPPS", "INFLATE");

                view = inflater
                        .inflate(layoutId, parent, false);

                holder = new AppViewHolder();

                holder.titleView = (TextView) view.findViewById(ViewIds.appnameOtherApps);

                holder.iconView = (ImageView) view.findViewById(ViewIds.imageOtherApps);

                holder.descriptionView = (TextView) view.findViewById(ViewIds.descriptionOtherApps);

                view.setTag(holder);
            }

            // items is a LinkedList, so get(position) walks the list.
            AppInfo appInfo = (AppInfo) items.get(position);

            holder.titleView.setText(appInfo.name);

            holder.descriptionView.setText(appInfo.description);

            // The icon is loaded from thumbnail_url, with no_thumb passed to the loader.
            GlideHelper.loadUrlMaximized((Activity) activityRef.get(), appInfo.thumbnail_url,
                    holder.iconView, DrawableIds.no_thumb);

            // The listener is reset on every bind so it carries this row's position; the item is
            // looked up again when the click happens.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OtherAppsFragment.launchMarket((Activity) activityRef.get(),
                            (AppInfo) items.get(position));
                }
            });

            return view;
        }

        private class LoadAppsTask extends AsyncTask {

            @Override
            protected Object doInBackground(Object[] objs) {
                String[] url = (String[]) objs;

                return fetchApps(url);
            }

            /**
             * Uses only the first URL and passes 86400000 ms (24 hours) to the loader as ttlMs.
             * Returns an empty list when the adapter was released, the activity is gone, or the
             * data is null or empty. A failure to parse the document or find its data array also
             * yields an empty list, because no entry has been added before those steps.
             */
            protected List fetchApps(String... sUrl) {

                List appList = new LinkedList();

                Long ttlMs = 86400000L;

                // The field is read once into a local, since release sets it to null.
                WeakReference ref = activityRef;

                if (ref == null)
                    return appList;

                Activity activity = (Activity) ref.get();

                if (activity == null)
                    return appList;

                XmlLoader xmlLoader = new XmlLoader(activity);

                String data = xmlLoader.getXml(sUrl[0], ttlMs);

                if ((data != null) && (!data.equals(""))) {
                    try {

                        JSONObject json;

                        AppUtils.logDebug("OtherApps",
                                "beggining parsing");

                        json = AppUtils.parseJsonOrThrow(data);

                        JSONArray apps = json.getJSONArray("data");

                        for (int i = 0; i < apps.length(); i++) {

                            try {

                                // parseAppInfo handles its own JSON errors, so this catch sees
                                // only an element that is not an object. That entry alone is
                                // skipped.
                                AppInfo appInfo = parseAppInfo(activity,
                                        apps.getJSONObject(i));

                                if (appInfo != null)
                                    appList.add(appInfo);

                            } catch (JSONException e) {

                                AppUtils.logError("json",
                                        "JSON ERROR");

                                AppUtils.logException(e);

                            }

                        }

                    } catch (JSONException e) {

                        AppUtils.logError("OtherApps",
                                "JSONException");

                        AppUtils.logException(e);

                    }
                }

                return appList;
            }

            @Override
            protected void onPostExecute(Object data) {
                showApps((List) data);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                updateProgress((Integer[]) values);
            }

            protected void updateProgress(Integer... vals) {
            }

            /**
             * Runs on the UI thread; an empty result leaves the list empty.
             */
            protected void showApps(List appInfo) {

                items = appInfo;

                notifyDataSetChanged();
            }
        }

        class AppViewHolder {
            TextView titleView;
            ImageView iconView;
            TextView descriptionView;
        }

    }

    /**
     * Sends a one-off request to the stats URL; the response is ignored.
     */
    private static class StatsRunnable implements Runnable {

        String url;

        public StatsRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {

            HttpUtils.getText(url);
        }
    }

    /**
     * followUrl is what launchMarket opens; statsUrl is what StatsRunnable requests.
     */
    public static class AppInfo extends BaseEffect {

        String followUrl;

        String statsUrl;

        public AppInfo(String name, String url, String followUrl, String statsUrl, String description) {

            super(0, 0, name, description, url, false, false);

            this.followUrl = followUrl;

            this.statsUrl = statsUrl;
        }
    }
}
