/*
 * Shows one list of creations in a swipe-to-refresh tab, in the explore or follow mode picked from
 * the fragment arguments, and loads it through a CreationListAdapter that is rebuilt on each
 * refresh. Swipe, the refresh button, authentication and a dirty activity result all lead to
 * onRefresh or the worker refreshRunnable, which hide the empty and refresh views, destroy the old
 * adapter and call reload on a new one. The adapter reports back through emptyAdapterRunnable and
 * errorAdapterRunnable, which stop the spinner and show the empty view or the refresh button. The
 * first visible list position survives pauses and configuration changes, and onResume reloads when
 * the shared CommunityFragment cache is empty or the follow list changed.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.CustomDialog;
import app.net.InternetUtils;
import app.net.ServerSelector;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class TabExploreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ApiCreationClasses.NotifyAuthentication, ApiCreationClasses.NotifyAdapter {

    /**
     * Bound to the looper of the thread that builds the fragment; it is handed to every new
     * adapter and used by onPause to run the pending like task, and onDestroy sets it to null.
     */
    private Handler handler = new Handler();

    private ListView listView;

    private CreationListAdapter adapter;

    /**
     * Set only for argument values 0 and 1, so any other value, or no arguments at all, leaves it
     * null and onResume then skips all of its refresh logic.
     */
    private CreationListAdapter.ListMode mode;

    private String url;

    private SwipeRefreshLayout swipeRefresh;

    private View refreshButton;

    private View emptyView;

    private View waitProgress;

    /**
     * Custom empty-state texts from the arguments; onCreateView uses the mode's default texts only
     * when both are null.
     */
    private String emptyTitle;
    private String emptyDescription;

    /**
     * Kept so onPause can dismiss the no-internet dialog shown by createDialogRunnable.
     */
    private CustomDialog loadingDialog;

    /**
     * Started on a new thread by the refresh button, so ServerSelector.ensureAssetsServer runs off
     * the UI thread while the adapter rebuild is posted to the UI thread. getActivity() is read
     * several times and can turn null between reads once the fragment detaches; the
     * NullPointerException catch logs that case instead of ending the thread with a crash.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            try {
                if (getActivity() != null) {
                    ServerSelector.ensureAssetsServer(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            hideEmptyViews();
                            resetAdapter(true);
                            if (adapter != null) {
                                adapter.reload();
                            }
                        }
                    });
                    // The reload is posted even when offline; the no-internet dialog is posted
                    // after it, so it appears over the emptied list.
                    if (!InternetUtils.isInternetAvailable(getActivity())) {
                        getActivity().runOnUiThread(createDialogRunnable);
                    }
                }
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
        }
    };

    private Runnable createDialogRunnable = new Runnable() {
        public void run() {
            loadingDialog = InternetUtils.showNoInternetDialog(getActivity());
        }
    };

    /**
     * Saved by onPause and onConfigurationChanged, applied again in onCreateView and 250 ms after
     * a configuration change.
     */
    private int firstVisiblePosition;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            url = b.getString("url");
            // Bundle.getInt returns 0 for a missing key, so arguments without "mode" select
            // explore mode.
            int mode_var = b.getInt("mode");
            if (mode_var == 0)
                mode = CreationListAdapter.ListMode.mode_explore;
            else if (mode_var == 1)
                mode = CreationListAdapter.ListMode.mode_follow;
            // getString returns null for missing keys, which later makes onCreateView use the
            // mode's default texts.
            emptyTitle = b.getString("empty_title");
            emptyDescription = b.getString("empty_description");

        }

        AppUtils.logDebug("onCreate", "bundle: " + b);
        AppUtils.logDebug("onCreate", "mode: " + mode);
        AppUtils.logDebug("onCreate", "empty_title: " + emptyTitle);
        AppUtils.logDebug("onCreate", "empty_description: " + emptyDescription);

        AppUtils.logDebug("TabExplore", "onCreate");
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        AppUtils.logDebug("TabExplore", "onCreateView");

        View rootView = inflater.inflate(LayoutIds.tab_explore, container, false);

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(ViewIds.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(ColorRes.refresh_color, ColorRes.refresh_color_2,
                ColorRes.refresh_color_3, ColorRes.refresh_color_4);

        waitProgress = rootView.findViewById(ViewIds.wait_progress);

        emptyView = rootView.findViewById(ViewIds.adapter_empty);

        // Without custom texts, fall back to the mode's default empty texts
        if (emptyDescription == null && emptyTitle == null) {
            rootView.findViewById(ViewIds.adapter_empty_title).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.adapter_empty_description).setVisibility(View.VISIBLE);
            if (mode == CreationListAdapter.ListMode.mode_explore) {
                ((TextView)rootView.findViewById(ViewIds.adapter_empty_title)).
                        setText(StringResources.explore_adapter_title);
                ((TextView)rootView.findViewById(ViewIds.adapter_empty_description)).
                        setText(StringResources.explore_adapter_description);
            } else if (mode == CreationListAdapter.ListMode.mode_follow){
                ((TextView)rootView.findViewById(ViewIds.adapter_empty_title)).
                        setText(StringResources.follow_adapter_title);
                ((TextView)rootView.findViewById(ViewIds.adapter_empty_description)).
                        setText(StringResources.follow_adapter_description);
            }
        } else {
            // With at least one custom text, only the supplied text is shown: a title with no
            // description shows the title and hides the description view.
            if (emptyTitle != null) {
                rootView.findViewById(ViewIds.adapter_empty_title).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(ViewIds.adapter_empty_title)).setText(emptyTitle);
            } else {
                rootView.findViewById(ViewIds.adapter_empty_title).setVisibility(View.GONE);
            }

            if (emptyDescription != null) {
                rootView.findViewById(ViewIds.adapter_empty_description).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(ViewIds.adapter_empty_description)).setText(emptyDescription);
            } else {
                rootView.findViewById(ViewIds.adapter_empty_description).setVisibility(View.GONE);
            }
        }

        // Hidden by hideEmptyViews and shown by errorAdapterRunnable; a click retries the load
        // through refreshRunnable on a new thread.
        refreshButton = rootView.findViewById(ViewIds.refresh_layout);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logDebug("TabExplore", "REFRESH BUTTON");
                new Thread(refreshRunnable).start();
            }
        });

        listView = (ListView)rootView.findViewById(ViewIds.userscreations_listview);

        // SDK levels of 10 and below clip list content to its padding; later ones let the rows
        // draw into the padding area while scrolling.
        if (AppConfig.SDK_VERSION <= 10)
            listView.setClipToPadding(true);
        else
            listView.setClipToPadding(false);

        AppUtils.logDebug("TabExplore", "firstVisiblePosition create: " + firstVisiblePosition);
        // Applies the position saved by onPause when the view is built again after the fragment is
        // kept.
        listView.setSelection(firstVisiblePosition);

        // Builds a fresh adapter with false for the flag that the refresh paths pass as true.
        resetAdapter(false);

        // Loads only when the new adapter reports no items.
        if (adapter != null && adapter.isEmpty()) {
            adapter.reload();
        }

        return rootView;
    }

    /**
     * Destroys the previous adapter before replacing it; with no activity the destroyed adapter
     * stays in the field, and before onCreateView the new adapter is kept but not attached to any
     * list.
     */
    private void resetAdapter(boolean check) {
        AppUtils.logDebug("TabExplore", "clearAdapter");
        if (adapter != null)
            adapter.destroy();
        if (getActivity() != null) {
            adapter = new CreationListAdapter(getActivity(), null, url, emptyAdapterRunnable, errorAdapterRunnable,
                    mode, waitProgress, handler, check);
            if (listView != null) {
                listView.setAdapter(adapter);
                listView.invalidate();
            }
        }
    }

    /**
     * Called by the adapter when a load ends: the empty view shows only while the adapter still
     * has no items, e.g. a follow list with zero entries.
     */
    private Runnable emptyAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("TabExplore", "emptyAdapter");
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (emptyView != null) {
                if (adapter != null && !adapter.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    AppUtils.logDebug("TabExplore", "showRefresh");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Called by the adapter on a failed load: the adapter is destroyed and notified so the list
     * redraws without rows, then the refresh button is shown so the user can retry.
     */
    private Runnable errorAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("TabExplore", "errorAdapter");
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (adapter != null) {
                adapter.destroy();
                adapter.notifyDataSetChanged();
            }
            if (refreshButton != null) {
                AppUtils.logDebug("TabExplore", "showRefresh");
                refreshButton.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Clears both the empty message and the retry button before a new load so neither stays over
     * the list.
     */
    private void hideEmptyViews() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (refreshButton != null)
            refreshButton.setVisibility(View.GONE);
    }

    /**
     * Synchronized on the fragment, so calls from swipe, authentication, activity results and
     * resume never interleave the destroy-and-replace of the adapter; the swipe spinner is stopped
     * at once rather than when the load ends.
     */
    @Override
    synchronized public void onRefresh() {
        AppUtils.logDebug("TabExplore", "onRefresh");
        hideEmptyViews();
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
        resetAdapter(true);
        if (adapter != null) {
            adapter.reload();
        } else {
            AppUtils.logError("TabExplore", "ADAPTER IS NULL");
        }
    }

    /**
     * Redraws the current items without loading them again.
     */
    @Override
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any authentication notification reloads the whole list.
     */
    @Override
    public void notifyAuthentication() {
        AppUtils.logDebug("TabExplore", "notifyAuthentication");
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.logDebug("TabExplore", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode +
                ", data: " + data);

        // For request code 109, a result with "dirty" true reloads the list; a missing intent or
        // no extra counts as clean and only redraws the rows.
        if (resultCode == Activity.RESULT_OK && requestCode == 109) {
            boolean isDirty = false;
            if (data != null)
                isDirty = data.getBooleanExtra("dirty", false);
            if (isDirty)
                onRefresh();
            else
                notifyAdapter();
        }

        // Checked for every request code: if the wait indicator is still visible on return, the
        // load is started over.
        if (waitProgress != null && waitProgress.getVisibility() == View.VISIBLE) {
            onRefresh();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config)
    {
        if (listView != null) {
            // Read before super.onConfigurationChanged so the position is taken from the list as
            // it was before the change.
            firstVisiblePosition = listView.getFirstVisiblePosition();
        }

        AppUtils.logDebug("TabExplore", "firstVisiblePosition: "+firstVisiblePosition);
        super.onConfigurationChanged(config);

        if (listView != null)
            listView.clearFocus();

        // Restore the scroll position once the list has been laid out again
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                AppUtils.logDebug("TabExplore", "firstVisiblePosition count: "+listView.getCount());
                                listView.setSelection(firstVisiblePosition);
                                listView.invalidate();
                                AppUtils.logDebug("TabExplore", "firstVisiblePosition handler: "+firstVisiblePosition);
                            }
                        }
                    });
                }

            }
        }, 250);
    }

    /**
     * Destroys the adapter and drops every view reference, the dialog and the handler, so later
     * callbacks find these fields null and skip their work.
     */
    public void onDestroy() {
        AppUtils.logDebug("TabExplore", "onDestroy");
        if (adapter != null)
            adapter.destroy();
        swipeRefresh = null;
        refreshButton = null;
        emptyView = null;
        waitProgress = null;
        listView = null;
        loadingDialog = null;
        handler = null;
        super.onDestroy();
    }

    /**
     * Saves the position, dismisses the dialog, pauses the adapter and detaches the activity from
     * it; onResume reattaches it only when the shared cache holds creations, otherwise onRefresh
     * builds a new adapter.
     */
    @Override
    public void onPause() {
        if (mode == CreationListAdapter.ListMode.mode_explore)
            AppUtils.logDebug("ActivityCicle", "onPause TabExplore");
        else
            AppUtils.logDebug("ActivityCicle", "onPause TabFollowing");
        AppUtils.logDebug("TabExplore", "firstVisiblePosition pause: "+firstVisiblePosition);
        if (listView != null) {
            firstVisiblePosition = listView.getFirstVisiblePosition();
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (adapter != null) {
            adapter.onPause();
            adapter.setActivity(null);
        }

        // Run a pending task right away instead of waiting for its scheduled time
        if (CommunityFragment.pendingLikeTask != null) {
            // Removing before posting keeps the task from running twice, once now and once at its
            // original time.
            handler.removeCallbacks(CommunityFragment.pendingLikeTask);
            handler.post(CommunityFragment.pendingLikeTask);
        }

        super.onPause();
    }


    /**
     * When mode is null only super.onResume runs.
     */
    @Override
    public void onResume() {
        if (mode == CreationListAdapter.ListMode.mode_explore)
            AppUtils.logDebug("ActivityCicle", "onResume TabExplore");
        else if (mode == CreationListAdapter.ListMode.mode_follow)
            AppUtils.logDebug("ActivityCicle", "onResume TabFollowing");
        else {
            super.onResume();
            return;
        }

        refreshIfFollowing();

        // A non-empty shared cache lets the existing adapter just reattach and redraw; a null or
        // empty cache forces a full reload.
        if (CommunityFragment.creationCache != null && !CommunityFragment.creationCache.isEmpty()) {
            AppUtils.logDebug("TabExplore", "all_creations != null");
            if (adapter != null) {
                adapter.setActivity(getActivity());
                adapter.notifyDataSetChanged();
            }
        } else {
            AppUtils.logDebug("TabExplore", "all_creations == null");
            onRefresh();
        }

        super.onResume();
    }

    /**
     * Clears the shared flag before refreshing, so one follow change is consumed by the first
     * follow tab that resumes and other tabs do not reload for it.
     */
    public void refreshIfFollowing() {

        if (mode == CreationListAdapter.ListMode.mode_follow && CommunityFragment.followChanged) {
            CommunityFragment.followChanged = false;
            onRefresh();
        }
    }

}
