/*
 * Searches tags and lists them in a paged RecyclerView with pull-to-refresh; tapping a tag opens
 * ExploreActivity on a creations search for it. A query reaches setSearchParameter, which stores
 * it in tag and calls onRefresh. onRefresh hides the status views, builds a fresh TagAdapter
 * through resetAdapter and asks for the first page. TagAdapter.loadPage reads the shared tag field
 * at each page request, fetches and parses the tag search and reports back through emptyRunnable
 * or errorRunnable, which stop the spinner and toggle the empty or retry view.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvotra.components.adapters.NPALinearLayoutManager;

import java.util.LinkedList;
import java.util.List;

import app.dialog.CustomDialog;
import app.effects.Analytics;
import app.net.InternetUtils;
import app.net.ServerSelector;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui2.PagedRecyclerAdapter;
import app.util.AppUtils;

public class TagListFragment extends Fragment implements ApiCreationClasses.SearchParameter,
        SwipeRefreshLayout.OnRefreshListener {


    protected RecyclerView recyclerView;
    protected TagAdapter adapter;
    /**
     * Current search term, read by TagAdapter.loadPage on every page fetch, so a new value only
     * takes effect for pages requested after it changes.
     */
    private String tag = "";

    private View waitProgress;
    private View refreshView;
    private View emptyView;

    private TextView emptyTitle;
    private TextView emptyDescription;

    /**
     * Kept so onPause can dismiss the no-internet dialog that dialogRunnable opened.
     */
    private CustomDialog dialog;


    private SwipeRefreshLayout swipeContainer;

    /**
     * Releases the old adapter before replacing it, so an old adapter is not left attached to the
     * fragment's callbacks. sendRequest becomes the adapter's followersMode, which picks the cache
     * time in loadPage.
     */
    private void resetAdapter(boolean sendRequest) {
        AppUtils.logDebug("UserListFragmentAbs", "clearAdapter");
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
        if (adapter!=null) {
            adapter.release();
        }
        adapter = new TagAdapter(getActivity(), emptyRunnable, errorRunnable, waitProgress, sendRequest);
        if (recyclerView!=null) {
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }
    }

    private void hideRefreshViews () {
        if (refreshView != null)
            refreshView.setVisibility(View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        AppUtils.logDebug("UserListFragmentAbs", "onRefresh");
        hideRefreshViews();
        // The order matters: the status views are hidden first, then a new uncached adapter (true)
        // replaces the old one and the first page is requested.
        resetAdapter(true);
        if (adapter != null)
            adapter.loadNextPage();
    }

    private Runnable dialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity()!= null)
                dialog = InternetUtils.showNoInternetDialog(getActivity());
        }
    };

    /**
     * Started on a new Thread by the retry button, so ensureAssetsServer runs off the UI thread
     * and the adapter work is posted back with runOnUiThread. The NullPointerException catch
     * covers getActivity() returning null once the fragment is detached.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run()
        {
            try {
                ServerSelector.ensureAssetsServer(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TagListFragment.this.resetAdapter(true);
                        if (TagListFragment.this.adapter != null)
                            TagListFragment.this.adapter.loadNextPage();
                        TagListFragment.this.hideRefreshViews();
                    }
                });
                // The connectivity check runs after the reload is posted; when offline, the
                // no-internet dialog is also posted to the UI thread.
                if (!InternetUtils.isInternetAvailable(getActivity()))
                    getActivity().runOnUiThread(dialogRunnable);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
        }
    };


    /**
     * Passed to each adapter as its empty callback; emptyView is shown only when there is no
     * adapter or it holds zero items, otherwise hidden.
     */
    private Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("UserListFragmentAbs", "emptyAdapter");
            if (swipeContainer != null)
                swipeContainer.setRefreshing(false);
            if (emptyView != null) {
                if (adapter == null || adapter.getItemCount() == 0 ) {
                    AppUtils.logDebug("UserListFragmentAbs", "showRefresh");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Passed to each adapter as its error callback; it stops the swipe spinner and shows the retry
     * view, whose click starts loadRunnable.
     */
    private Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("UserListFragmentAbs", "errorAdapter");
            if (swipeContainer != null)
                swipeContainer.setRefreshing(false);
            if (refreshView != null) {
                AppUtils.logDebug("UserListFragmentAbs", "showRefresh");
                refreshView.setVisibility(View.VISIBLE);
            }
        }
    };

    public TagListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tag keeps its "" default; a missing "tag_query" key also gives "".
        Bundle b = getArguments();
        if (b != null) {
            String searchTag = b.getString("tag_query");
            if (searchTag != null) {
                tag = searchTag;
            } else {
                tag = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.logDebug("UserListFragmentAbs", "onCreateView");
        View v = inflater.inflate(LayoutIds.tab_activity, container, false);

        refreshView = v.findViewById(ViewIds.refresh_layout);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logDebug("UserListFragmentAbs", "REFRESH BUTTON");
                (new Thread(loadRunnable)).start();
            }
        });

        swipeContainer = (SwipeRefreshLayout) v.findViewById(ViewIds.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(ColorRes.refresh_color, ColorRes.refresh_color_2, ColorRes.refresh_color_3, ColorRes.refresh_color_4);

        waitProgress = v.findViewById(ViewIds.wait_progress);

        emptyView = v.findViewById(ViewIds.adapter_empty);
        emptyTitle = (TextView) v.findViewById(ViewIds.adapter_empty_title);
        emptyDescription = (TextView) v.findViewById(ViewIds.adapter_empty_description);

        emptyTitle.setText(StringResources.search_adapter_title);
        emptyDescription.setText(StringResources.search_adapter_description);

        // No adapter exists until a query arrives, so the hint texts set above show first.
        emptyView.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) v.findViewById(ViewIds.list_activity);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        NPALinearLayoutManager layoutManager = new NPALinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // An adapter kept in the field from an earlier view is attached to the new list, and
        // emptyRunnable brings emptyView in line with its item count.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            emptyRunnable.run();
        }
        recyclerView.addOnItemTouchListener(new CommunityActivityFragment.ActivityTouchListener(getActivity().getApplicationContext(),
                new CommunityActivityFragment.ActivityTouchListener.ItemTapListener()
                {
                    @Override
                    public void onItemTap(View v, int position) {
                        if (adapter !=null)
                        {
                            Intent i = new Intent(getActivity(), ExploreActivity.class);
                            try {
                                // On a ClassCastException the activity still starts, but without
                                // the url and title extras.
                                String tag = (String) adapter.getItem(position);
                                String tagQuery = CommunityFragment.searchCreationsUrl(CommunityFragment.getBaseUrl(getActivity()), tag);
                                i.putExtra("url", tagQuery);
                                // For the item "cats" the title is "#cats".
                                i.putExtra("title", "#"+tag);
                            } catch (ClassCastException e) {
                                AppUtils.logException(e);
                            }

                            startActivity(i);
                        }
                    }
                }));
        return v;
    }

    /**
     * Paged adapter whose items are tag strings; PagedRecyclerAdapter drives loadPage and the
     * empty, error and progress callbacks.
     */
    protected class TagAdapter extends PagedRecyclerAdapter
    {
        private LayoutInflater inflater;
        private boolean followersMode = false;

        public class TagViewHolder  extends RecyclerView.ViewHolder {
            ImageView userAvatar;
            TextView activityText;
            ImageView recipientImage;

            public TagViewHolder(View v) {
                super(v);
            }
        }
        public TagAdapter(Activity activity, Runnable emptyRunnable, Runnable errorRunnable, View progressView, boolean sendRequest) {
            super(activity, emptyRunnable, errorRunnable, progressView);
            inflater = LayoutInflater.from(activity);
            followersMode = sendRequest;
            // The progress view is shown as soon as an adapter is built; bindViewHolder hides
            // loadingView once rows bind.
            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> loadPage(int page) {
            // Returns null when the fragment is detached, before any network call.
            if (getActivity()==null) {
                return null;
            }
            Long cacheTime;
            String url;
            // A true followersMode, as set by onRefresh, bypasses the cache with NO_CACHE; false
            // allows an hour-old response.
            if (followersMode) {
                cacheTime = CommunityFragment.NO_CACHE;
            } else {
                cacheTime = CommunityFragment.HOUR_MILLIS;
            }
            // The page parameters are appended to the tag search URL, so each page index gives its
            // own URL and cache entry.
            url = CommunityFragment.searchTagsUrl(CommunityFragment.getBaseUrl(getActivity()), tag) + CommunityFragment.pageParamsUrl(page);

            String response = CommunityFragment.fetchXmlWithFlag(getActivity(), null, url, cacheTime, false);

            AppUtils.logDebug("UserListFragmentAbs", "response following user: " + response);

            List<ApiCreationClasses.Tag> abstractTagList = CommunityFragment.parseTagsResponse(response);
            List<String> tagList = new LinkedList<String>();

            // A null parse result gives an empty list; null or empty tag strings are dropped, so
            // the list can hold fewer items than the response.
            if (abstractTagList !=null) {
                for (int i = 0; i < abstractTagList.size(); i++) {
                    String t = abstractTagList.get(i).tag;
                    if (t != null && !t.equals(""))
                        tagList.add(t);
                }
            }

            return tagList;
        }

        @Override
        protected void onRefreshed() {
        }

        @Override
        public void release() {
            inflater = null;
            super.release();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            bindViewHolder((TagViewHolder) viewHolder, position);
        }

        public void bindViewHolder(TagViewHolder holder, int position) {
            // Reaching the last bound row, position >= count - 1, asks for the next page. With 20
            // items, binding position 19 triggers loadNextPage.
            if (position >= getItemCount() - 1) {
                loadNextPage();
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // Items are stored without the "#", which is added only for display.
            String tag = "#"+(String) getItem(position);
            holder.activityText.setText(tag);
            // The row layout is the activity list row; its avatar and recipient image do not apply
            // to a tag.
            holder.userAvatar.setVisibility(View.GONE);
            holder.recipientImage.setVisibility(View.GONE);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view with activity list
            View view = inflater.inflate(LayoutIds.activitylistview, parent, false);
            TagViewHolder tagViewHolder = new TagViewHolder(view);
            tagViewHolder.userAvatar = (ImageView) view.findViewById(ViewIds.user_avatar);
            tagViewHolder.activityText = (TextView) view.findViewById(ViewIds.text_activity);
            tagViewHolder.recipientImage = (ImageView) view.findViewById(ViewIds.recipient_image);
            return tagViewHolder;
        }

    }

    @Override
    public void onDestroy() {
        // Releasing here lets the adapter drop its references along with the fragment.
        if (adapter != null)
            adapter.release();
        swipeContainer = null;
        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (dialog != null)
            dialog.dismiss();
        super.onPause();
    }

    @Override
    public void setSearchParameter(String query) {
        // A non-empty query switches the empty texts to the no-results wording, since emptyView
        // would now mean the search found nothing.
        if (query != null && !query.equals("")) {
            Analytics.logEvent(getContext(), "community",
                    "search_tag", query);
            if (emptyTitle != null) {
                emptyTitle.setText(StringResources.search_empty_title);
            }
            if (emptyDescription != null)
                emptyDescription.setText(StringResources.search_empty_description);
            tag = query;
            onRefresh();
        } else {
            if (emptyTitle != null) {
                emptyTitle.setText(StringResources.search_adapter_title);
            }
            if (emptyDescription != null)
                emptyDescription.setText(StringResources.search_adapter_description);
            if (adapter != null) {
                adapter.release();
                adapter = null;
            }
            if (recyclerView != null)
                recyclerView.setAdapter(null);
            if (emptyRunnable != null)
                emptyRunnable.run();
        }
    }
}
