/*
 * Runs the community screen and holds the static helpers that the other community screens call.
 * onCreateView builds a tab bar above a frame with a generated id, and onViewCreated selects the
 * first tab. Tab selection goes through TabSelectionListener into loadTab, and createTab puts a
 * new child fragment into that frame. The session is three keys in the default preferences: access
 * token, refresh token and expiry. getAuthHeadersContext reads those keys, refreshing an expired
 * token first, and the fetch and post helpers send what it returns. The creation and user caches
 * and a few flags are static and shared across threads; network work runs on new threads, and
 * callbacks return through runOnUiThread.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zalrotix.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.DrawerActivity;
import app.base2.BaseProgressFragment;
import app.dialog.PickPhotoDialog;
import app.dialog.StringCallback;
import app.image.GlideHelper;
import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.InternetUtils;
import app.net.NameValue;
import app.net.ServerSelector;
import app.net.XmlLoader;
import app.resources.DrawableIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppUtils;

/**
 * The community screen (tabs: explore, following, new creation, activity, own profile) and the
 * static helpers every community screen calls: URL builders, the signed-in session (OAuth code
 * exchanged for a token, kept in the default preferences), cached JSON fetches, posts, parsing,
 * follow/like/comment actions and the spans of the creation options dialog.
 * The rest of the tree also calls it CommunityFragment (the same class).
 */
public class CommunityFragment extends BaseProgressFragment {

    public static final long HOUR_MILLIS = 60L * 60L * 1000L;
    /**
     * Ten minutes in milliseconds (600,000); it is the starting value of followingCacheTime.
     */
    public static final long TEN_MINUTES_MILLIS = 10L * 60L * 1000L;
    /** A ttl of 0 makes every fetch go to the server. */
    public static final Long NO_CACHE = 0L;
    /**
     * Mutable ttls that callers pass to the fetch helpers. They are not final, so other code may
     * change how long cached responses stay fresh.
     */
    public static long defaultCacheTime = HOUR_MILLIS;
    public static long followingCacheTime = TEN_MINUTES_MILLIS;

    /**
     * Creations by id, shared by the UI thread and the worker threads that fetchCreation,
     * likeCreationAsync and AllowRefilterSpan start. The synchronized wrapper makes each single
     * get or put atomic.
     */
    public static Map<Integer, ApiCreationClasses.Creation> creationCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Users by id, filled by fetchCreation. The entry under key -1 is removed on sign-in and in
     * clearSession, and the whole map is emptied on logout, so stale follow state does not outlive
     * a session.
     */
    public static Map<Integer, ApiCreationClasses.User> userCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Ids blocked in this process. BlockUserSpan adds to this list only when the id is not already
     * present.
     */
    public static Collection<Integer> blockedUserIds = Collections.synchronizedList(new ArrayList<>());
    public static long lastNewActivity;
    public static int activityCount;
    /**
     * Set to true by setFollowing after a follow or unfollow succeeds; nothing in this class sets
     * it back to false.
     */
    public static boolean followChanged;
    public static Runnable pendingLikeTask;

    /**
     * Sent both in the sign-in intent and in every token request, so the server sees the same
     * client on both sides of the exchange.
     */
    static final String CLIENT_ID = "zentevan-android";
    static final String REDIRECT_URI = "http://127.0.0.1/oauth/callback";
    /**
     * Path prefix that most URL builders below put between the server and the resource; the OAuth
     * and user sign-in/sign-up paths go without it.
     */
    static final String API = "/api/v1";

    /**
     * These indexes must follow the order of the titles added in onCreateView, because tabs are
     * looked up by position.
     */
    static final int TAB_EXPLORE = 0, TAB_FOLLOWING = 1, TAB_NEW = 2, TAB_ACTIVITY = 3, TAB_PROFILE = 4;

    // ------------------------------------------------------------------ the screen

    Snackbar snackbar;
    /**
     * Set to true each time the retry snackbar is shown.
     */
    boolean snackbarDismissRequested;
    /**
     * Cleared when the new-creation result (request 108) arrives.
     */
    boolean awaitingResult;
    private TabLayout tabLayout;
    private int containerId;
    private int initialTab = TAB_EXPLORE;
    /**
     * -1 means no tab is loaded. reloadData and deliverResult set it to -1 so that loadTab builds
     * the child again instead of keeping the one shown.
     */
    private int currentTab = -1;
    /** The tab that asked for sign-in (TabSelectionListener keeps it); it opens once the sign-in result comes back. */
    int pendingTab = -1;
    /**
     * Created on the first New tap and reused afterwards; onActivityResult also passes photo-pick
     * results to it.
     */
    private UploadResultHandler uploadDialog;

    /** Shown when the network is missing: a snackbar offering to retry the current tab. */
    final Runnable loginPromptTask = new Runnable() {
        @Override
        public void run() {
            // The runnable may run after the view is gone, and Snackbar.make needs a view.
            if (getView() == null) return;
            snackbarDismissRequested = true;
            snackbar = Snackbar.make(getView(), StringResources.no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(StringResources.retry, v -> loadTab(currentTab < 0 ? TAB_EXPLORE : currentTab));
            snackbar.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment manager never calls onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /** The search item: users and tags, on the host's search screen. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the community menu only when the search item is missing, so a menu that already
        // holds it does not get a second copy.
        if (menu.findItem(ViewIds.search_community) == null) inflater.inflate(MenuIds.community, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens only when the host implements CommunityActivity; with any other host the
        // item goes to the default handling.
        if (item.getItemId() == ViewIds.search_community && getActivity() instanceof ApiCreationClasses.CommunityActivity) {
            ((ApiCreationClasses.CommunityActivity) getActivity()).startSearchCommunity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        // The layout is built in code: a vertical column with the tab bar on top and the child
        // frame below.
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(c);
        tabLayout.setId(ViewIds.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        int[] titles = {R.string.community_tab_explore, R.string.community_tab_following,
                R.string.community_tab_new, R.string.community_tab_activity, R.string.community_tab_profile};
        // Tabs are added unselected, and the listener is attached only at the end of this method.
        // So no selection callback fires before onViewCreated picks the first tab.
        for (int t : titles) tabLayout.addTab(tabLayout.newTab().setText(t), false);
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(c);
        // The child fragment transactions and findFragmentById find the frame by this generated
        // id.
        containerId = View.generateViewId();
        frame.setId(containerId);
        // Height 0 with weight 1 gives the frame all the height that the tab bar leaves.
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first tab is picked only once the view exists, because showTab needs tabLayout.
        showTab(initialTab);
    }

    /** Selects a tab; the TabSelectionListener decides whether it loads or asks for sign-in. */
    public void showTab(int tab) {
        // Does nothing before onCreateView has run, and for an index outside 0 to tab count - 1.
        if (tabLayout == null || tab < 0 || tab >= tabLayout.getTabCount()) return;
        TabLayout.Tab t = tabLayout.getTabAt(tab);
        // Calling select() on a tab that is already selected does not call onTabSelected. The
        // listener is therefore called directly, so a repeated showTab (for example after sign-in)
        // still loads the tab.
        if (t.isSelected()) new TabSelectionListener(this).onTabSelected(t);
        else t.select();
    }

    public void setInitialTab(int tab) {
        initialTab = tab;
    }

    /** Shows the tab's content (called on the UI thread by TabSelectionListener). */
    void loadTab(int tab) {
        if (getActivity() == null || !isAdded()) return;
        // New is not a page. It opens the upload dialog and then falls back to the tab already
        // shown. For example, with currentTab 1 this loads tab 1, and with nothing loaded yet (-1)
        // it loads Explore.
        if (tab == TAB_NEW) {
            if (uploadDialog == null) uploadDialog = new UploadResultHandler(this, getActivity(), 0);
            uploadDialog.show();
            tab = currentTab < 0 ? TAB_EXPLORE : currentTab;
        }
        // When the bar shows a different tab, such as New after the fallback above, this selects
        // the fallback tab and returns. currentTab is set before select(), so a second call for
        // the same tab stops at the check below while a child is present, and builds the child
        // when none is.
        if (tabLayout.getSelectedTabPosition() != tab) {
            // keeps the tab bar in step when the fallback tab is loaded
            TabLayout.Tab t = tabLayout.getTabAt(tab);
            if (t != null) {
                currentTab = tab;
                t.select();
                return;
            }
        }
        // Keeps the current child when the same tab is asked for again. A rebuild needs currentTab
        // reset to -1 first.
        if (tab == currentTab && getChildFragmentManager().findFragmentById(containerId) != null) return;
        currentTab = tab;
        // commitAllowingStateLoss lets this run after the host has saved its state (for example
        // from a late network callback) without an IllegalStateException. The change may then be
        // lost if the state is restored.
        getChildFragmentManager().beginTransaction().replace(containerId, createTab(tab)).commitAllowingStateLoss();
    }

    private Fragment createTab(int tab) {
        Activity a = getActivity();
        // The server is resolved again each time a tab is built, so a server change applies to the
        // next tab. Explore resolves it inside recentCreationsUrl.
        String base = getBaseUrl(a);
        Bundle args = new Bundle();
        Fragment f;
        switch (tab) {
            // Following and Explore use the same list fragment; only the feed URL, the int mode (1
            // or 0) and the empty-state texts differ.
            case TAB_FOLLOWING:
                f = new TabExploreFragment();
                args.putString("url", followingCreationsUrl(base));
                args.putInt("mode", 1);
                args.putString("empty_title", a.getString(StringResources.follow_adapter_title));
                args.putString("empty_description", a.getString(StringResources.follow_adapter_description));
                break;
            case TAB_ACTIVITY:
                CommunityActivityFragment af = new CommunityActivityFragment();
                args.putString("url", activityUrl(base));
                // The Activity tab stores "mode" as a boolean, unlike the int "mode" of the list
                // tabs, so the reading fragment must use the matching getter.
                args.putBoolean("mode", true);
                f = af;
                break;
            case TAB_PROFILE:
                f = ProfileFragment.newInstance();
                break;
            default:
                f = new TabExploreFragment();
                args.putString("url", recentCreationsUrl(a));
                args.putInt("mode", 0);
                args.putString("empty_title", a.getString(StringResources.explore_adapter_title));
                args.putString("empty_description", a.getString(StringResources.explore_adapter_description));
        }
        // setArguments replaces the whole bundle. The profile fragment therefore keeps whatever
        // newInstance gave it, instead of getting this empty bundle.
        if (tab != TAB_PROFILE) f.setArguments(args);
        return f;
    }

    private Fragment currentChild() {
        // getChildFragmentManager throws once the fragment is detached, so the detached case
        // returns null instead.
        return isAdded() ? getChildFragmentManager().findFragmentById(containerId) : null;
    }

    /** A sign-in result: opens the tab that asked for it, or tells the shown tab. */
    public void deliverResult(int resultCode, Intent data) {
        if (!isAdded()) return;
        // pendingTab is cleared before it is used, so a second result cannot open the same tab
        // again.
        int tab = pendingTab;
        pendingTab = -1;
        // Explore (0) never waits for sign-in, so values 0 and -1 take the refresh branch. For
        // example, pendingTab 4 with a stored token builds the profile tab; a cancelled sign-in,
        // or one without a token, refreshes the shown tab.
        if (tab > 0 && isAuthenticated(getActivity())) {
            // Forces a rebuild even when the waiting tab is already the one shown.
            currentTab = -1;
            showTab(tab);
        } else {
            refreshFeed();
        }
    }

    /** Tells the shown tab that the sign-in state changed. */
    public void refreshFeed() {
        Fragment f = currentChild();
        // A child that implements NotifyAuthentication updates itself in place; any other child is
        // rebuilt.
        if (f instanceof ApiCreationClasses.NotifyAuthentication)
            ((ApiCreationClasses.NotifyAuthentication) f).notifyAuthentication();
        else reloadData();
    }

    /** Rebuilds the shown tab. */
    public void reloadData() {
        // Nothing to rebuild while detached or before the first tab has loaded.
        if (!isAdded() || currentTab < 0) return;
        int tab = currentTab;
        currentTab = -1;
        loadTab(tab);
    }

    @Override
    public void refresh() {
        reloadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo-pick results go to the upload dialog before any other handling, and they are not
        // passed to the child.
        if (uploadDialog != null && PickPhotoDialog.isPickRequestCode(requestCode)) {
            uploadDialog.handleActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 108) {
            awaitingResult = false;
            // The new creation: the shown tab reloads past the response cache, as a pull to refresh does.
            if (resultCode != Activity.RESULT_OK) return;
            Fragment shown = currentChild();
            // A child that supports pull to refresh gets onRefresh; any other child is rebuilt
            // from scratch.
            if (shown instanceof SwipeRefreshLayout.OnRefreshListener) ((SwipeRefreshLayout.OnRefreshListener) shown).onRefresh();
            else reloadData();
            return;
        }
        // Any other result goes to the shown child, because it arrives at this fragment and not at
        // the child.
        Fragment f = currentChild();
        if (f != null) f.onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------------ URLs

    public static String getBaseUrl(Context context) {
        // The community server is looked up on every call, so every builder below follows the
        // current server choice.
        return ServerSelector.getCommunityServer(context);
    }

    private static String enc(String s) {
        try {
            // URLEncoder encodes form values, where a space becomes "+". These values go into path
            // segments, so "+" is turned into %20: "blue sky" becomes "blue%20sky". Null encodes
            // as an empty segment, and the raw string comes back only if encoding throws.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    public static String pageParamsUrl(int page) {
        // Starts a query string with "?", so the result can only be appended to a URL that has no
        // query yet. For example, page 2 gives "?page=2".
        return "?page=" + page;
    }

    public static String pageQuery(int page, int perPage) {
        // For example, pageQuery(2, 20) gives "?page=2&per_page=20". It has the same rule as
        // pageParamsUrl: append it only to a URL without a query.
        return "?page=" + page + "&per_page=" + perPage;
    }

    /** The signed-in user's creations (the own profile's list). */
    public static String creationsBaseUrl(String base) { return base + API + "/me/creations"; }
    public static String followingCreationsUrl(String base) { return base + API + "/creations/following"; }
    public static String recentCreationsUrl(Context context) { return getBaseUrl(context) + API + "/featured/creations"; }
    public static String creationUrl(String base, int creationId) { return base + API + "/creations/" + creationId; }
    public static String userCreationsUrl(String base, int id) { return base + API + "/users/" + id + "/creations"; }
    /**
     * Each builder below joins the server, the API prefix and the resource path with no separator
     * check, so the server string must not end with "/".
     */
    public static String refiltersUrl(String base, int id) { return creationUrl(base, id) + "/refilters"; }
    /**
     * The three search builders encode their term with enc, because user input may hold spaces or
     * reserved characters. The numeric ids in the other builders need no encoding.
     */
    public static String searchCreationsUrl(String base, String tag) { return base + API + "/creations/search/" + enc(tag); }
    public static String searchTagsUrl(String base, String tag) { return base + API + "/tags/search/" + enc(tag); }
    public static String searchUsersUrl(String base, String name) { return base + API + "/users/search/" + enc(name); }
    public static String profileUrl(String base) { return base + API + "/me"; }
    public static String updateUserUrl(String server) { return server + API + "/me/update"; }
    public static String userProfileUrl(String base, int id) { return base + API + "/users/" + id; }
    public static String profileImageUrl(String server, int id) { return userProfileUrl(server, id) + "/image"; }
    public static String followingsUrl(String server, int id) { return userProfileUrl(server, id) + "/followings"; }
    public static String followersUrl(String server, int id) { return userProfileUrl(server, id) + "/followers"; }
    public static String followUrl(String server, int id) { return userProfileUrl(server, id) + "/follow"; }
    public static String unfollowUrl(String server, int id) { return userProfileUrl(server, id) + "/unfollow"; }
    public static String blockUrl(String server, int id) { return userProfileUrl(server, id) + "/block"; }
    public static String likeUrl(String server, int creationId) { return creationUrl(server, creationId) + "/likes"; }
    public static String commentPostUrl(String server, int creationId) { return creationUrl(server, creationId) + "/comments"; }
    public static String updateCreationUrl(String server, int creationId) { return creationUrl(server, creationId) + "/update"; }
    public static String deleteCreationUrl(String server, int creationId) { return creationUrl(server, creationId) + "/delete"; }
    public static String reportCreationUrl(String server, int creationId) { return creationUrl(server, creationId) + "/flag"; }
    /**
     * Comment ids are strings here, unlike the int creation and user ids, and they go into the
     * path as given.
     */
    public static String deleteCommentUrl(String server, String commentId) { return server + API + "/comments/" + commentId + "/delete"; }
    public static String updateCommentUrl(String server, String commentId) { return server + API + "/comments/" + commentId + "/update"; }
    public static String activityUrl(String base) { return base + API + "/activities"; }
    public static String addDeviceUrl(String base) { return base + API + "/devices/add"; }
    public static String removeDeviceUrl(String base) { return base + API + "/devices/remove"; }
    public static String nativeSignInUrl(String server) { return server + "/users/sign_in"; }
    public static String nativeSignUpUrl(String server) { return server + "/users/sign_up"; }
    public static String tokenUrl(String server) { return server + "/oauth/token"; }
    public static String newCreationUrl(String server) { return server + API + "/creations/new"; }

    // ------------------------------------------------------------------ session

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so the preferences do not keep an activity alive, and
        // every caller reads the same file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isAuthenticated(Context context) {
        // Signed in means only that a non-empty access token is stored. Its expiry is checked
        // later, in getAuthHeadersContext.
        return context != null && !TextUtils.isEmpty(prefs(context).getString("community_access_token", null));
    }

    /** Opens the sign-in screen; its result comes back to the activity as request 101. */
    public static void requestAccessCode(final Activity activity, final int requestCode, Object unused) {
        if (activity == null) return;
        // Posted to the UI thread because callers such as ensureAuthenticatedDefault run on worker
        // threads, and starting the activity must happen on the UI thread.
        activity.runOnUiThread(() -> {
            Intent i = new Intent(activity, LoginActivity.class);
            i.putExtra("client_id", CLIENT_ID);
            i.putExtra("redirect_uri", REDIRECT_URI);
            i.putExtra("response_type", "code");
            // The caller's own request code travels inside the intent, while the activity result
            // always arrives as 101. The receiver can read the extra to tell the callers apart.
            i.putExtra("request_code", requestCode);
            activity.startActivityForResult(i, 101);
        });
    }

    /**
     * Exchanges the code of a sign-in result for a token, loads the own profile and runs ok on
     * the UI thread; other (if given) runs instead when the exchange fails.
     */
    public static void verifyAuthentication(final Activity activity, final Runnable ok, final Runnable other, final Intent data) {
        // The code is read on the calling thread. A null intent or a missing code goes straight to
        // the failure branch without a request.
        final String code = data != null ? data.getStringExtra("code") : null;
        // The token exchange and the profile load are blocking network calls, so they run on a new
        // thread.
        new Thread(() -> {
            boolean signedIn = code != null && requestToken(activity, "authorization_code", "code", code);
            if (signedIn) {
                // The old own profile and its cache entry are dropped before loadProfile, which
                // then reads from the server (NO_CACHE) and runs ok or other.
                ProfileFragment.ownProfile = null;
                userCache.remove(-1);
                ProfileFragment.loadProfile(activity, true, ok, other, NO_CACHE);
            } else if (other != null) {
                // On failure other runs on the UI thread; without other, a failed exchange reports
                // nothing.
                activity.runOnUiThread(other);
            }
        }).start();
    }

    private static boolean requestToken(Context context, String grantType, String key, String value) {
        List<NameValue> params = new ArrayList<>();
        params.add(new NameValue("grant_type", grantType));
        params.add(new NameValue(key, value));
        params.add(new NameValue("client_id", CLIENT_ID));
        params.add(new NameValue("redirect_uri", REDIRECT_URI));
        // Blocking form post to the token endpoint. It is used both for the authorization code
        // exchange and for the refresh grant.
        HttpResponse res = HttpUtils.postForm(tokenUrl(getBaseUrl(context)), params);
        // Anything other than a 200 answer with a parseable access token leaves the stored session
        // untouched and returns false.
        if (res == null || res.getStatusCode() != 200) return false;
        ApiCreationClasses.AccessToken token = parseJson(ApiCreationClasses.AccessToken.class, res.getBody());
        if (token == null || token.accessToken == null) return false;
        // The expiry is stored as epoch milliseconds from the token's creation time plus its
        // lifetime, both in seconds. For example, createdAt 1000 and expiresIn 3600 give
        // 4,600,000. apply updates the in-memory values at once, so the next getString sees the
        // new token while the disk write finishes in the background.
        prefs(context).edit()
                .putString("community_access_token", token.accessToken)
                .putString("community_refresh_token", token.refreshToken)
                .putLong("community_token_expires", (token.createdAt + (long) token.expiresIn) * 1000L)
                .apply();
        return true;
    }

    /**
     * The Authorization header of the session, refreshing an expired token. Null when signed out
     * or when the refresh fails; then, if askLogin, the sign-in screen opens.
     */
    public static LinkedHashMap<String, String> getAuthHeaders(Activity activity, Object a, Object b, int requestCode, boolean askLogin, boolean refresh) {
        // Uses the full path, including a refresh when refresh is true. Only a null result opens
        // the sign-in screen, and only if askLogin is true.
        LinkedHashMap<String, String> headers = getAuthHeadersContext(activity, null, refresh);
        if (headers == null && askLogin) requestAccessCode(activity, requestCode, null);
        return headers;
    }

    public static LinkedHashMap<String, String> getAuthHeadersContext(Context context, Object a, boolean refresh) {
        if (!isAuthenticated(context)) return null;
        SharedPreferences p = prefs(context);
        // A missing expiry (0) never triggers a refresh, and the expiry is checked only when
        // refresh is true. That keeps this call free of network work for callers on the UI thread,
        // such as startLogout.
        long expires = p.getLong("community_token_expires", 0);
        if (refresh && expires > 0 && expires < System.currentTimeMillis()) {
            String refreshToken = p.getString("community_refresh_token", null);
            // A refresh that fails, or has no refresh token to send, ends the session altogether.
            // The user then counts as signed out rather than keeping an expired token.
            if (refreshToken == null || !requestToken(context, "refresh_token", "refresh_token", refreshToken)) {
                clearSession(context);
                return null;
            }
        }
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // The token is read again here, so a token refreshed just above is the one sent.
        headers.put("Authorization", "Bearer " + prefs(context).getString("community_access_token", ""));
        return headers;
    }

    /** Worker thread only: true with a usable session, else opens the sign-in screen. */
    public static boolean ensureAuthenticatedDefault(Activity activity, int requestCode, Object unused) {
        // It may refresh the token over the network and open the sign-in screen, hence the
        // worker-thread rule.
        return getAuthHeaders(activity, null, null, requestCode, true, true) != null;
    }

    private static void clearSession(Context context) {
        prefs(context).edit().remove("community_access_token").remove("community_refresh_token")
                .remove("community_token_expires").apply();
        // Drops the own profile along with the tokens, so no screen keeps showing the account that
        // left.
        ProfileFragment.ownProfile = null;
        userCache.remove(-1);
    }

    /** Signs out: the device leaves the server's list, the token and the own profile are dropped. */
    public static void startLogout(final Activity activity) {
        final Context app = activity.getApplicationContext();
        // The headers are read before clearSession removes the token; afterwards isAuthenticated
        // would be false. refresh is false so this UI-thread call makes no network request.
        final LinkedHashMap<String, String> headers = getAuthHeadersContext(app, null, false);
        clearSession(app);
        // Both caches hold per-user state such as hasLiked and following, so they are emptied
        // together with the session.
        creationCache.clear();
        userCache.clear();
        // The server revoke runs in the background with the old token, and its answer is not
        // checked. Local sign-out does not wait for it.
        if (headers != null) new Thread(() -> HttpUtils.postData(getBaseUrl(app) + "/oauth/revoke", new ArrayList<>(), null, headers, false, false)).start();
        if (activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).refreshDrawerHeader();
            // The signed-in tabs are closed to a signed-out user: the community goes back to Explore.
            if (((DrawerActivity) activity).currentFragment instanceof CommunityFragment)
                ((CommunityFragment) ((DrawerActivity) activity).currentFragment).showTab(TAB_EXPLORE);
        }
    }

    // ------------------------------------------------------------------ fetching

    private static String fetch(Context context, String url, LinkedHashMap<String, String> headers, long ttl, boolean force) {
        if (context == null || url == null) return null;
        try {
            // A forced fetch passes ttl 0, which the ttl comment at the top says always goes to
            // the server. Otherwise XmlLoader may answer from its cache within ttl milliseconds.
            String s = new XmlLoader(context).getXmlWithTtl(url, headers, force ? 0L : ttl);
            // An empty body counts as a failure, the same as null, so callers only have to check
            // for null.
            return s == null || s.isEmpty() ? null : s;
        } catch (RuntimeException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** GET with the session (when there is one) through the response cache; null on failure. */
    public static String fetchXmlWithFlag(Context context, Object unused, String url, long ttl, boolean force) {
        // Sends the session when there is one and refreshes an expired token first. A refresh is
        // network work, so call this on a worker thread.
        return fetch(context, url, context == null ? null : getAuthHeadersContext(context, null, true), ttl, force);
    }

    public static String fetchXml(Context context, Object unused, String url, long ttl) {
        return fetchXmlWithFlag(context, null, url, ttl, false);
    }

    public static String fetchXmlWithContext(Context context, String url, Object unused, long ttl, boolean force) {
        return fetchXmlWithFlag(context, null, url, ttl, force);
    }

    /** GET that needs the session when required is true (null, and the sign-in opens, without one). */
    public static String fetchXmlWithAccessToken(Activity activity, String url, Object a, Object b, int requestCode, Long ttl, boolean required) {
        // With required set, a missing session opens the sign-in screen and returns null. Without
        // it, the request goes out without the Authorization header.
        LinkedHashMap<String, String> headers = getAuthHeaders(activity, null, null, requestCode, required, true);
        if (headers == null && required) return null;
        // A null ttl becomes 0, so this call reads from the server.
        return fetch(activity, url, headers, ttl == null ? 0L : ttl, false);
    }

    // ------------------------------------------------------------------ posting

    /** Functional: a failed post's HTTP status (-1 without an answer) and body. */
    public interface ErrorCallback {
        void onError(int code, String body);
    }

    private static HttpResponse post(Context context, String url, List<NameValue> params) {
        // Every post carries the session header, refreshing an expired token first, and sends no
        // header when the user is signed out.
        LinkedHashMap<String, String> headers = getAuthHeadersContext(context, null, true);
        return HttpUtils.postData(url, params, null, headers, params != null && !params.isEmpty(), false);
    }

    private static boolean succeeded(HttpResponse res, String body) {
        // Success needs both HTTP 200 and a JSON body whose success field is true. A 200 with an
        // unreadable body or with success false counts as a failure.
        if (res == null || res.getStatusCode() != 200) return false;
        ApiCreationClasses.ResponseJSONRequest r = parseJson(ApiCreationClasses.ResponseJSONRequest.class, body);
        return r != null && r.success;
    }

    /** Posts off the UI thread; ok or err runs on the UI thread. */
    public static void postRequestWithCallback(final Activity activity, final String url, final List<NameValue> params,
                                               final Runnable ok, final ErrorCallback err, int requestCode, Object unused) {
        // The post is blocking, so it runs on a new thread even when called from the UI thread.
        new Thread(() -> {
            HttpResponse res = post(activity, url, params);
            final String body = res == null ? null : res.getBody();
            // A missing response is reported as code -1 with a null body, so err can tell no
            // answer apart from a server refusal.
            final int code = res == null ? -1 : res.getStatusCode();
            boolean success = succeeded(res, body);
            // Without an activity the request still goes out, but neither callback runs.
            if (activity == null) return;
            if (success && ok != null) activity.runOnUiThread(ok);
            else if (!success && err != null) activity.runOnUiThread(() -> err.onError(code, body));
        }).start();
    }

    /** Posts off the UI thread; the reply body goes to done on the UI thread, a failure shows a toast. */
    public static void postRequestWithMessage(final Activity activity, final String url, final List<NameValue> params, final StringCallback done) {
        new Thread(() -> {
            HttpResponse res = post(activity, url, params);
            final String body = res == null ? null : res.getBody();
            boolean success = succeeded(res, body);
            // Both outcomes go back to the UI thread; on success done gets the full reply body to
            // parse.
            activity.runOnUiThread(() -> {
                if (success) done.apply(body);
                else Toast.makeText(activity, StringResources.error_short, Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    /** Blocking post; returns the reply body or null. */
    public static String postRequest(Context context, String url, List<NameValue> params, Object unused) {
        // Blocking; run it only on a worker thread. It gives the body only when succeeded()
        // accepts it, so null covers every kind of failure.
        HttpResponse res = post(context, url, params);
        String body = res == null ? null : res.getBody();
        return succeeded(res, body) ? body : null;
    }

    public static void postRequestInBackground(final Context context, final String url, final List<NameValue> params) {
        // Fire-and-forget: the result is dropped, and no callback or toast reports a failure.
        new Thread(() -> postRequest(context, url, params, null)).start();
    }

    // ------------------------------------------------------------------ parsing

    public static <T> T parseJson(Class<T> type, String json) {
        // A null body, which every failed fetch returns, maps straight to null.
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public static List<ApiCreationClasses.Comment> parseCommentsResponse(String s) {
        // Each parse helper below reads the server's wrapper object and returns its payload only
        // when the wrapper's success field is true. For example, {"success":false} gives null, not
        // an empty list.
        ApiCreationClasses.CommentJSONRequest r = parseJson(ApiCreationClasses.CommentJSONRequest.class, s);
        return r != null && r.success ? r.comments : null;
    }

    public static ApiCreationClasses.Comment parseCommentResponse(String s) {
        ApiCreationClasses.SingleCommentJSONRequest r = parseJson(ApiCreationClasses.SingleCommentJSONRequest.class, s);
        return r != null && r.success ? r.comment : null;
    }

    public static ApiCreationClasses.User parseProfileResponse(String s) {
        ApiCreationClasses.ProfileJSONRequest r = parseJson(ApiCreationClasses.ProfileJSONRequest.class, s);
        return r != null && r.success ? r.profile : null;
    }

    public static List<ApiCreationClasses.User> parseUsersResponse(String s) {
        ApiCreationClasses.UserJSONRequest r = parseJson(ApiCreationClasses.UserJSONRequest.class, s);
        return r != null && r.success ? r.users : null;
    }

    public static List<ApiCreationClasses.Like> parseLikesResponse(String s) {
        ApiCreationClasses.LikesJSONRequest r = parseJson(ApiCreationClasses.LikesJSONRequest.class, s);
        return r != null && r.success ? r.likes : null;
    }

    public static List<ApiCreationClasses.Tag> parseTagsResponse(String s) {
        ApiCreationClasses.TagsJSONRequest r = parseJson(ApiCreationClasses.TagsJSONRequest.class, s);
        return r != null && r.success ? r.tags : null;
    }

    public static List<ApiCreationClasses.Creation> parseCreationsResponse(String s) {
        ApiCreationClasses.CreationsJSONRequest r = parseJson(ApiCreationClasses.CreationsJSONRequest.class, s);
        return r != null && r.success ? r.creations : null;
    }

    // ------------------------------------------------------------------ social actions

    public static ApiCreationClasses.User getUserForCreation(ApiCreationClasses.Creation creation) {
        // The cached user wins over the copy embedded in the creation, so follow state changed by
        // setFollowing shows up on every card. creation must not be null.
        ApiCreationClasses.User u = userCache.get(creation.userId);
        return u != null ? u : creation.user;
    }

    private static void setFollowing(int userId, boolean following) {
        ApiCreationClasses.User u = userCache.get(userId);
        // The count changes only when the state actually flips, so repeated calls do not count
        // twice. For example, followerCount 10 with following false becomes 11 after a follow, and
        // a second follow leaves 11.
        if (u != null && u.following != following) {
            u.following = following;
            u.followerCount += following ? 1 : -1;
        }
        // Set even when the user is not cached, so readers of the flag learn of the change either
        // way.
        followChanged = true;
    }

    /** Follows a user (signing in first when needed); ok on success, err otherwise. */
    public static void followUser(final Activity activity, final int userId, final Runnable ok, final Runnable err) {
        new Thread(() -> {
            // Without a session the sign-in screen opens and the thread ends; neither ok nor err
            // runs.
            if (getAuthHeaders(activity, null, null, -100, true, true) == null) return;
            String body = postRequest(activity, followUrl(getBaseUrl(activity), userId), new ArrayList<>(), null);
            if (body != null) setFollowing(userId, true);
            Runnable r = body != null ? ok : err;
            if (r != null) activity.runOnUiThread(r);
        }).start();
    }

    /** Asks, then unfollows. */
    public static void showUnfollowDialog(final Activity activity, final int userId, final Runnable ok, final Runnable err) {
        new AlertDialog.Builder(activity)
                .setMessage(StringResources.unfollow)
                .setPositiveButton(StringResources.unfollow, (d, w) -> new Thread(() -> {
                    String body = postRequest(activity, unfollowUrl(getBaseUrl(activity), userId), new ArrayList<>(), null);
                    if (body != null) setFollowing(userId, false);
                    Runnable r = body != null ? ok : err;
                    if (r != null) activity.runOnUiThread(r);
                }).start())
                .setNegativeButton(StringResources.cancel, null)
                .show();
    }

    /**
     * Likes or unlikes a creation (the server toggles and answers the action). The cached
     * creation takes the new state and done runs on the handler.
     */
    public static void likeCreationAsync(final Activity activity, final Runnable done, final int creationId, final Handler handler) {
        new Thread(() -> {
            // Same sign-in rule as followUser: with no session, sign-in opens and done never runs.
            if (getAuthHeaders(activity, null, null, -100, true, true) == null) return;
            String body = postRequest(activity, likeUrl(getBaseUrl(activity), creationId), new ArrayList<>(), null);
            // A failed post gives a null body and so a null r. The cache is then left unchanged,
            // but done still runs.
            ApiCreationClasses.LikeJSONRequest r = parseJson(ApiCreationClasses.LikeJSONRequest.class, body);
            ApiCreationClasses.Creation c = creationCache.get(creationId);
            if (r != null && c != null) {
                boolean liked = "like".equals(r.action);
                // The server's answer decides the state, and the count moves only when the cached
                // state differs. For example, likeCount 5 with hasLiked false and action "like"
                // gives 6 and true; any other action unlikes.
                if (liked != c.hasLiked) c.likeCount += liked ? 1 : -1;
                c.hasLiked = liked;
            }
            if (done != null) {
                // A handler the caller passes in decides the thread done runs on; without one,
                // done runs on the activity's UI thread.
                if (handler != null) handler.post(done);
                else activity.runOnUiThread(done);
            }
        }).start();
    }

    /** Fetches one creation into the cache, then runs done (or failed, when given and the fetch fails) on the UI thread. */
    public static void fetchCreation(final Activity activity, final int creationId, final Runnable done, final Runnable failed) {
        new Thread(() -> {
            // Always reads from the server (ttl 0 and force), so the cached creation is replaced
            // with fresh data.
            String body = fetchXmlWithFlag(activity, null, creationUrl(getBaseUrl(activity), creationId), NO_CACHE, true);
            ApiCreationClasses.CreationJSONRequest r = parseJson(ApiCreationClasses.CreationJSONRequest.class, body);
            boolean ok = r != null && r.success && r.creation != null;
            if (ok) {
                creationCache.put(creationId, r.creation);
                // The embedded user is cached as well, so getUserForCreation finds it.
                if (r.creation.user != null) userCache.put(r.creation.userId, r.creation.user);
            }
            // On failure failed runs if it was given; otherwise done runs anyway. Callers that
            // pass only done must check the cache themselves, as openCommentAsync does.
            Runnable next = ok || failed == null ? done : failed;
            if (next != null && activity != null) activity.runOnUiThread(next);
        }).start();
    }

    /** Opens the comments of a creation, fetching it first when it is not cached. */
    public static void openCommentAsync(final Activity activity, final int creationId, final Runnable onDismiss) {
        Runnable open = () -> {
            // Checks the cache again because open can also run after a failed fetch. It also
            // checks isFinishing because the fetch may end after the activity closes.
            if (activity.isFinishing() || !creationCache.containsKey(creationId)) return;
            CommentDialog d = new CommentDialog(activity, creationId, onDismiss);
            d.show();
        };
        if (creationCache.containsKey(creationId)) open.run();
        else fetchCreation(activity, creationId, open, null);
    }

    public static void openUserProfile(Activity activity, int userId, String username) {
        if (activity == null) return;
        Intent i = new Intent(activity, ProfileActivity.class);
        i.putExtra("id", userId);
        i.putExtra("name", username);
        // The profile screen is started for a result under request code 110.
        activity.startActivityForResult(i, 110);
    }

    /** A notification or home card: opens the creation it names (a follower one opens the profile). */
    public static void startCreationFromNotification(Activity activity, ApiCreationClasses.NotifCommunity notif,
                                                     View shared, String transitionName, String thumbUrl) {
        // A follower notification names the follower in owner_id, so the profile opens. Every
        // other type opens the creation given by recipient_id.
        if ("Follower".equals(notif.type)) {
            openUserProfile(activity, notif.owner_id, null);
            return;
        }
        Intent i = new Intent(activity, CreationImageActivity.class);
        i.putExtra("creation_id", notif.recipient_id);
        i.putExtra("mode_my_profile", false);
        i.putExtra("thumb", thumbUrl);
        // A "Comment" notification asks the creation screen to open with its comments shown.
        i.putExtra("startComment", "Comment".equals(notif.type));
        // The shared-element transition is used only when both the view and its transition name
        // are given; otherwise the screen opens plainly.
        if (shared != null && transitionName != null)
            activity.startActivityForResult(i, 109, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shared, transitionName).toBundle());
        else activity.startActivityForResult(i, 109);
    }

    public static void startActivityWithTwoTransitions(Activity activity, Intent intent, int requestCode,
                                                       View first, String firstName, View second, String secondName) {
        // Each view is matched to its own transition name, so both elements animate into the
        // started activity.
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                Pair.create(first, firstName), Pair.create(second, secondName)).toBundle();
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void shareCreation(Activity activity, String link, String creationId) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // Without a link the API URL of the creation is shared. In that case creationId must be a
        // decimal integer, or Integer.parseInt throws NumberFormatException.
        i.putExtra(Intent.EXTRA_TEXT, link != null ? link : creationUrl(getBaseUrl(activity), Integer.parseInt(creationId)));
        activity.startActivity(Intent.createChooser(i, activity.getString(StringResources.share)));
    }

    /** True while a refilter started from a creation card waits for its photo. */
    public static boolean isRefilterMode(Context context) {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("refilter", false);
    }

    /** Drops an unfinished earlier refilter, then runs the new one. */
    public static void refilterAndRun(Activity activity, Runnable run) {
        // The flag is cleared before run, so run can set it again for the new refilter.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("refilter", false).apply();
        run.run();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View v = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the input service is missing.
        if (v != null && imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // ------------------------------------------------------------------ text and images

    public static void loadProfileAvatar(Context context, String url, String updatedAt, ImageView view, boolean continuity) {
        if (view == null) return;
        // A null or empty URL shows the default picture with no network request.
        if (url == null || url.isEmpty()) {
            view.setImageResource(DrawableIds.default_profile);
            return;
        }
        // The signature is the hash of updatedAt (0 when it is null), so an updated profile gets a
        // new cache key and the picture loads again.
        GlideHelper.loadImageSigned(context, url, view, updatedAt == null ? 0 : updatedAt.hashCode(),
                context.getResources().getDrawable(DrawableIds.default_profile), continuity);
    }

    public static void loadUserImage(Context context, String url, String updatedAt, ImageView view, boolean continuity) {
        loadProfileAvatar(context, url, updatedAt, view, continuity);
    }

    /** Relative time ("5 minutes ago") of a server time (UTC, yyyy-MM-dd'T'HH:mm:ss); null if unreadable. */
    public static String timeAgo(Context context, String createdAt) {
        if (createdAt == null) return null;
        try {
            // A new SimpleDateFormat on each call, because the class is not thread-safe. The zone
            // is UTC so that the server's times are read correctly. parse(String) ignores text
            // after the seconds, so a trailing suffix does not cause a failure.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            long t = f.parse(createdAt).getTime();
            // With MINUTE_IN_MILLIS as the smallest unit, the text is never finer than minutes.
            return DateUtils.getRelativeTimeSpanString(t, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Comments are stored HTML-escaped by the server; the local rows keep the same form. */
    public static String escapeMentions(String text) {
        // For example, a<b becomes a&lt;b. unescapeMentions reverses this when the text is shown.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static String unescapeMentions(String text) {
        // Runs the stored text through Html.fromHtml, which turns the entities back into
        // characters. The result is plain text and has no spans.
        return text == null ? null : Html.fromHtml(text).toString();
    }

    private static class LinkSpan extends ClickableSpan {
        final String value;
        final ApiCreationClasses.OnHyperlinkClick click;
        final boolean underline;
        final int color;

        LinkSpan(String value, ApiCreationClasses.OnHyperlinkClick click, boolean underline, int color) {
            this.value = value;
            this.click = click;
            this.underline = underline;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // The click passes back the text the span covers, such as a user name or a tag without
            // its sign.
            if (click != null) click.onClick(value);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underline);
            // A link is drawn underlined or in fake bold, never both.
            ds.setFakeBoldText(!underline);
        }
    }

    public static SpannableString createClickableText(String text, int start, int end, boolean bold, boolean underline,
                                                      ApiCreationClasses.OnHyperlinkClick click) {
        // Same as the full form below, drawn in black.
        return createClickableText(text, start, end, bold, underline, click, Color.BLACK);
    }

    /** text with [start, end) as a link in color (bold unless underlined). */
    public static SpannableString createClickableText(String text, int start, int end, boolean bold, boolean underline,
                                                      ApiCreationClasses.OnHyperlinkClick click, int color) {
        SpannableString s = new SpannableString(text);
        // text.substring(start, end) becomes the value passed to click, and the span covers
        // exactly that range. start and end must lie within text.
        s.setSpan(new LinkSpan(text.substring(start, end), click, underline && !bold ? true : underline, color),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private static final Pattern TOKEN = Pattern.compile("([@#])([\\p{L}\\p{N}_.]+)");

    /** prefix + the comment text (unescaped) with @user opening the profile and #effect the search. */
    public static CharSequence createClickableComment(final Activity activity, CharSequence prefix, String text,
                                                      ApiCreationClasses.OnHyperlinkClick click) {
        SpannableStringBuilder b = new SpannableStringBuilder(prefix == null ? "" : prefix);
        if (text == null) return b;
        String plain = unescapeMentions(text);
        // Matches are found in plain but placed into the builder, so each range is shifted by the
        // prefix length. For example, prefix "user_1 " (7 characters) and a match at 0 to 6 give a
        // span from 7 to 13.
        int offset = b.length();
        b.append(plain);
        // Without an activity the text has no links, since both the link colour and the default
        // actions need one.
        if (activity == null) return b;
        int color = activity.getResources().getColor(app.resources.ColorRes.community_link_color);
        Matcher m = TOKEN.matcher(plain);
        while (m.find()) {
            final String word = m.group(2);
            ApiCreationClasses.OnHyperlinkClick c = click;
            // A click the caller passes in handles both signs. Without one, # opens the tag search
            // and @ looks the user up by name.
            if (c == null) c = m.group(1).equals("#") ? tag -> openTag(activity, tag) : name -> openUserByName(activity, name);
            // The span covers the sign as well, but only the word goes to the click.
            b.setSpan(new LinkSpan(word, c, false, color), offset + m.start(), offset + m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return b;
    }

    static void openTag(Activity activity, String tag) {
        Intent i = new Intent(activity, ExploreActivity.class);
        // Tag searches go through the creations search, and the title shows the tag with its sign.
        i.putExtra("url", searchCreationsUrl(getBaseUrl(activity), tag));
        i.putExtra("title", "#" + tag);
        activity.startActivity(i);
    }

    /** Finds the user of a @mention through the user search and opens the profile. */
    static void openUserByName(final Activity activity, final String name) {
        new Thread(() -> {
            // Only the first page of results is searched, read from the cache for up to an hour.
            List<ApiCreationClasses.User> users = parseUsersResponse(fetchXmlWithFlag(activity, null,
                    searchUsersUrl(getBaseUrl(activity), name) + pageParamsUrl(1), HOUR_MILLIS, false));
            if (users == null) return;
            for (final ApiCreationClasses.User u : users) {
                // Only an exact name match opens a profile, ignoring case. With no match, or a
                // failed search, nothing happens and the user sees no message.
                if (name.equalsIgnoreCase(u.username)) {
                    activity.runOnUiThread(() -> openUserProfile(activity, u.id, u.username));
                    return;
                }
            }
        }).start();
    }

    /** One line of a card: the bold, clickable user name then the text; a tap on either runs click. */
    public static View createCommentView(final Activity activity, String text, final String username, final int userId,
                                         final ApiCreationClasses.OnHyperlinkClick click, int unused) {
        TextView tv = new TextView(activity);
        int color = activity.getResources().getColor(app.resources.ColorRes.community_link_color);
        // The name part is the prefix passed to createClickableComment, and the builder keeps its
        // span. The link covers the name but not the space after it, and it opens that user's
        // profile.
        SpannableString name = createClickableText(username + " ", 0, username == null ? 0 : username.length(), true, false,
                u -> openUserProfile(activity, userId, username), color);
        // createClickableComment gets a null click here, so mentions and tags inside the text use
        // the default actions.
        tv.setText(createClickableComment(activity, name, text == null ? "" : text, null));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener gives click a null value, since no span text applies to a tap on the view.
        tv.setOnClickListener(v -> { if (click != null) click.onClick(null); });
        return tv;
    }

    /** "Created with <effect>" and the #effect search button, shown only when the effect is known. */
    public static void setCreatedWithText(Activity activity, TextView createdWith, Button hashSearch, String effname, String app, int effid) {
        boolean known = effname != null && !effname.isEmpty();
        // A known effect name shows as the text. Without one, the app name shows instead, or an
        // empty text when that is null too.
        createdWith.setText(known ? effname : (app != null ? app : ""));
        createdWith.setVisibility(known || app != null ? View.VISIBLE : View.GONE);
        if (hashSearch != null) {
            hashSearch.setVisibility(known ? View.VISIBLE : View.GONE);
            // Whitespace is removed for the hashtag. For example, "Old Film" becomes "#OldFilm".
            if (known) hashSearch.setText("#" + effname.replaceAll("\\s+", ""));
        }
    }

    // ------------------------------------------------------------------ the options card

    /** An entry of the creation options dialog: its label and the action a tap runs. */
    abstract static class OptionSpan extends ClickableSpan {
        final Activity activity;
        final String text;

        OptionSpan(Activity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        void done(boolean ok, Runnable then) {
            // The toast and then are both posted to the UI thread, because the subclasses call
            // done from worker threads. then runs only on success.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, ok ? StringResources.done : StringResources.error_short, Toast.LENGTH_SHORT).show();
                if (ok && then != null) then.run();
            });
        }
    }

    public static class DeleteCreationSpan extends OptionSpan {
        final int creationId;
        final Runnable onDeleted;

        public DeleteCreationSpan(Activity activity, String text, int creationId, Runnable onDeleted) {
            super(activity, text);
            this.creationId = creationId;
            this.onDeleted = onDeleted;
        }

        @Override
        public void onClick(View widget) {
            // onClick runs on the UI thread from the dialog, so the blocking delete post runs on a
            // new thread. onDeleted runs only after the server accepts it.
            new Thread(() -> done(postRequest(activity, deleteCreationUrl(getBaseUrl(activity), creationId), new ArrayList<>(), null) != null, onDeleted)).start();
        }
    }

    public static class BlockUserSpan extends OptionSpan {
        final int userId;
        final Runnable onBlocked;

        public BlockUserSpan(Activity activity, String text, int userId, Runnable onBlocked) {
            super(activity, text);
            this.userId = userId;
            this.onBlocked = onBlocked;
        }

        @Override
        public void onClick(View widget) {
            // The local block takes effect at once, in memory and in preferences, before the
            // server is told. The server post runs in the background and its result is not
            // checked.
            if (!blockedUserIds.contains(userId)) blockedUserIds.add(userId);
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
            String list = p.getString("block_users", "");
            // The preference holds ids separated by commas. For example, "" becomes "12", and "12"
            // becomes "12,34".
            p.edit().putString("block_users", list.isEmpty() ? Integer.toString(userId) : list + "," + userId).apply();
            postRequestInBackground(activity, blockUrl(getBaseUrl(activity), userId), new ArrayList<>());
            // Runs on the calling (UI) thread right away, without waiting for the server.
            if (onBlocked != null) onBlocked.run();
        }
    }

    public static class ReportSpan extends OptionSpan {
        final int creationId;

        public ReportSpan(Activity activity, String text, int creationId) {
            super(activity, text);
            this.creationId = creationId;
        }

        @Override
        public void onClick(View widget) {
            new Thread(() -> {
                // postSimple is called with only the URL, so no session header is added here. Only
                // HTTP 200 counts as a reported creation.
                HttpResponse res = HttpUtils.postSimple(reportCreationUrl(getBaseUrl(activity), creationId));
                activity.runOnUiThread(() -> Toast.makeText(activity, res != null && res.getStatusCode() == 200
                        ? StringResources.report_ok : StringResources.error_short, Toast.LENGTH_SHORT).show());
            }).start();
        }
    }

    public static class PrivacyLinkSpan extends OptionSpan {
        public PrivacyLinkSpan(Activity activity, String text) {
            super(activity, text);
        }

        @Override
        public void onClick(View widget) {
            AppUtils.openUserContentPolicy(activity);
        }
    }

    public static class AllowRefilterSpan extends OptionSpan {
        final ApiCreationClasses.Creation creation;

        public AllowRefilterSpan(Activity activity, String text, ApiCreationClasses.Creation creation) {
            super(activity, text);
            this.creation = creation;
        }

        @Override
        public void onClick(View widget) {
            // The new value is the opposite of the current one. The creation object changes only
            // after the server accepts it, so a failure leaves the card as it was.
            final boolean allow = !creation.allowRefilter;
            final List<NameValue> params = new ArrayList<>();
            // Sent as the string "true" or "false" in the creation[allow_refilter] form field.
            params.add(new NameValue("creation[allow_refilter]", Boolean.toString(allow)));
            new Thread(() -> {
                boolean ok = postRequest(activity, updateCreationUrl(getBaseUrl(activity), creation.id), params, null) != null;
                if (ok) {
                    creation.allowRefilter = allow;
                    // Puts the same object back into the cache, so cards that read the cache see
                    // the new permission.
                    creationCache.put(creation.id, creation);
                }
                done(ok, null);
            }).start();
        }
    }

    /**
     * The options button of a card: a list dialog with delete and the refilter permission on
     * one's own creations, block and report on the others', and the content policy on all.
     */
    public static Object createProfileOptionsDialog(final Activity activity, DeleteCreationSpan delete, BlockUserSpan block,
                                                    ReportSpan report, PrivacyLinkSpan privacy, AllowRefilterSpan allowRefilter,
                                                    CreationListAdapter.ListMode mode, int userId) {
        // Returned typed as Object; callers cast it to View.OnClickListener. Ownership is decided
        // at each tap, so a sign-in or sign-out after the card was built still counts.
        return (View.OnClickListener) v -> {
            // Own means the own-profile list mode, or a signed-in user whose loaded own profile
            // has this userId.
            boolean own = mode == CreationListAdapter.ListMode.mode_my_profile
                    || (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == userId && isAuthenticated(activity));
            final List<OptionSpan> spans = new LinkedList<>();
            if (own) {
                spans.add(delete);
                if (allowRefilter != null) spans.add(allowRefilter);
            } else {
                if (block != null) spans.add(block);
                spans.add(report);
            }
            spans.add(privacy);
            // Labels and spans share one list, so index which from the dialog maps to the span
            // whose label was tapped. For example, another user's creation with a block span gives
            // block, report and policy at 0, 1 and 2.
            CharSequence[] labels = new CharSequence[spans.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = spans.get(i).text;
            new AlertDialog.Builder(activity).setItems(labels, (d, which) -> spans.get(which).onClick(v)).show();
        };
    }

    // ------------------------------------------------------------------ pager adapter

    /** The pages of a ViewPager, in the order they are added. */
    public static class FragmentsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public FragmentsAdapter(FragmentManager fm) {
            // With this behaviour only the shown page is resumed, and pages off screen stay
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void addFragment(Fragment f) {
            // Add the pages before the adapter is set on the ViewPager. Adding one later needs
            // notifyDataSetChanged, since getCount reads the list size.
            fragments.add(f);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating a new one, so each page is the
            // fragment that was added.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
