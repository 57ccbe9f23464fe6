/*
 * Shows a scrolling list of tutorials fetched from the API server and opens a tutorial's URL when
 * its row is tapped. The fragment sets a vertical layout manager and creates an adapter in
 * onCreateView, and a new adapter on every configuration change. Each adapter requests page 1,
 * parses the response's data array with Tutorial.fromJson on a background task, then swaps the
 * list in on the UI thread. onDestroy releases whichever adapter is attached to the RecyclerView
 * at that time.
 */
package app.base2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.effects.Analytics;
import app.image.GlideHelper;
import app.model.Tutorial;
import app.net.ServerSelector;
import app.net.XmlLoader;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import com.obvotra.components.adapters.NPALinearLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialFragment extends BaseProgressFragment {

    private TutorialAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * The port is inserted right after the server string, before the path. For example, package
     * "a.b.foo" and page 1 give <server>/json/tutorials/1?lang=<code>&app=foo&platform=android,
     * with ":4000" after <server> when USE_DEV_PORT is set.
     */
    public static String buildTutorialUrl(Activity activity, int page) {

        String packageName = activity.getString(StringResources.package_name);

        packageName = packageName.substring(packageName.lastIndexOf('.') + 1);

        String lang = AppUtils.getLanguageCode(activity);

        String portString = "";

        if (AppConfig.USE_DEV_PORT) {

            portString = ":4000";
        }

        String url = ServerSelector.getApiServer(activity) + portString + "/json/tutorials/" + page;

        url += "?lang=" + lang + "&app=" + packageName + "&platform=android";

        return url;
    }

    /**
     * Any exception from logging, URI parsing or startActivity is caught and logged, so a tutorial
     * with no matching viewer does nothing visible.
     */
    public static void openTutorial(Activity activity, Tutorial tutorial) {

        Intent gotoTutorial = new Intent(Intent.ACTION_VIEW);

        try {

            Analytics.logEvent(activity, "tutorial", "go_tutorial", tutorial.name);

            gotoTutorial.setData(Uri.parse(tutorial.url));

            activity.startActivity(gotoTutorial);

        } catch (Exception e) {

            AppUtils.logError("tutorial",
                    "Error launching tutorial");

        }
    }

    /**
     * The replacement adapter downloads page 1 again. Relies on recyclerView having been set in
     * onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        AppUtils.logDebug("TutorialFragment", "onConfig "
                + newConfig.orientation);

        adapter = new TutorialAdapter(getActivity(),
                newConfig.orientation);

        recyclerView.setAdapter(adapter);

        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.tutorial_fragment, null);

        AppUtils.logDebug("TutorialFragment", "onCreateView");

        // Rows fade in over 250 ms while sliding down from one own-height above over 200 ms, each
        // starting half a duration after the previous one.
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

        recyclerView = (RecyclerView) view.findViewById(ViewIds.list_tutorial);

        // The list is vertical and not reversed.
        final NPALinearLayoutManager layoutManager = new NPALinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new TutorialAdapter(getActivity(),
                getResources().getConfiguration().orientation);

        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutAnimation(controller);

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Releases the adapter currently attached, which after a configuration change is the
        // newest one.
        if (recyclerView.getAdapter() != null)
            ((TutorialAdapter) recyclerView.getAdapter()).release();

        recyclerView = null;

    }

    public static TutorialFragment newInstance() {

        return new TutorialFragment();
    }

    /**
     * Holds the activity weakly, so a pending download does not keep it reachable. The orientation
     * argument is accepted but every row uses the same layout.
     */
    private static class TutorialAdapter extends RecyclerView.Adapter {

        private WeakReference activityRef;
        List items = new LinkedList();

        public TutorialAdapter(Activity activity, int orientation) {

            activityRef = new WeakReference(activity);

            String url = buildTutorialUrl(activity, 1);

            new LoadTutorialsTask().execute(new String[]{url});
        }

        /**
         * FIT_CENTER scales the icon to fit inside the view while keeping its aspect ratio.
         */
        @Override
        public TutorialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate
                    (LayoutIds.cat_tutorial, parent, false);

            TutorialViewHolder vh = new TutorialViewHolder(v);

            vh.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            vh.iconView.invalidate();

            return vh;

        }

        /**
         * After this, bindItem skips binding because items is null, and a load still in flight
         * that has not yet read activityRef returns an empty list.
         */
        public void release() {

            items.clear();

            activityRef.clear();

            items = null;

            activityRef = null;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            TutorialViewHolder viewHolder = (TutorialViewHolder) holder;

            bindItem(viewHolder, position);

        }

        /**
         * Binds nothing when the adapter has been released. An out-of-range position is logged
         * instead of crashing. The click listener looks the tutorial up again by the captured
         * position when the tap happens.
         */
        public void bindItem(TutorialViewHolder tutorialViewHolder, final int position) {

            try {

                if (items != null) {

                    Tutorial tutorial = (Tutorial) items.get(position);

                    GlideHelper.loadUrlMaximized((Activity) activityRef.get(), tutorial.thumbnail_url,
                            tutorialViewHolder.iconView, DrawableIds.no_thumb);

                    tutorialViewHolder.titleView.setText(tutorial.name);

                    tutorialViewHolder.descriptionView.setText(tutorial.description);

                    tutorialViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            openTutorial((Activity) activityRef.get(), (Tutorial) items.get(position)
                            );
                        }
                    });
                }

            } catch (IndexOutOfBoundsException e) {

                AppUtils.logException(e);

            }
        }

        private class LoadTutorialsTask extends AsyncTask {

            @Override
            protected Object doInBackground(Object[] objs) {

                String[] url = (String[]) objs;

                return fetchTutorials(url);
            }

            /**
             * Uses only the first URL and passes 86400000 ms (24 hours) to the loader as ttlMs.
             * Returns an empty list when the adapter was released, the activity is gone, the data
             * is null or empty, or the document or its data array fails to parse. An entry that is
             * not an object, makes fromJson throw, or comes back null is skipped, and the rest are
             * kept.
             */
            protected List fetchTutorials(String... sUrl) {

                List tutorialList = new LinkedList();

                Long ttlMs = 86400000L;

                // The field is read once into a local, since release sets it to null.
                WeakReference ref = activityRef;

                if (ref == null)
                    return tutorialList;

                Activity activity = (Activity) ref.get();

                if (activity == null)
                    return tutorialList;

                XmlLoader xmlLoader = new XmlLoader(activity);

                String data = xmlLoader.getXml(sUrl[0], ttlMs);

                if ((data != null) && (!data.equals(""))) {
                    try {

                        JSONObject json;

                        AppUtils.logDebug("TutorialFragment",
                                "beggining parsing");

                        json = AppUtils.parseJsonOrThrow(data);

                        JSONArray tutorials = json.getJSONArray("data");

                        for (int i = 0; i < tutorials.length(); i++) {

                            try {

                                Tutorial tutorial = Tutorial.fromJson(tutorials.getJSONObject(i));

                                if (tutorial != null)
                                    tutorialList.add(tutorial);

                            } catch (JSONException e) {

                                AppUtils.logError("json",
                                        "JSON ERROR");

                                AppUtils.logException(e);

                            }

                        }

                    } catch (JSONException e) {

                        AppUtils.logError("TutorialFragment",
                                "JSONException");

                        AppUtils.logException(e);

                    }
                }

                return tutorialList;
            }

            @Override
            protected void onPostExecute(Object data) {
                showTutorials((List) data);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                updateProgress((Integer[]) values);
            }

            protected void updateProgress(Integer... vals) {
            }

            /**
             * Runs on the UI thread and replaces the whole list, so every row is rebound.
             */
            protected void showTutorials(List tutorials) {

                items = tutorials;

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the row's views once per holder. container is the cat_normal view, which bindItem
     * uses as the click target.
     */
    public static class TutorialViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        TextView descriptionView;
        View container;

        public TutorialViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(ViewIds.appnameTutorial);

            iconView = (ImageView) itemView.findViewById(ViewIds.imageTutorial);

            descriptionView = (TextView) itemView.findViewById(ViewIds.descriptionTutorial);

            container = itemView.findViewById(ViewIds.cat_normal);
        }
    }
}
