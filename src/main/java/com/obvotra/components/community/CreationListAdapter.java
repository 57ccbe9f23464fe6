/*
 * Backs a list of community creations that are fetched from the server one page at a time.
 * refreshWithCallback starts a worker thread that runs loadTask. loadTask calls fetchCreationList,
 * which downloads and parses one page, stores the full Creation and User objects in the static
 * maps on CommunityFragment, and returns only the new ids. Each id is then posted to the UI thread
 * and appended to creationIds. getView looks each id up in the creation cache and binds the card
 * through a ViewHolder and the static bindCreation, and drawing the last row requests the next
 * page. The ListMode picks the cache lifetime, the fetch force flag and which follow, refilter and
 * option controls a row offers; destroy drops the activity and the id list, after which loads do
 * nothing.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.material.color.MaterialColors;

import app.model.BaseEffect;

import app.effects.Analytics;

import app.effects.SearchUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.util.AppConfig;
import app.util.AppUtils;

import app.resources.Attrs;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;

import app.dialog.AlertDialogs;
import app.dialog.RefilterDialog;

import app.image.GlideHelper;

import app.net.InternetUtils;

/**
 * Adapter to show the filter creation list
 */
public class CreationListAdapter extends BaseAdapter {

    /**
     * In fetchCreationList the mode selects the cache lifetime and the force flag. In getView it
     * controls whether the follow button appears, whether refilter is permitted and which options
     * dialog is built. mode_my_profile is also passed on to CreationImageActivity and
     * bindCreation.
     */
    public enum ListMode {
        mode_explore, mode_follow, mode_profile, mode_my_profile
    }

    /**
     * Serializes loadTask runs. getView can start a new thread every time the last row is bound,
     * and this lock lets only one run at a time read and advance page and hasMore.
     */
    private final Object lock = new Object();
    private ApiCreationClasses.NotifyFragment notifier;
    private LayoutInflater inflater;
    /**
     * Raw list of Integer creation ids in display order, while the objects themselves live in
     * CommunityFragment.creationCache. It stays null when the constructor got no activity and
     * becomes null after destroy, and getCount then reports 0.
     */
    private List creationIds;

    private Activity activity;
    private Handler handler;

    /**
     * Run once for each id that addCreationAndRefresh appends. Every refresh call replaces it, and
     * plain refresh sets it to null.
     */
    private Runnable onLoaded = null;

    private Runnable emptyCallback = null;
    private Runnable errorCallback = null;
    private View progressView;

    private RefilterDialog dialog;

    private ListMode mode = ListMode.mode_explore;
    private String baseUrl;
    /**
     * Next page number to request, starting at 1. It advances only after a page is accepted, or
     * after a filtered empty page in which a blocked user was seen.
     */
    private int page = 1;
    /**
     * Cleared when a fetch fails, or when a filtered page comes back empty without any blocked
     * user; reload sets it again.
     */
    private boolean hasMore = true;
    /**
     * True from the constructor until page 1 is accepted. While it is set, addCreationAndRefresh
     * discards incoming ids.
     */
    private boolean firstLoad = false;
    /**
     * Fixed at construction. When true, fetchCreationList asks for uncached data and overwrites
     * the cached creation and user objects with the fresh ones.
     */
    private boolean refreshing = false;
    /**
     * True while a fetch is in progress; hideProgressTask leaves the progress view shown while it
     * is set.
     */
    private boolean loading = false;
    /**
     * Set by fetchCreationList when any creation on the fetched page belongs to a blocked user. An
     * empty result with this flag set keeps paging forward instead of ending the list.
     */
    private boolean blockAnyUser;

    /**
     * Worker-thread body of every refresh. It shows progress, fetches one page, decides whether to
     * accept, skip or end on the result, posts accepted ids to the UI thread, and finally posts
     * one check that shows the error or empty state, or that refreshes again.
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                boolean failedToLoad = false;
                // set when the fetched page no longer fits the current list and is dropped
                boolean pageSkipped = false;
                // Nothing is fetched once paging has ended or after destroy. In those cases only
                // the final UI check below is posted.
                if (hasMore && creationIds != null) {
                    loading = true;
                    if (activity != null)
                        activity.runOnUiThread(showProgressTask);

                    // The page number is copied so that every check and the later advance use the
                    // page that was actually requested.
                    int current_page = page;
                    List creations = fetchCreationList(activity, current_page);
                    if (creations == null) {
                        failedToLoad = true;
                        hasMore = false;
                    } else {
                        // An empty filtered result ends paging unless blocked users were removed
                        // from it. In that case page still advances, for example from 3 to 4, so
                        // the next refresh asks for the following page.
                        if (creations.isEmpty() == false) {
                            AppUtils.logDebug("TabExploreAdapter", "creation list count:" + creations.size());
                            // The page is dropped when it does not match the list: a page above 1
                            // arriving for an empty list, or page 1 arriving for a list that
                            // already has ids. The page number is then not advanced.
                            if (creationIds == null || current_page > 1 && creationIds.isEmpty() == true ||
                                    current_page == 1 && creationIds.isEmpty() == false) {
                                pageSkipped = true;
                            } else {
                                if (current_page == 1)
                                    firstLoad = false;
                                AppUtils.logDebug("TabExploreAdapter", "getting page " + page + ", new current_page: " + current_page);
                                page = current_page + 1;
                                AppUtils.logDebug("TabExploreAdapter", "getting page " + page);
                                // runOnUiThread called from a worker thread queues its runnables
                                // in posting order. These adds therefore run before the result
                                // check posted at the end of this task.
                                for (Integer creationId : (List<Integer>) creations) {
                                    postAddCreation(activity, creationId);
                                }
                            }
                        } else if (blockAnyUser == false)
                            hasMore = false;
                        else
                            page = current_page + 1;
                    }

                }
                AppUtils.logDebug("TabExploreAdapter", "activity: " + activity);
                // Cleared before the UI check is posted, so the hideProgressTask calls made there
                // can actually hide the progress view.
                loading = false;
                final boolean failedToLoadFinal = failedToLoad;
                final boolean pageSkippedFinal = pageSkipped;
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        AppUtils.logDebug("TabExploreAdapter", "block_any_user: " + blockAnyUser);
                        AppUtils.logDebug("TabExploreAdapter", "emptyAdapter: " + emptyCallback);
                        AppUtils.logDebug("TabExploreAdapter", "errorAdapter: " + errorCallback);
                        // The error state is used only while the list is still empty, either
                        // because the fetch returned null or because the device reports no
                        // internet connection.
                        if (failedToLoadFinal && creationIds != null && creationIds.isEmpty() == true
                                && errorCallback != null
                                || InternetUtils.isInternetAvailable(activity) == false
                                && creationIds != null && creationIds.isEmpty() == true
                                && errorCallback != null) {
                            hideProgressTask.run();
                            errorCallback.run();

                        } else if (pageSkippedFinal == false && creationIds != null && creationIds.isEmpty() == true && emptyCallback != null) {
                            // An empty list that was not caused by a skipped page is a genuinely
                            // empty result, unless blocked users were filtered out. In that case
                            // refresh loads the next page, so a run of pages holding only blocked
                            // users is walked through automatically.
                            if (blockAnyUser == false) {
                                hideProgressTask.run();
                                emptyCallback.run();
                            } else
                                refresh();
                        }
                    });
            }
        }
    };

    /**
     * Runs on the loader thread and returns the ids that are new to the list, or null when the
     * activity is missing or the response cannot be parsed. It also updates the shared creation
     * and user caches and sets blockAnyUser as a side effect.
     */
    private List fetchCreationList(Activity activity, int current_page) {
        if (activity == null) return null;

        if (CommunityFragment.creationCache == null)
            CommunityFragment.creationCache = new HashMap<Integer, ApiCreationClasses.Creation>();
        if (CommunityFragment.userCache == null)
            CommunityFragment.userCache = new HashMap<Integer, ApiCreationClasses.User>();

        // Reset for every page, so that the flag only describes the page fetched now.
        blockAnyUser = false;

        Long cache_time;
        // Refresh bypasses the cache. Profile lists are allowed ten-minute-old data, and the
        // explore and follow lists hour-old data.
        if (refreshing)
            cache_time = CommunityFragment.NO_CACHE;
        else if (mode.equals(ListMode.mode_profile) || mode.equals(ListMode.mode_my_profile))
            cache_time = CommunityFragment.TEN_MINUTES_MILLIS;
        else
            cache_time = CommunityFragment.HOUR_MILLIS;

        AppUtils.logSilent("getCreationList", "Xml Page: " + current_page);

        String page_params = baseUrl + CommunityFragment.pageParamsUrl(current_page);
        // The force flag is true for mode_follow and mode_my_profile and false for mode_explore
        // and mode_profile; it is handed unchanged to fetchXmlWithFlag.
        boolean force = true;
        if (mode.equals(ListMode.mode_explore) ||
                mode.equals(ListMode.mode_profile))
            force = false;

        AppUtils.logDebug("getCreationList", "Force: " + force);

        AppUtils.logDebug("UsersCreationsFragment", "TAB EXPLORE ADAPTER");
        String response_xml = CommunityFragment.fetchXmlWithFlag(activity, null, page_params, cache_time, force);
        AppUtils.logSilent("getCreationList", "response explorer: " + response_xml);
        if (mode.equals(ListMode.mode_profile) ||
                mode.equals(ListMode.mode_my_profile))
            AppUtils.logSilent("getCreationList", "response profile explorer: " + response_xml);
        List creations = CommunityFragment.parseCreationsResponse(response_xml);
        AppUtils.logSilent("getCreationList", "parser creations: " + creations);
        List filter_creations = new LinkedList();
        if (creations != null) {
            for (int i = 0; i < creations.size(); i++) {
                ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) creations.get(i);
                if (creation != null) {
                    AppUtils.logDebug("getCreationList", "creation.title: " + creation.title);
                    AppUtils.logDebug("getCreationList", "creation.id: " + creation.id);
                    // A blocked user's creation is neither cached nor listed; it only sets
                    // blockAnyUser.
                    if (CommunityFragment.blockedUserIds != null &&
                            CommunityFragment.blockedUserIds.contains(creation.userId))
                        blockAnyUser = true;
                    else {
                        AppUtils.logDebug("getCreationList", "refresh: " + refreshing);
                        if (refreshing == false) {
                            // When the creation is already cached, the cached object is kept and
                            // the parsed one is discarded. Only its user is taken from userCache,
                            // or the parsed user is stored when none is cached yet. The id is
                            // added without the duplicate check used in the other branch.
                            if (CommunityFragment.creationCache.containsKey(creation.id) &&
                                    CommunityFragment.creationCache.get(creation.id) != null) {
                                AppUtils.logDebug("getCreationList", "creation contain in all_creations");
                                ApiCreationClasses.Creation filtered_creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache.get(creation.id);
                                if (CommunityFragment.userCache.containsKey(creation.userId) == true)
                                    filtered_creation.user = (ApiCreationClasses.User) CommunityFragment.userCache.get(creation.userId);
                                else
                                    CommunityFragment.userCache.put(creation.userId, creation.user);
                                filter_creations.add(filtered_creation.id);
                            } else {
                                AppUtils.logDebug("getCreationList", "creation NOT contain in all_creations");
                                // Outside refresh the first User stored for an id is kept, and
                                // later parsed copies are replaced by it.
                                if (CommunityFragment.userCache.containsKey(creation.userId) == true)
                                    creation.user = (ApiCreationClasses.User) CommunityFragment.userCache.get(creation.userId);
                                else
                                    CommunityFragment.userCache.put(creation.userId, creation.user);
                                // The id is accepted only when the list exists and is either empty
                                // or missing the id both in the list and among this page's
                                // accepted ids. For example, id 42 shown from page 1 is not added
                                // again when page 2 repeats it.
                                if (creationIds != null && (creationIds.isEmpty() || (!creationIds.contains(creation.id)) && (filter_creations.isEmpty() || !filter_creations.contains(creation.id))))
                                    filter_creations.add(creation.id);
                                CommunityFragment.creationCache.put(creation.id, creation);
                            }
                        } else {
                            // Refresh replaces the cached creation and its user with the freshly
                            // parsed objects instead of reusing the cached ones.
                            CommunityFragment.creationCache.remove(creation.id);
                            CommunityFragment.creationCache.put(creation.id, creation);

                            CommunityFragment.userCache.remove(creation.userId);
                            CommunityFragment.userCache.put(creation.userId, creation.user);

                            // Key -1 in userCache holds the signed-in user. Their own creations
                            // refresh it and ProfileFragment.ownProfile as well.
                            if (ProfileFragment.ownProfile != null &&
                                    ProfileFragment.ownProfile.id == creation.userId) {
                                CommunityFragment.userCache.put(-1, creation.user);
                                ProfileFragment.ownProfile = creation.user;
                            }
                            if (creationIds != null && (creationIds.isEmpty() || (!creationIds.contains(creation.id)) && (filter_creations.isEmpty() || !filter_creations.contains(creation.id))))
                                filter_creations.add(creation.id);
                        }
                    }
                }
            }
        }

        // loadTask treats a null return as a failed load, which ends paging and may show the error
        // state.
        if (creations == null)
            return null;

        if (creations.isEmpty())
            return filter_creations;

        // The first parsed entry is read only for the debug log.
        BaseEffect creation = (ApiCreationClasses.Creation) creations.get(0);
        if (creation != null)
            AppUtils.logDebug("getCreationList", "page: " + current_page + ", filter_creations[0]: " + creation.effid);
        return filter_creations;

    }

    /**
     * Runs on the UI thread through postAddCreation. Each appended id triggers its own
     * notifyDataSetChanged and onLoaded call.
     */
    private void addCreationAndRefresh(Integer object) {
        if (!firstLoad) {
            addToList(object);
            notifyDataSetChanged();
            if (onLoaded != null)
                onLoaded.run();
        }
    }

    /**
     * Posted to the UI thread when a fetch starts.
     */
    private final Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("TabExploreAdapter", "Show loading progress");
            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides progress only when no fetch is running, which is why getView can call it on every
     * bind.
     */
    private final Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("TabExploreAdapter", "Hide loading progress");
            if (progressView != null) {
                if (loading == false)
                    progressView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * With a null activity nothing is stored, so creationIds stays null and the adapter shows
     * nothing and never loads. Progress becomes visible at once, but the caller must start loading
     * with refresh or reload, because an empty list draws no rows that could trigger getView.
     */
    public CreationListAdapter(Activity activity, ApiCreationClasses.NotifyFragment notifier, String baseUrl, Runnable emptyCallback,
                               Runnable errorCallback, ListMode mode, View progressView, Handler handler,
                               boolean refreshing) {
        if (activity != null) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.creationIds = new LinkedList();
            this.emptyCallback = emptyCallback;
            this.errorCallback = errorCallback;
            this.baseUrl = baseUrl;
            firstLoad = true;
            this.refreshing = refreshing;
            this.mode = mode;
            this.progressView = progressView;
            this.handler = handler;
            this.notifier = notifier;

            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored after destroy, when creationIds is null.
     */
    public void addToList(Integer object) {
        if (creationIds != null)
            creationIds.add(object);
    }

    /**
     * Restarts paging at page 1. loadTask drops a page 1 result when creationIds already holds
     * ids.
     */
    public void reload() {
        page = 1;
        hasMore = true;
        refresh();
    }

    /**
     * Also clears any onLoaded callback left from an earlier refreshWithCallback.
     */
    public synchronized void refresh() {
        refreshWithCallback(null);
    }

    /**
     * Each call starts a new thread. The lock in loadTask makes these threads run one after
     * another, and once hasMore is false a run only posts the result check.
     */
    public synchronized void refreshWithCallback(Runnable runnable) {
        onLoaded = runnable;
        new Thread(loadTask).start();
    }

    @Override
    public int getCount() {
        // Returns 0 after destroy or when the adapter was built without an activity.
        return (creationIds != null) ? creationIds.size() : 0;
    }

    @Override
    public Integer getItem(int position) {
        return (Integer) creationIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View output_view;

        // Binding the last row asks for the next page. For example, with 10 ids, position 9 starts
        // a refresh.
        if (position >= getCount() - 1)
            refresh();

        // New rows inflate the layout once and keep their views in a ViewHolder tag; recycled rows
        // reuse the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            try {
                convertView = inflater.inflate(LayoutIds.creationlistview, parent, false);
                holder.cardView = (CardView) convertView.findViewById(ViewIds.creation_card_view);
                holder.buttonSide = (RelativeLayout) convertView.findViewById(ViewIds.creation_button_side);
                holder.createdWithText = (TextView) convertView.findViewById(ViewIds.created_with);
                AppUtils.postTouchDelegate(convertView.findViewById(ViewIds.created_with_frame), holder.createdWithText);
                holder.appIcon = (ImageView) convertView.findViewById(ViewIds.app_icon);
                holder.usernameText = (TextView) convertView.findViewById(ViewIds.creation_username);
                holder.likeCountText = (TextView) convertView.findViewById(ViewIds.creation_like_number);
                holder.likesPeopleText = (TextView) convertView.findViewById(ViewIds.likes_people);
                holder.timeText = (TextView) convertView.findViewById(ViewIds.time_text);
                holder.creationImage = (ImageView) convertView.findViewById(ViewIds.creation_image);
                holder.commentButton = (Button) convertView.findViewById(ViewIds.button_comment);
                holder.hashSearchButton = (Button) convertView.findViewById(ViewIds.hash_search);
                AppUtils.postTouchDelegate(convertView.findViewById(ViewIds.created_with_frame), holder.hashSearchButton);
                holder.likeButton = (Button) convertView.findViewById(ViewIds.button_like);
                holder.shareButton = (Button) convertView.findViewById(ViewIds.button_share);
                holder.opsButton = (Button) convertView.findViewById(ViewIds.button_ops);
                AppUtils.postTouchDelegate(convertView.findViewById(ViewIds.creation_button_layout), holder.opsButton);
                holder.refilterButton = (Button) convertView.findViewById(ViewIds.button_refilter);
                holder.viewOriginalButton = (Button) convertView.findViewById(ViewIds.button_view_original);
                holder.userAvatar = (ImageView) convertView.findViewById(ViewIds.user_avatar);
                holder.followButton = (Button) convertView.findViewById(ViewIds.button_follow);
                holder.usernameLayout = (RelativeLayout) convertView.findViewById(ViewIds.creation_username_layout);
                holder.commentsLayout = (LinearLayout) convertView.findViewById(ViewIds.comments_layout);
                holder.likesFrame = (LinearLayout) convertView.findViewById(ViewIds.likes_frame);
                holder.refilterBack = (LinearLayout) convertView.findViewById(ViewIds.refilter_back);
                holder.refilterArray = (LinearLayout) convertView.findViewById(ViewIds.refilter_array);
                holder.refilterArrayThumbs = (LinearLayout) convertView.findViewById(ViewIds.refilter_array_thumbs);
                holder.refilterOriginalThumb = (ImageView) convertView.findViewById(ViewIds.refilter_original_thumb);
                holder.refilterNumberText = (TextView) convertView.findViewById(ViewIds.refilter_number);
            } catch (OutOfMemoryError oome) {
                AppUtils.logException(oome);
                if (activity != null) {
                    activity.onBackPressed();
                    Toast.makeText(activity, StringResources.many_open_windows, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
            convertView.setTag(holder);
            output_view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            output_view = convertView;
        }

        // Any bound row means content exists, so the progress view is hidden unless a fetch is
        // still running.
        if (activity != null)
            activity.runOnUiThread(hideProgressTask);

        if (CommunityFragment.creationCache == null)
            CommunityFragment.creationCache = new HashMap<Integer, ApiCreationClasses.Creation>();
        if (CommunityFragment.userCache == null)
            CommunityFragment.userCache = new HashMap<Integer, ApiCreationClasses.User>();

        // Row data is read from the shared cache by id. An id with no cached creation, for example
        // one removed by deleteCreation while a notifier is set, is bound as a hidden card.
        final ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache
                .get(creationIds.get(position));

        AppUtils.logDebug("like", "selected: " + creation);

        if (creation != null) {
            AppUtils.logDebug("like", "selected.title: " + creation.title);
            AppUtils.logDebug("like", "selected.hasLiked: " + creation.hasLiked);
            holder.cardView.setVisibility(View.VISIBLE);

            final ApiCreationClasses.User user = (ApiCreationClasses.User) CommunityFragment.userCache
                    .get(creation.userId);

            AppUtils.logDebug("like", "position: " + position + ", object.get(position): " + creationIds.get(position));


            holder.usernameLayout.setVisibility(View.VISIBLE);

            // The user comes from userCache keyed by creation.userId. When it is missing, the
            // whole name row is hidden.
            if (user != null) {
                holder.userAvatar.setVisibility(View.VISIBLE);
                // A default avatar is loaded first and then replaced by the profile image request.
                GlideHelper.loadResourceThumb(activity, DrawableIds.default_profile, holder.userAvatar);
                CommunityFragment.loadProfileAvatar(activity, user.image, user.updatedAt, holder.userAvatar, false);
                holder.usernameText.setVisibility(View.VISIBLE);
                // Black is used when there is no activity. From API 23 on, the two-argument
                // getColor with a null theme is used; earlier versions use the single-argument
                // call.
                int color = Color.BLACK;
                if (activity != null)
                    if (AppConfig.SDK_VERSION >= 23)
                        color = activity.getResources().getColor(ColorRes.primary_color_dark, null);
                    else
                        color = activity.getResources().getColor(ColorRes.primary_color_dark);
                SpannableString username = CommunityFragment.createClickableText(user.username, 0, user.username.length(),
                        true, false, new ApiCreationClasses.OnHyperlinkClick() {
                            @Override
                            public void onClick(String url) {
                                CommunityFragment.openUserProfile(activity, user.id, user.username);
                            }
                        }, color);
                holder.usernameText.setText(username);
                holder.usernameText.setMovementMethod(LinkMovementMethod.getInstance());

                // The follow button takes the place of the time text only for unfollowed users
                // outside the two profile modes. Everywhere else the time-ago text is shown, or
                // hidden when timeAgo returns null.
                if (user.following == false && !mode.equals(ListMode.mode_profile) && !mode.equals(ListMode.mode_my_profile)) {
                    final Runnable runnable = () -> onFollowed();
                    holder.timeText.setVisibility(View.GONE);
                    holder.followButton.setVisibility(View.VISIBLE);
                    holder.followButton.setOnClickListener(v -> onFollowClick(user, runnable, v));
                } else {
                    holder.followButton.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    String time_ago = CommunityFragment.timeAgo(activity, creation.createdAt);
                    if (time_ago != null)
                        holder.timeText.setText(time_ago);
                    else
                        holder.timeText.setVisibility(View.GONE);
                }
            } else
                holder.usernameLayout.setVisibility(View.GONE);

            // A missing or empty medium thumbnail URL, or the literal "None", falls back to the
            // no_thumb drawable.
            if (creation.thumbnails.md.url == null || creation.thumbnails.md.url.equals("") || creation.thumbnails.md.url.equals("None"))
                GlideHelper.loadResourceThumb(convertView.getContext(), DrawableIds.no_thumb, holder.creationImage);
            else
                GlideHelper.loadLargeThumb(convertView.getContext(), creation.thumbnails.md.url, creation.thumbnails.lg.url,
                        holder.creationImage, DrawableIds.no_thumb, true);


            holder.creationImage.setOnClickListener((View v) -> openCreationImage(creation, holder.creationImage, holder.buttonSide, v));

            // The refilter button is hidden when this app check returns false; otherwise it is
            // shown and may be disabled.
            if (app.effects.AppUtils.isNotPixanimatorApp(convertView.getContext()) == false)
                holder.refilterButton.setVisibility(View.GONE);
            else {
                // Refilter is enabled for the owner's profile or for creations that allow it, but
                // never for mp4 or 3gp files. For example, an mp4 in mode_my_profile stays
                // disabled.
                if ((mode == ListMode.mode_my_profile
                        || creation.allowRefilter)
                        && creation.ext.equals("mp4") == false
                        && creation.ext.equals("3gp") == false)
                    holder.refilterButton.setEnabled(true);
                else
                    holder.refilterButton.setEnabled(false);
                holder.refilterButton.setOnClickListener((View v) -> onRefilterClick(creation, v));
            }

            holder.viewOriginalButton.setEnabled(true);

            // Opens the full-size viewer with both the original image and the filtered version,
            // using the same request code as openCreationImage and openRefilter.
            holder.viewOriginalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        Analytics.logEvent(activity, "community", "view_original", Integer.toString(creation.id));
                        AppUtils.logDebug("TabExploreAdapter", "image: " + creation.originalUrl);
                        Intent intent = new Intent(activity, TouchImageViewActivity.class);
                        intent.putExtra("image", creation.originalUrl);
                        intent.putExtra("image_filtered", creation.thumbnails.original.url);
                        activity.startActivityForResult(intent, 109);
                    }
                }
            });

            holder.likeButton.setOnClickListener((View v) -> onLikeClick(creation, v));

            // The same comment action is used by the comment button and by the comment links that
            // bindCreation builds.
            final Runnable runnable = () -> onCommentsClick(creation);

            holder.commentButton.setOnClickListener((View v) -> runClick(runnable, v));

            holder.shareButton.setOnClickListener((View v) -> onShareClick(creation, v));

            // The option spans need an activity for their strings. The refilter option text offers
            // the opposite of the creation's current allowRefilter value.
            if (activity != null) {
                CommunityFragment.DeleteCreationSpan deleteSpan = new CommunityFragment.DeleteCreationSpan(activity, activity.getString(StringResources.delete),
                        creation.id, () -> deleteCreation(creation));
                CommunityFragment.BlockUserSpan blockSpan = null;
                if (user != null)
                    blockSpan = new CommunityFragment.BlockUserSpan(activity, activity.getString(StringResources.block_user), user.id, () -> removeUserCreations(user));
                String refilterString;
                if (creation.allowRefilter == true)
                    refilterString = activity.getString(StringResources.disallow_public_refilter);
                else
                    refilterString = activity.getString(StringResources.allow_public_refilter);
                CommunityFragment.ReportSpan reportSpan = new CommunityFragment.ReportSpan(activity, activity.getString(StringResources.report_creation), creation.id);
                CommunityFragment.PrivacyLinkSpan privacyLinkSpan = new CommunityFragment.PrivacyLinkSpan(activity, activity.getString(StringResources.review_license));
                CommunityFragment.AllowRefilterSpan allowRefilterSpan = new CommunityFragment.AllowRefilterSpan(activity, refilterString, creation);

                // 0 is passed as the user id when the creation's user is not cached.
                int user_id = 0;
                if (user != null)
                    user_id = user.id;

                View.OnClickListener optionsDialog;
                // For mp4 and 3gp creations the refilter permission span is replaced with null
                // when the options dialog is built.
                if (creation.ext.equals("mp4") || creation.ext.equals("3gp"))
                    optionsDialog = (View.OnClickListener) CommunityFragment.createProfileOptionsDialog(activity,
                            deleteSpan, blockSpan, reportSpan, privacyLinkSpan, null, mode, user_id);
                else
                    optionsDialog = (View.OnClickListener) CommunityFragment.createProfileOptionsDialog(activity,
                            deleteSpan, blockSpan, reportSpan, privacyLinkSpan, allowRefilterSpan, mode, user_id);

                holder.opsButton.setOnClickListener(optionsDialog);
            }

            // The shared binding covers the refilter links, likes, app icon, created-with text,
            // hashtag search and the comment preview.
            bindCreation(activity, creation, mode == ListMode.mode_my_profile,
                    holder.refilterBack, holder.refilterOriginalThumb, holder.refilterArray,
                    holder.refilterArrayThumbs, holder.refilterNumberText, holder.likeButton,
                    holder.likeCountText, holder.likesPeopleText, holder.likesFrame, holder.appIcon,
                    holder.createdWithText, holder.hashSearchButton, holder.commentsLayout, runnable);
        } else
            holder.cardView.setVisibility(View.GONE);
        return output_view;
    }

    /**
     * Once the asynchronous like finishes, the list is redrawn so that the like tint and count
     * come from the updated cache.
     */
    private void onLikeClick(ApiCreationClasses.Creation creation, View v) {
        CommunityFragment.likeCreationAsync(activity, () -> notifyChanged(), creation.id, handler);
    }

    private void notifyChanged() {
        notifyDataSetChanged();
    }

    private void onCommentsClick(ApiCreationClasses.Creation creation) {
        CommunityFragment.openCommentAsync(activity, creation.id, () -> onCommentDismissed());
    }

    /**
     * The clicked view is ignored; the button only forwards the click to the runnable.
     */
    private static void runClick(Runnable runnable, View v) {
        runnable.run();
    }

    private void onShareClick(ApiCreationClasses.Creation creation, View v) {
        CommunityFragment.shareCreation(activity, creation.link, Integer.toString(creation.id));
    }

    /**
     * Applies the same rule that decides the button's enabled state in getView. When the rule
     * fails an alert is shown; otherwise startRefilter runs on a new worker thread.
     */
    private void onRefilterClick(final ApiCreationClasses.Creation creation, View v) {
        if (activity != null) {
            if ((mode != ListMode.mode_my_profile &&
                    !creation.allowRefilter)
                    || creation.ext.equals("mp4")
                    || creation.ext.equals("3gp"))
                AlertDialogs.showLinkAlert(activity, "", activity.getString(StringResources.refilter_disabled), true);
            else
                new Thread(() -> startRefilter(creation)).start();
        }
    }

    /**
     * Called on a worker thread. It stops when CommunityFragment.getAuthHeaders returns null and
     * otherwise continues on the UI thread.
     */
    private void startRefilter(final ApiCreationClasses.Creation creation) {
        if (CommunityFragment.getAuthHeaders(activity, null, null, -100, true, true) == null) return;
        activity.runOnUiThread(() -> showRefilterDialog(creation));
    }

    /**
     * CommunityFragment.refilterAndRun receives the step that opens the photo picker dialog.
     */
    private void showRefilterDialog(final ApiCreationClasses.Creation creation) {
        CommunityFragment.refilterAndRun(activity, () -> showPickPhotoDialog(creation));
    }

    private void onCommentDismissed() {
        AppUtils.logDebug("TabExploreAdapter", "dismiss CommentDialog run");
        notifyDataSetChanged();
    }

    private void onFollowed() {
        notifyDataSetChanged();
    }

    /**
     * The same redraw runnable is passed as both callback arguments of followUser.
     */
    private void onFollowClick(ApiCreationClasses.User user, final Runnable runnable, View v) {
        CommunityFragment.followUser(activity, user.id, runnable, runnable);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        notifyDataSetChanged();
    }

    /**
     * Removes the creation from the cache and lowers its owner's creationCount by one. The user is
     * then stored under both its id and -1. When a notifier is set the fragment is told to reload;
     * otherwise the id is removed locally. The (Object) cast makes remove delete by value rather
     * than by index.
     */
    private void deleteCreation(ApiCreationClasses.Creation creation) {
        CommunityFragment.creationCache.remove(creation.id);

        ApiCreationClasses.User user = (ApiCreationClasses.User) CommunityFragment.userCache.get(creation.userId);
        user.creationCount -= 1;
        CommunityFragment.userCache.put(creation.userId, user);
        CommunityFragment.userCache.put(-1, user);

        if (notifier != null)
            notifier.notifyFragment(true);
        else {
            if (creationIds != null)
                creationIds.remove((Object) creation.id);

            notifyDataSetChanged();
        }
    }

    /**
     * Runs when a user is blocked and removes every listed id whose cached creation belongs to
     * that user, then redraws once.
     */
    private void removeUserCreations(ApiCreationClasses.User user) {
        if (creationIds != null) {
            // walk backwards so removals do not skip the following item
            for (int c = getCount() - 1; c >= 0; c--) {
                ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache
                        .get(creationIds.get(c));
                if (creation != null && creation.userId == user.id)
                    removeCreation(creation.id);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the creation viewer with the thumbnail and the button side as the two shared-element
     * transition views. It passes the medium thumbnail URL and whether this is the owner's
     * profile.
     */
    private void openCreationImage(ApiCreationClasses.Creation creation, View imageView,
                                   View buttonSide, View v) {
        if (activity != null) {
            AppUtils.logDebug("TabExploreAdapter", "image: " + creation.thumbnails.original.url);
            Analytics.logEvent(activity, "community", "view", Integer.toString(creation.id));
            Intent myIntent = new Intent(activity, CreationImageActivity.class);
            myIntent.putExtra("creation_id", creation.id);
            myIntent.putExtra("mode_my_profile", mode == ListMode.mode_my_profile);
            myIntent.putExtra("thumb", creation.thumbnails.md.url);
            CommunityFragment.startActivityWithTwoTransitions(activity, myIntent, 109,
                    imageView, activity.getString(StringResources.thumbnails),
                    buttonSide, activity.getString(StringResources.card));
        }
    }

    /**
     * The dialog is kept in a field so that destroy and onPause can reach it; when it is
     * dismissed, the list is redrawn.
     */
    private void showPickPhotoDialog(final ApiCreationClasses.Creation creation) {
        dialog = new RefilterDialog(activity, creation, StyleIds.PickPhotoDialogStyle);
        dialog.setOnDismissListener((DialogInterface _dialog) -> onDialogDismissed(_dialog));
        dialog.show();
    }

    /**
     * Opens the creation that this one was refiltered from, using refilterId rather than the
     * creation's own id.
     */
    private static void openRefilter(Activity activity, ApiCreationClasses.Creation creation,
                                     boolean mode_my_profile, View v) {
        if (activity != null) {
            AppUtils.logDebug("TabExploreAdapter", "image: " + creation.originalUrl);
            Analytics.logEvent(activity, "community", "view", Integer.toString(creation.refilterId));
            Intent myIntent = new Intent(activity, CreationImageActivity.class);
            myIntent.putExtra("creation_id", creation.refilterId);
            myIntent.putExtra("mode_my_profile", mode_my_profile);
            activity.startActivityForResult(myIntent, 109);
        }
    }

    /**
     * Opens an explore list of the refilters made from this creation.
     */
    private static void openRefilters(Activity activity, ApiCreationClasses.Creation creation, View v) {
        if (activity != null) {
            Intent myIntent = new Intent(activity, ExploreActivity.class);
            myIntent.putExtra("url", CommunityFragment.refiltersUrl(CommunityFragment.getBaseUrl(activity), creation.id));
            myIntent.putExtra("title", activity.getString(StringResources.creation_refilters));
            activity.startActivity(myIntent);
        }
    }

    /**
     * Reads creation.user.server, so the creation must carry its user.
     */
    private static void openLikes(Activity activity, ApiCreationClasses.Creation creation, View v) {
        if (activity != null) {
            Intent myIntent = new Intent(activity, ListLikesActivity.class);
            myIntent.putExtra("creation_id", creation.id);
            myIntent.putExtra("profile_server", creation.user.server);
            activity.startActivity(myIntent);
        }
    }

    /**
     * Darkens the text while pressed and restores the faded color on release or cancel. Returning
     * false lets the click listener still fire.
     */
    private static boolean onCommentTouch(Activity activity, View v, MotionEvent motionEvent) {
        int color;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (AppConfig.SDK_VERSION >= 23)
                    color = activity.getResources().getColor(ColorRes.primary_color_dark, null);
                else
                    color = activity.getResources().getColor(ColorRes.primary_color_dark);
                ((TextView) v).setTextColor(color);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (AppConfig.SDK_VERSION >= 23)
                    color = activity.getResources().getColor(ColorRes.grid_text_color_alpha, null);
                else
                    color = activity.getResources().getColor(ColorRes.grid_text_color_alpha);
                ((TextView) v).setTextColor(color);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Static binding shared with the row code in getView. Most sections skip themselves when their
     * view argument is null, and a null creation binds nothing. onCommentsClick runs from both the
     * comment links and the show-comments button.
     */
    public static void bindCreation(final Activity activity, final ApiCreationClasses.Creation creation,
                                    boolean mode_my_profile, View refilterBack, ImageView refilterOriginalThumb,
                                    View refilterArray, LinearLayout refilterArrayThumbs, TextView refilterNumberText,
                                    Button likeButton, TextView likeCountText, TextView likesPeopleText,
                                    View likesFrame, ImageView appIcon, TextView createdWithText,
                                    Button hashSearchButton, LinearLayout commentsLayout,
                                    final Runnable onCommentsClick) {

        if (creation == null) return;

        ApiCreationClasses.User user = CommunityFragment.getUserForCreation(creation);

        if (refilterBack != null) {
            // A positive refilterId marks a refilter: the back link is shown and opens the source
            // creation.
            if (creation.refilterId > 0) {
                refilterBack.setVisibility(View.VISIBLE);
                refilterBack.setOnClickListener((View v) -> openRefilter(activity, creation, mode_my_profile, v));
                if (refilterOriginalThumb != null && creation.thumbnails != null
                        && creation.thumbnails.refilterOriginal != null) {
                    if (creation.thumbnails.refilterOriginal.url == null || creation.thumbnails.refilterOriginal.url.equals("") || creation.thumbnails.refilterOriginal.url.equals("None"))
                        GlideHelper.loadResourceThumb(activity, DrawableIds.no_thumb, refilterOriginalThumb);
                    else
                        GlideHelper.loadUrlMaximized(activity, creation.thumbnails.refilterOriginal.url, refilterOriginalThumb, DrawableIds.no_thumb);
                }
            } else
                refilterBack.setVisibility(View.GONE);
        }

        if (refilterArray != null) {
            // The thumbnail strip needs both a positive refilterCount and at least one refilter
            // thumbnail.
            if (activity != null && creation.refilterCount > 0 && creation.thumbnails.refilters.size() > 0) {
                refilterArray.setVisibility(View.VISIBLE);
                refilterArrayThumbs.setVisibility(View.VISIBLE);

                if (refilterNumberText != null)
                    refilterNumberText.setText(Integer.toString(creation.refilterCount));
                refilterArray.setOnClickListener((View v) -> openRefilters(activity, creation, v));

                // Old thumbnails are cleared first because recycled rows still hold the previous
                // creation's views.
                refilterArrayThumbs.removeAllViews();
                for (ApiCreationClasses.Thumbnails.Thumbnail thumbnail : creation.thumbnails.refilters) {
                    ImageView thumbView = new ImageView(activity);
                    // Each thumbnail is 20 dp square with a 3 dp left margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 20),
                            AppUtils.dpToPx(activity, 20));
                    params.setMargins(AppUtils.dpToPx(activity, 3), 0, 0, 0);
                    thumbView.setLayoutParams(params);
                    if (thumbnail == null || thumbnail.url == null || thumbnail.url.equals("") || thumbnail.url.equals("None"))
                        GlideHelper.loadResourceThumb(activity, DrawableIds.no_thumb, thumbView);
                    else
                        GlideHelper.loadUrlMaximized(activity, thumbnail.url, thumbView, DrawableIds.no_thumb);
                    refilterArrayThumbs.addView(thumbView);
                }

            } else {
                refilterArray.setVisibility(View.GONE);
                refilterArrayThumbs.setVisibility(View.GONE);
            }
        }

        if (likeButton != null) {
            // A liked creation gets a red tint; otherwise the theme's colorPrimary is used.
            if (creation.hasLiked)
                likeButton.setBackgroundTintList(ColorStateList.valueOf(likeButton.getContext().getResources().getColor(ColorRes.red)));
            else
                likeButton.setBackgroundTintList(ColorStateList.valueOf(MaterialColors.getColor(likeButton,
                        Attrs.colorPrimary)));
        }

        if (likeCountText != null)
            likeCountText.setText(String.format(Locale.US, "" + creation.likeCount));

        if (likesPeopleText != null && likesFrame != null) {
            likesPeopleText.setMovementMethod(LinkMovementMethod.getInstance());
            likesPeopleText.setHighlightColor(Color.TRANSPARENT);
            // With zero likes the likes frame is hidden; otherwise it opens the like list. The
            // people text is hidden in both cases.
            if (creation.likeCount == 0) {
                likesFrame.setVisibility(View.GONE);
                likesPeopleText.setVisibility(View.GONE);
            } else {
                likesFrame.setVisibility(View.VISIBLE);
                likesFrame.setOnClickListener((View v) -> openLikes(activity, creation, v));
                likesPeopleText.setVisibility(View.GONE);
            }
        }

        // imageId stays 0 when iconFor throws, and 0 hides the icon below.
        int imageId = 0;
        try {
            imageId = SearchUtils.iconFor(creation.app.toLowerCase());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        if (appIcon != null) {
            if (imageId > 0) {
                GlideHelper.loadResourceThumb(activity, imageId, appIcon);
                appIcon.setVisibility(View.VISIBLE);
            } else
                appIcon.setVisibility(View.GONE);

            // The icon is also hidden when there is no effect name and either the activity is
            // missing or this app's package name equals the fixed prefix followed by creation.app.
            if ((creation.effname == null || creation.effname.equals("")) &&
                    (activity == null || activity.getPackageName().equals("io.zentevan." + creation.app)))
                appIcon.setVisibility(View.GONE);
        }

        hashSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creation.effname != null && !"".equals(creation.effname) && activity != null) {
                    // All whitespace is removed before searching. For example, "Oil Paint"
                    // searches for "OilPaint" and uses "#OilPaint" as the title.
                    String effnameNoSpace = creation.effname.replaceAll("\\s+", "");
                    Intent myIntent = new Intent(activity, ExploreActivity.class);
                    myIntent.putExtra("url", CommunityFragment.searchCreationsUrl(CommunityFragment.getBaseUrl(activity), effnameNoSpace));
                    myIntent.putExtra("title", "#" + effnameNoSpace);
                    activity.startActivity(myIntent);
                }
            }
        });

        AppUtils.logDebug("TabExploreAdapter", "setCreatedWith efiid: " + creation.effid);

        if (createdWithText != null)
            CommunityFragment.setCreatedWithText(activity, createdWithText, hashSearchButton,
                    creation.effname, creation.app, creation.effid);

        if (commentsLayout != null) {
            // The layout is cleared because recycled rows keep the previous creation's comments.
            commentsLayout.removeAllViews();

            ApiCreationClasses.OnHyperlinkClick onClickListener = new ApiCreationClasses.OnHyperlinkClick() {
                @Override
                public void onClick(String url) {
                    if (onCommentsClick != null)
                        onCommentsClick.run();
                }
            };

            View.OnClickListener onClickCommentsListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCommentsClick != null)
                        onCommentsClick.run();
                }
            };

            // The title, shown as the creator's comment, and a spacer come first. Without an
            // activity or a user the method returns here and leaves the comments area empty.
            if (activity != null && user != null) {
                View titleView = CommunityFragment.createCommentView(activity, creation.title,
                        user.username, user.id, onClickListener, 0);
                titleView.setBackgroundResource(DrawableIds.button_selector_grid);
                commentsLayout.addView(titleView);
                View frameView = new FrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 5);
                frameView.setLayoutParams(params);
                commentsLayout.addView(frameView);
            } else
                return;

            // With five or more comments, the show-comments button is added above the previews.
            if (creation.comments.size() >= 5)
                addShowCommentsButton(activity, commentsLayout, onClickCommentsListener);

            // At most five comments are previewed, and entries without a user are skipped. For
            // example, seven comments show the button plus the first five.
            for (int comment_idx = 0; comment_idx < Math.min(5, creation.comments.size()); comment_idx++) {
                ApiCreationClasses.Comment comment = (ApiCreationClasses.Comment) creation.comments.get(comment_idx);
                ApiCreationClasses.User_ comment_user = comment.user;
                if (comment_user == null)
                    continue;
                String username = comment_user.username;
                View commentView = CommunityFragment.createCommentView(activity,
                        comment.text, username, comment_user.id, onClickListener, 0);
                commentView.setBackgroundResource(DrawableIds.button_selector_grid);
                commentsLayout.addView(commentView);
            }
        }
    }

    /**
     * Builds a tappable, non-focusable multi-line text that opens the full comment list. Its touch
     * listener only changes the color and still lets the click through.
     */
    private static void addShowCommentsButton(final Activity activity, LinearLayout commentsLayout,
                                              View.OnClickListener onClickListener) {

        TextView showCommentsButton = new TextView(activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 10);

        showCommentsButton.setLayoutParams(params);
        showCommentsButton.setText(activity.getString(StringResources.show_comments));
        showCommentsButton.setMaxLines(2);
        showCommentsButton.setMinLines(1);
        showCommentsButton.setGravity(Gravity.LEFT);
        showCommentsButton.setTextSize(16);
        showCommentsButton.setHighlightColor(Color.TRANSPARENT);
        showCommentsButton.setScroller(null);
        showCommentsButton.setEllipsize(null);
        showCommentsButton.setHorizontallyScrolling(false);
        showCommentsButton.setFocusable(false);
        showCommentsButton.setFocusableInTouchMode(false);
        showCommentsButton.setSingleLine(false);

        showCommentsButton.setClickable(true);
        showCommentsButton.setOnClickListener(onClickListener);

        int color;
        if (AppConfig.SDK_VERSION >= 23)
            color = activity.getResources().getColor(ColorRes.grid_text_color_alpha, null);
        else
            color = activity.getResources().getColor(ColorRes.grid_text_color_alpha);
        showCommentsButton.setTextColor(color);

        showCommentsButton.setOnTouchListener((View v, MotionEvent motionEvent) ->
                onCommentTouch(activity, v, motionEvent));
        commentsLayout.addView(showCommentsButton);
    }

    /**
     * Replaces the activity that loadTask, getView and the click handlers read when they run.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById; it is stored as the
     * row's tag.
     */
    static class ViewHolder {
        TextView usernameText;
        TextView createdWithText;
        TextView likesPeopleText;
        TextView likeCountText;
        TextView timeText;
        TextView refilterNumberText;
        Button shareButton;
        ImageView userAvatar;
        ImageView creationImage;
        Button commentButton;
        RelativeLayout usernameLayout;
        ImageView appIcon;
        Button likeButton;
        Button opsButton;
        Button refilterButton;
        Button viewOriginalButton;
        LinearLayout commentsLayout;
        LinearLayout likesFrame;
        LinearLayout refilterBack;
        ImageView refilterOriginalThumb;
        LinearLayout refilterArray;
        LinearLayout refilterArrayThumbs;
        Button followButton;
        Button hashSearchButton;
        CardView cardView;
        RelativeLayout buttonSide;
    }

    /**
     * After this call loadTask fetches nothing, posts nothing to the UI, and getCount returns 0.
     * An open refilter dialog releases its handler.
     */
    public void destroy() {
        baseUrl = null;
        inflater = null;
        creationIds = null;
        activity = null;
        handler = null;

        if (dialog != null)
            dialog.releaseHandler();
    }

    /**
     * Forwards the pause to the refilter dialog, if one was created.
     */
    public void onPause() {
        if (dialog != null)
            dialog.repostPending();
    }

    /**
     * Takes an Object, so an int id is boxed and removed by value rather than by position.
     */
    public void removeCreation(Object creationId) {
        if (creationIds != null)
            creationIds.remove(creationId);
    }

    /**
     * Does nothing without an activity; otherwise it queues the append on the UI thread so that
     * the list is only changed there.
     */
    private void postAddCreation(Activity activity, final Integer object) {
        if (activity != null)
            activity.runOnUiThread(() -> addCreationAndRefresh(object));
    }
}
