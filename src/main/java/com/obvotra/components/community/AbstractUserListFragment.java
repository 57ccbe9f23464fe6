/*
 * Shows a paged, pull-to-refresh list of users in a RecyclerView, and leaves the adapter and the
 * per-page request URL to subclasses. onCreateView wires up the refresh button, the swipe
 * container and the list. A swipe calls refresh on the UI thread. The refresh button instead runs
 * refreshRunnable on a new thread, which ensures the assets server and then rebuilds the adapter
 * through runOnUiThread. Each rebuild releases the old adapter, gets a new one from createAdapter
 * and asks it for the next page. The adapter's loadPage stores fetched users in
 * CommunityFragment.userCache and returns only their ids, which bindUser resolves back through
 * that cache when rows are drawn.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvotra.components.adapters.NPALinearLayoutManager;

import java.util.LinkedList;
import java.util.List;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.ui2.PagedRecyclerAdapter;

import app.dialog.CustomDialog;

import app.net.InternetUtils;
import app.net.ServerSelector;

import app.util.AppUtils;

/**
 * Base for a paged, swipe-refreshable list of users. Subclasses choose the adapter and build the
 * request URL for each page. The adapter holds only user ids; the User objects live in
 * CommunityFragment.userCache.
 */
public abstract class AbstractUserListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LTAG = "UserListFragmentAbs";

    protected RecyclerView recyclerView;

    protected View emptyView;
    protected View progressView;

    /**
     * Replaced on every reset; the previous instance is released before the new one is created and
     * attached.
     */
    protected UserAdapter adapter;

    /**
     * Tap target that starts a background refresh; errorAdapterRunnable shows it and
     * hideEmptyState hides it.
     */
    private View refreshView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Kept so that onPause can dismiss a no-internet dialog that is still open.
     */
    private CustomDialog dialog;

    /**
     * Checks the activity again because the fragment may detach between the post from the worker
     * thread and this run.
     */
    private Runnable dialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null)
                dialog = InternetUtils.showNoInternetDialog(getActivity());
        }
    };

    /**
     * Runs on the worker thread started by the refresh button. The adapter is rebuilt and its
     * first page requested before the internet check, so the list reload is queued even when the
     * dialog is then shown.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is detached getActivity() returns null, and the
            // NullPointerException this causes is logged instead of ending the thread with an
            // uncaught exception.
            try {
                ServerSelector.ensureAssetsServer(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetAdapter(true);
                        if (adapter != null)
                            adapter.loadNextPage();
                        hideEmptyState();
                    }
                });
                if (!InternetUtils.isInternetAvailable(getActivity()))
                    getActivity().runOnUiThread(dialogRunnable);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
        }
    };

    /**
     * Stops the swipe spinner, then shows emptyView only when there is no adapter or the adapter
     * reports zero items.
     */
    protected Runnable emptyAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LTAG, "emptyAdapter");
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            if (emptyView != null) {
                if (adapter != null && adapter.getItemCount() != 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    AppUtils.logDebug(LTAG, "showRefresh");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Stops the spinner and shows the tap-to-refresh view; emptyView keeps whatever state it had.
     */
    protected Runnable errorAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(LTAG, "errorAdapter");
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            if (refreshView != null) {
                AppUtils.logDebug(LTAG, "showRefresh");
                refreshView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Does nothing when the fragment is detached. Otherwise it releases the current adapter,
     * builds a fresh one with the given clear flag and attaches it. The new adapter has no rows
     * until loadNextPage is called, which both callers do next.
     */
    private void resetAdapter(boolean clear) {
        if (getActivity() == null)
            return;
        AppUtils.logDebug(LTAG, "cleanAdapter");
        if (adapter != null) {
            adapter.release();
        }
        adapter = createAdapter(clear);
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
    }

    /**
     * Clears both the refresh view and the empty view before a reload, so an old error or empty
     * state does not stay over new rows.
     */
    private void hideEmptyState() {
        if (refreshView != null)
            refreshView.setVisibility(View.GONE);
        AppUtils.logDebug(LTAG, "adapter_empty outside");
        if (emptyView != null) {
            AppUtils.logDebug(LTAG, "adapter_empty is gone");
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Both refresh paths in this class pass true for clear.
     */
    protected abstract UserAdapter createAdapter(boolean clear);

    /**
     * page receives the lastItem value that loadPage gets, and cacheTime is the value chosen by
     * the adapter's following flag.
     */
    protected abstract String buildRequestUrl(int page, long cacheTime);

    /**
     * Pages are lists of user ids. bindUser resolves each id through CommunityFragment.userCache, so
     * every id loadPage returns must have a cache entry.
     */
    protected class UserAdapter extends PagedRecyclerAdapter {

        private LayoutInflater inflater;
        /**
         * Chooses the cache time for requests and whether loadPage overwrites cached users or
         * keeps the copies already there.
         */
        private boolean following;

        /**
         * Makes loadingView visible at once; bindUser hides it again when a row is bound.
         */
        public UserAdapter(Activity activity, Runnable onFinished, Runnable onError, View loadingView, boolean following) {
            super(activity, onFinished, onError, loadingView);
            this.inflater = LayoutInflater.from(activity);
            this.following = following;
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onRefreshed() {
        }

        /**
         * Redraws every row so the check icons follow the cached follow state; the dialog calls it
         * on both of its outcomes.
         */
        private void onUnfollowed() {
            notifyDataSetChanged();
        }

        private void onFollowed() {
            notifyDataSetChanged();
        }

        /**
         * Asks the RecyclerView's parents, such as the swipe container, not to intercept the
         * current touch, then opens the unfollow dialog for this user's id.
         */
        private void unfollow(final ApiCreationClasses.User user, View view) {
            recyclerView.requestDisallowInterceptTouchEvent(true);
            CommunityFragment.showUnfollowDialog(getActivity(), user.id, () -> onUnfollowed(), () -> onUnfollowed());
        }

        private void follow(final ApiCreationClasses.User user, View view) {
            recyclerView.requestDisallowInterceptTouchEvent(true);
            CommunityFragment.followUser(getActivity(), user.id, () -> onFollowed(), () -> onFollowed());
        }

        /**
         * Fetches one page and returns its user ids, or null when detached. With following false,
         * a user already in the cache keeps its cached copy and the new one is dropped. With
         * following true, each user replaces its cache entry. Example: the cache holds id 7 with
         * following true, and a non-following page brings id 7 with following false; the cached
         * copy stays, so row 7 still shows the green check.
         */
        @Override
        protected List<Integer> loadPage(int lastItem) {
            if (getActivity() == null)
                return null;
            long time = following ? CommunityFragment.followingCacheTime : CommunityFragment.defaultCacheTime;
            String url = buildRequestUrl(lastItem, time);
            AppUtils.logDebug(LTAG, "response following user: " + url);
            List<ApiCreationClasses.User> usersResponse = CommunityFragment.parseUsersResponse(url);

            List<Integer> userIds = new LinkedList<>();

            if (usersResponse != null)
                if (!following) {
                    // list of user ids
                    for (int i = 0; i < usersResponse.size(); i++) {
                        ApiCreationClasses.User user = usersResponse.get(i);
                        if (CommunityFragment.userCache.containsKey(user.id)) {
                            // if we have a version from the foll cache, use that one instead
                            user = CommunityFragment.userCache.get(user.id);
                            userIds.add(user.id);
                        } else {
                            userIds.add(user.id);
                            CommunityFragment.userCache.put(user.id, user);
                        }
                    }
                } else {
                    for (int i = 0; i < usersResponse.size(); i++) {
                        ApiCreationClasses.User user = usersResponse.get(i);
                        if (user != null) {
                            if (CommunityFragment.userCache != null) {
                                CommunityFragment.userCache.remove(user.id);
                                CommunityFragment.userCache.put(user.id, user);
                                // The signed-in user's entry is also stored under key -1, next to
                                // its real id.
                                if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == user.id)
                                    CommunityFragment.userCache.put(-1, user);
                            }
                            userIds.add(user.id);
                        }
                    }
                }
            // Stays empty when parsing returned null, so the page adds no rows.
            return userIds;
        }

        @Override
        public void release() {
            // Drops the inflater before the base release; onCreateViewHolder must not run after
            // this.
            inflater = null;
            super.release();
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView activityText;
            ImageView avatarView;
            ImageView checkView;

            public UserViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(LayoutIds.activitylistview, parent, false);
            UserViewHolder holder = new UserViewHolder(v);

            holder.cardView = (CardView) v.findViewById(ViewIds.activity_card_view);
            holder.avatarView = (ImageView) v.findViewById(ViewIds.user_avatar);
            holder.activityText = (TextView) v.findViewById(ViewIds.text_activity);
            holder.checkView = (ImageView) v.findViewById(ViewIds.recipient_image);

            return holder;
        }

        /**
         * Binding the last position calls loadNextPage. For example, with 20 items, binding
         * position 19 requests the next page. A row is collapsed with GONE when its id has no
         * cache entry or when binding throws. The follow icon is hidden only when the user is
         * signed in, the own profile is known, and the row is that profile.
         */
        public void bindUser(UserViewHolder holder, int pos) {
            if (pos >= (getItemCount() - 1)) {
                loadNextPage(); //endReached
            }
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            try {
                Integer id = (Integer) getItem(pos);
                final ApiCreationClasses.User user = CommunityFragment.userCache.get(id);
                if (user != null) {
                    AppUtils.logDebug(LTAG, "user.id: " + user.id);
                    AppUtils.logDebug(LTAG, "user.followings: " + user.following);
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.activityText.setText(user.username);
                    CommunityFragment.loadProfileAvatar(getContext(), user.image, user.updatedAt, holder.avatarView, false);
                    holder.avatarView.setVisibility(View.VISIBLE);

                    AppUtils.logDebug(LTAG, "user.username: " + user.username);
                    AppUtils.logDebug(LTAG, "user.following: " + user.following);
                    if (!CommunityFragment.isAuthenticated(getContext()) || ProfileFragment.ownProfile == null || user.id != ProfileFragment.ownProfile.id) {
                        holder.checkView.setVisibility(View.VISIBLE);
                        // Green check means already followed and a tap unfollows; blue check means
                        // not followed and a tap follows.
                        if (user.following) {
                            holder.checkView.setImageResource(DrawableIds.green_check);
                            holder.checkView.setOnClickListener(view -> unfollow(user, view));
                        } else {
                            holder.checkView.setImageResource(DrawableIds.blue_check);
                            holder.checkView.setOnClickListener(view -> follow(user, view));
                        }
                    } else {
                        holder.checkView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.cardView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.cardView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // The cast holds because onCreateViewHolder only creates UserViewHolder instances.
            bindUser((UserViewHolder) holder, pos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug(LTAG, "onCreateView");

        View rootView = inflater.inflate(LayoutIds.tab_activity, container, false);

        refreshView = rootView.findViewById(ViewIds.refresh_layout);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logDebug(LTAG, "REFRESH BUTTON");
                // A new thread is used because refreshRunnable calls ensureAssetsServer and the
                // internet check before it touches views, and it reaches the views only through
                // runOnUiThread.
                Thread refresh = new Thread(refreshRunnable);
                refresh.start();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                ColorRes.refresh_color,
                ColorRes.refresh_color_2,
                ColorRes.refresh_color_3,
                ColorRes.refresh_color_4
        );
        progressView = rootView.findViewById(ViewIds.wait_progress);
        emptyView = rootView.findViewById(ViewIds.adapter_empty);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.list_activity);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        NPALinearLayoutManager mLayoutManager = new NPALinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the live adapter and drops the swipe container, so later callbacks that check
        // for null skip stopping the spinner.
        if (adapter != null)
            adapter.release();
        swipeRefreshLayout = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (dialog != null)
            dialog.dismiss();
        super.onPause();
    }

    /**
     * Runs on the calling thread and stops the spinner at once, unlike the button path. It then
     * hides the stale states, rebuilds the adapter with the given clear flag and requests its
     * first page.
     */
    public void refresh(boolean clear) {
        AppUtils.logDebug(LTAG, "onRefresh");
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        hideEmptyState();
        resetAdapter(clear);
        if (adapter != null) {
            adapter.loadNextPage();
        }
    }

    @Override
    public void onRefresh() {
        refresh(true);
    }
}
