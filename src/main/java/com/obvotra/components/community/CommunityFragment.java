package com.obvotra.components.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import androidx.core.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import app.dialog.CardDialog;
import app.dialog.TextAction;
import app.effects.StringCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.DrawerActivity;
import app.base2.BaseProgressFragment;
import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import app.net.ServerSelector;
import app.net.XmlLoader;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.util.AppUtils;

/**
 * The community tab of the drawer, and the community helper (also named CommunityHelper by its
 * callers): the community server's URLs, signed-in requests, the session, and the JSON models.
 * The session is the access token kept in the preferences under ACCESS_TOKEN_KEY.
 */
public class CommunityFragment extends BaseProgressFragment {

    public static final Long NO_CACHE = 0L;
    public static final Long TEN_MINUTES_MILLIS = 10 * 60 * 1000L;
    public static final Long HOUR_MILLIS = 60 * 60 * 1000L;
    /** Prefs key of the signed-in session: the AccessToken JSON. */
    static final String ACCESS_TOKEN_KEY = "community_access_token";
    static final String CLIENT_ID = "zentevan-android";
    static final String REDIRECT_URI = "zentevan://community/auth";

    public static Map<Integer, ApiCreationClasses.Creation> creationCache = new ConcurrentHashMap<>();
    public static Map<Integer, ApiCreationClasses.User> userCache = new ConcurrentHashMap<>();
    /** A like to send once the screen that queued it is back (posted by ProfileFragment). */
    public static Runnable pendingLikeTask;
    /** A creation opened from a notification or the home row, shown by the community tab. */
    static ApiCreationClasses.NotifCommunity pendingNotification;

    /** Newest activity time seen in the activity tab, and the count of newer ones (the drawer badge). */
    public static long lastNewActivity;
    public static int activityCount;
    /** Set when the user follows or unfollows someone, so the following feed reloads. */
    public static boolean followChanged;
    /** Users whose creations and activities are hidden (blocked by the signed-in user). */
    public static Set<Integer> blockedUserIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public static long defaultCacheTime = TEN_MINUTES_MILLIS;
    public static long followingCacheTime = NO_CACHE;

    private static final Gson GSON = new Gson();
    private static final Pattern MENTION = Pattern.compile("[@#][\\w.]+");

    private int initialTab = 0;
    private int currentTab = -1;

    public interface ErrorCallback {
        void onError(int code, String message);
    }

    // ---- the tab ----

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.user_creation_layout_social, container, false);
        showTab(initialTab);
        return root;
    }

    public void setInitialTab(int tab) {
        if (tab >= 0) initialTab = tab;
    }

    public void showTab(int tab) {
        if (tab >= 0) currentTab = tab;
    }

    public void refreshFeed() {
        creationCache.clear();
    }

    public void reloadData() {
        refreshFeed();
        userCache.clear();
    }

    /** A sign-in result (request 101) for this tab: the feed is reloaded as the new user. */
    public void deliverResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) reloadData();
    }

    // ---- URLs ----

    public static String getBaseUrl(Context context) {
        return ServerSelector.getCommunityServer(context.getApplicationContext());
    }

    public static String pageParamsUrl(int page) {
        return "?page=" + page;
    }

    public static String activityUrl(String base) { return base + "/api/v1/activities"; }

    public static String profileUrl(String base) { return base + "/api/v1/me"; }

    public static String userProfileUrl(String base, int id) { return base + "/api/v1/users/" + id; }

    public static String profileImageUrl(String server, int id) { return server + "/api/v1/users/" + id + "/image"; }

    public static String creationsBaseUrl(String base) { return base + "/api/v1/creations"; }

    public static String userCreationsUrl(String base, int id) { return userProfileUrl(base, id) + "/creations"; }

    public static String updateUserUrl(String server) { return profileUrl(server) + "/update"; }

    public static String updateCreationUrl(String server, int id) { return creationsBaseUrl(server) + "/" + id + "/update"; }

    public static String followUrl(String server, int id) { return userProfileUrl(server, id) + "/follow"; }

    public static String unfollowUrl(String server, int id) { return userProfileUrl(server, id) + "/unfollow"; }

    public static String refiltersUrl(String base, int id) { return creationsBaseUrl(base) + "/" + id + "/refilters"; }

    public static String deleteCreationUrl(String server, int id) { return creationsBaseUrl(server) + "/" + id + "/delete"; }

    public static String likeUrl(String server, int id) { return creationsBaseUrl(server) + "/" + id + "/like"; }

    public static String blockUrl(String server, int id) { return userProfileUrl(server, id) + "/block"; }

    public static String searchCreationsUrl(String base, String tag) { return creationsBaseUrl(base) + "/search/" + Uri.encode(tag); }

    public static String searchUsersUrl(String base, String name) { return base + "/api/v1/users/search/" + Uri.encode(name); }

    public static String searchTagsUrl(String base, String tag) { return base + "/api/v1/tags/search/" + Uri.encode(tag); }

    public static String followingsUrl(String server, int id) { return userProfileUrl(server, id) + "/followings"; }

    public static String followersUrl(String server, int id) { return userProfileUrl(server, id) + "/followers"; }

    public static String pageQuery(int page, int perPage) { return pageParamsUrl(page) + "&per_page=" + perPage; }

    public static String commentPostUrl(String server, int creationId) { return creationsBaseUrl(server) + "/" + creationId + "/comments"; }

    public static String deleteCommentUrl(String server, String commentId) { return server + "/api/v1/comments/" + commentId + "/delete"; }

    public static String updateCommentUrl(String server, String commentId) { return server + "/api/v1/comments/" + commentId + "/update"; }

    public static String addDeviceUrl(String base) { return base + "/api/v1/devices/add"; }

    public static String removeDeviceUrl(String base) { return base + "/api/v1/devices/remove"; }

    public static String tokenUrl(String base) { return base + "/oauth/token"; }

    /** The featured creations row of the home screen. */
    public static String recentCreationsUrl(Context context) {
        return getBaseUrl(context) + "/api/v1/featured/creations" + pageParamsUrl(1);
    }

    // ---- session ----

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static ApiCreationClasses.AccessToken accessToken(Context context) {
        String json = prefs(context).getString(ACCESS_TOKEN_KEY, null);
        return json == null ? null : parseJson(ApiCreationClasses.AccessToken.class, json);
    }

    public static boolean isAuthenticated(Context context) {
        ApiCreationClasses.AccessToken token = accessToken(context);
        return token != null && token.accessToken != null && !token.accessToken.isEmpty();
    }

    /** The Authorization header of the session, or null when signed out. */
    public static LinkedHashMap<String, String> getAuthHeadersContext(Context context, Object unused, boolean quiet) {
        ApiCreationClasses.AccessToken token = accessToken(context);
        if (token == null || token.accessToken == null) return null;
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "Bearer " + token.accessToken);
        return headers;
    }

    /** Opens the sign-in screen; its result (an OAuth code) comes back under requestCode. */
    public static void requestAccessCode(Activity activity, int requestCode, Object unused) {
        Intent login = new Intent();
        login.setClassName(activity, "com.obvotra.components.community.LoginActivity");
        login.putExtra("client_id", CLIENT_ID);
        login.putExtra("redirect_uri", REDIRECT_URI);
        login.putExtra("response_type", "code");
        activity.runOnUiThread(() -> activity.startActivityForResult(login, requestCode == -100 ? 101 : requestCode));
    }

    /** True when signed in; otherwise the sign-in screen is opened and false returned. */
    public static boolean ensureAuthenticatedDefault(Activity activity, int requestCode, Object unused) {
        if (isAuthenticated(activity)) return true;
        requestAccessCode(activity, requestCode, unused);
        return false;
    }

    /**
     * Takes the sign-in result: exchanges its "code" for an access token on a worker thread, then
     * runs onSignedIn (or, without a code or on a refused exchange, onOther) on the UI thread.
     */
    public static void verifyAuthentication(Activity activity, Runnable onSignedIn, Runnable onOther, Intent data) {
        final String code = data == null ? null : data.getStringExtra("code");
        new Thread(() -> {
            boolean ok = false;
            if (code != null) {
                List<NameValue> params = new ArrayList<>();
                params.add(new NameValue("grant_type", "authorization_code"));
                params.add(new NameValue("code", code));
                params.add(new NameValue("client_id", CLIENT_ID));
                params.add(new NameValue("redirect_uri", REDIRECT_URI));
                HttpResponse response = HttpUtils.postForm(tokenUrl(getBaseUrl(activity)), params);
                if (response != null && response.getStatusCode() / 100 == 2) {
                    ApiCreationClasses.AccessToken token = parseJson(ApiCreationClasses.AccessToken.class, response.getBody());
                    if (token != null && token.accessToken != null) {
                        prefs(activity).edit().putString(ACCESS_TOKEN_KEY, response.getBody()).apply();
                        ok = true;
                    }
                }
            }
            Runnable next = ok ? onSignedIn : onOther;
            if (next != null) activity.runOnUiThread(next);
        }).start();
    }

    /** Signs out: forgets the session, the own profile and the caches. */
    public static void startLogout(Activity activity) {
        prefs(activity).edit().remove(ACCESS_TOKEN_KEY).apply();
        ProfileFragment.ownProfile = null;
        userCache.clear();
        creationCache.clear();
        if (activity instanceof DrawerActivity) ((DrawerActivity) activity).refreshDrawerHeader();
    }

    public static boolean isRefilterMode(Context context) {
        return prefs(context).getBoolean("refilter", false);
    }

    // ---- requests ----

    /** The session's headers as getAuthHeadersContext; when signed out, the sign-in screen opens if askLogin. */
    public static LinkedHashMap<String, String> getAuthHeaders(Activity activity, Object unused1, Object unused2,
                                                               int requestCode, boolean askLogin, boolean quiet) {
        LinkedHashMap<String, String> headers = getAuthHeadersContext(activity, null, quiet);
        if (headers == null && askLogin) requestAccessCode(activity, requestCode, null);
        return headers;
    }

    /** Runs action once signed in (a refilter posts a creation as the user). */
    public static void refilterAndRun(Activity activity, Runnable action) {
        if (ensureAuthenticatedDefault(activity, -100, null)) action.run();
    }

    /** Likes (or, if liked, unlikes) a creation; done runs on handler's thread after the reply. */
    public static void likeCreationAsync(Activity activity, Runnable done, int creationId, Handler handler) {
        new Thread(() -> {
            HttpResponse response = postRequest(activity, likeUrl(getBaseUrl(activity), creationId), new ArrayList<>(), null);
            if (response != null && response.getStatusCode() / 100 == 2) creationCache.remove(creationId);
            if (done != null) handler.post(done);
        }).start();
    }

    /** The comments of a creation; onDismiss runs when they close. */
    public static void openCommentAsync(Activity activity, int creationId, Runnable onDismiss) {
        activity.runOnUiThread(() -> new CommentDialog(activity, creationId, onDismiss).show());
    }

    public static void openUserProfile(Activity activity, int userId, String username) {
        Intent profile = new Intent(activity, ProfileActivity.class);
        profile.putExtra("id", userId);
        profile.putExtra("name", username);
        activity.startActivityForResult(profile, 110);
    }

    public static void shareCreation(Activity activity, String link, String id) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(share, activity.getString(StringResources.share)));
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Starts intent with two shared elements (view1 as name1, view2 as name2). */
    public static void startActivityWithTwoTransitions(Activity activity, Intent intent, int requestCode,
                                                       View view1, String name1, View view2, String name2) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                Pair.create(view1, name1), Pair.create(view2, name2));
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }

    /** GET url (with the session's header when signed in); ttl is the cache age allowed, force skips the cache. */
    public static String fetchXmlWithFlag(Activity activity, Object unused, String url, Long ttl, boolean force) {
        LinkedHashMap<String, String> headers = getAuthHeadersContext(activity, null, true);
        if (headers != null) return HttpUtils.getContent(url, headers);
        return new XmlLoader(activity).getXml(url, force || ttl == null ? 0L : ttl);
    }

    public static String fetchXml(Activity activity, Object unused, String url, long ttl) {
        return fetchXmlWithFlag(activity, unused, url, ttl, false);
    }

    public static String fetchXmlWithContext(Activity activity, String url, Object unused, long ttl, boolean force) {
        return fetchXmlWithFlag(activity, unused, url, ttl, force);
    }

    /** GET url as the signed-in user; null when signed out (the sign-in screen opens when requireLogin). */
    public static String fetchXmlWithAccessToken(Activity activity, String url, Object unused1, Object unused2,
                                                 int requestCode, Long ttl, boolean requireLogin) {
        if (!isAuthenticated(activity)) {
            if (requireLogin) requestAccessCode(activity, requestCode, null);
            return null;
        }
        return fetchXmlWithFlag(activity, null, url, ttl, false);
    }

    public static HttpResponse postRequest(Activity activity, String url, List<NameValue> params, Object unused) {
        return HttpUtils.postData(url, params, null, getAuthHeadersContext(activity, null, true), false, false);
    }

    public static void postRequestInBackground(Context context, String url, List<NameValue> params) {
        new Thread(() -> HttpUtils.postData(url, params, null, getAuthHeadersContext(context, null, true), false, false)).start();
    }

    /** POSTs on a worker thread; onOk runs on the UI thread after a 2xx reply, onError otherwise. */
    public static void postRequestWithCallback(Activity activity, String url, List<NameValue> params, Runnable onOk,
                                               ErrorCallback onError, int requestCode, Object unused) {
        new Thread(() -> {
            HttpResponse response = postRequest(activity, url, params, null);
            int code = response == null ? 0 : response.getStatusCode();
            if (code / 100 == 2) {
                if (onOk != null) activity.runOnUiThread(onOk);
            } else if (onError != null) {
                String body = response == null ? null : response.getBody();
                activity.runOnUiThread(() -> onError.onError(code, body));
            }
        }).start();
    }

    /** POSTs on a worker thread and hands the reply's body (null on failure) to onReply on the UI thread. */
    public static void postRequestWithMessage(Activity activity, String url, List<NameValue> params, StringCallback onReply) {
        new Thread(() -> {
            HttpResponse response = postRequest(activity, url, params, null);
            String body = response != null && response.getStatusCode() / 100 == 2 ? response.getBody() : null;
            activity.runOnUiThread(() -> onReply.onResult(body));
        }).start();
    }

    public static void followUser(Activity activity, int userId, Runnable onOk, Runnable onError) {
        postRequestWithCallback(activity, followUrl(getBaseUrl(activity), userId), new ArrayList<>(), onOk,
                (code, body) -> { if (onError != null) onError.run(); }, -100, null);
    }

    public static void showUnfollowDialog(Activity activity, int userId, Runnable onOk, Runnable onError) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(StringResources.unfollow))
                .setPositiveButton(activity.getString(StringResources.ok), (d, w) ->
                        postRequestWithCallback(activity, unfollowUrl(getBaseUrl(activity), userId), new ArrayList<>(), onOk,
                                (code, body) -> { if (onError != null) onError.run(); }, -100, null))
                .setNegativeButton(activity.getString(StringResources.cancel), null)
                .show();
    }

    // ---- models ----

    public static <T> T parseJson(Class<T> type, String json) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** The "profile" of a reply {"success":true,"profile":{...}}; null otherwise. */
    public static ApiCreationClasses.User parseProfileResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            if (!reply.optBoolean("success") || reply.optJSONObject("profile") == null) return null;
            return parseJson(ApiCreationClasses.User.class, reply.getJSONObject("profile").toString());
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public static List<ApiCreationClasses.Creation> parseCreationsResponse(String response) {
        return parseList(response, "creations", ApiCreationClasses.Creation.class);
    }

    public static List<ApiCreationClasses.User> parseUsersResponse(String response) {
        return parseList(response, "users", ApiCreationClasses.User.class);
    }

    public static List<ApiCreationClasses.Tag> parseTagsResponse(String response) {
        return parseList(response, "tags", ApiCreationClasses.Tag.class);
    }

    /** The list under key of a reply {"success":true,key:[...]}; null for a failed or missing reply. */
    private static <T> List<T> parseList(String response, String key, Class<T> type) {
        if (response == null) return null;
        try {
            JSONObject reply = new JSONObject(response);
            JSONArray items = reply.optBoolean("success") ? reply.optJSONArray(key) : null;
            if (items == null) return null;
            List<T> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) list.add(parseJson(type, items.get(i).toString()));
            return list;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public static List<ApiCreationClasses.Comment> parseCommentsResponse(String response) {
        return parseList(response, "comments", ApiCreationClasses.Comment.class);
    }

    /** The "comment" of a reply {"success":true,"comment":{...}}; null otherwise. */
    public static ApiCreationClasses.Comment parseCommentResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            if (!reply.optBoolean("success") || reply.optJSONObject("comment") == null) return null;
            return parseJson(ApiCreationClasses.Comment.class, reply.getJSONObject("comment").toString());
        } catch (JSONException | NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** Comment text is sent and kept HTML-escaped (its @mentions and #tags stay as typed). */
    public static String escapeMentions(String text) {
        return text == null ? null : android.text.TextUtils.htmlEncode(text);
    }

    public static String unescapeMentions(String text) {
        return text == null ? null : android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static List<ApiCreationClasses.Like> parseLikesResponse(String response) {
        return parseList(response, "likes", ApiCreationClasses.Like.class);
    }

    /** Loads creation id into creationCache on a worker thread, then runs done on the UI thread. */
    public static void fetchCreation(Activity activity, int id, Runnable done, Object unused) {
        new Thread(() -> {
            String response = fetchXmlWithFlag(activity, null, creationsBaseUrl(getBaseUrl(activity)) + "/" + id, NO_CACHE, true);
            try {
                JSONObject reply = response == null ? null : new JSONObject(response);
                if (reply != null && reply.optBoolean("success") && reply.optJSONObject("creation") != null) {
                    creationCache.put(id, parseJson(ApiCreationClasses.Creation.class, reply.getJSONObject("creation").toString()));
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            if (done != null) activity.runOnUiThread(done);
        }).start();
    }

    /** The creation's author: the cached user of its id when there is one. */
    public static ApiCreationClasses.User getUserForCreation(ApiCreationClasses.Creation creation) {
        ApiCreationClasses.User cached = userCache.get(creation.userId);
        return cached != null ? cached : creation.user;
    }

    /** "5 minutes ago" for an ISO time (yyyy-MM-dd'T'HH:mm:ss, UTC); null when it does not parse. */
    public static String timeAgo(Context context, String isoDate) {
        if (isoDate == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long time = format.parse(isoDate).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Opens a creation met outside the community tab: the community tab shows it. */
    public static void startCreationFromNotification(Activity activity, ApiCreationClasses.NotifCommunity notif,
                                                     View sharedView, String transitionName, String thumbnailUrl) {
        pendingNotification = notif;
        if (activity instanceof DrawerActivity) {
            DrawerActivity host = (DrawerActivity) activity;
            host.selectItem(host.getCommunityPos(), 0);
        }
    }

    // ---- text and images ----

    /** text with [start, end) styled (underlined, bold) in color and, with a listener, clickable. */
    public static SpannableString createClickableText(String text, int start, int end, boolean underline, boolean bold,
                                                      ApiCreationClasses.OnHyperlinkClick listener, int color) {
        SpannableString s = new SpannableString(text);
        final String tag = text.substring(start, end);
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) listener.onClick(tag);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** prefix followed by text, with its @users and #tags in bold (and clickable with a listener). */
    public static CharSequence createClickableComment(Activity activity, CharSequence prefix, String text,
                                                      ApiCreationClasses.OnHyperlinkClick listener) {
        SpannableStringBuilder out = new SpannableStringBuilder(prefix);
        if (text == null) return out;
        int offset = out.length();
        out.append(text);
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            final String tag = m.group();
            out.setSpan(new StyleSpan(Typeface.BOLD), offset + m.start(), offset + m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (listener != null) {
                out.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(tag);
                    }
                }, offset + m.start(), offset + m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return out;
    }

    /** "Created with <effect>" under a creation; the button searches the creations of that effect. */
    public static void setCreatedWithText(Activity activity, TextView text, Button button, String effname, String app, int effid) {
        if (effname == null || effname.isEmpty()) {
            text.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            return;
        }
        text.setText(activity.getString(StringResources.created_with) + " " + effname);
        text.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
    }

    /** A comment row: the author in bold, then the text with its mentions (see createClickableComment). */
    public static View createCommentView(Activity activity, String text, String user, int userId,
                                         ApiCreationClasses.OnHyperlinkClick listener, int color) {
        TextView view = new TextView(activity);
        SpannableString author = new SpannableString(user == null ? "" : user + " ");
        author.setSpan(new StyleSpan(Typeface.BOLD), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(createClickableComment(activity, author, text, listener));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        if (color != 0) view.setTextColor(color);
        return view;
    }

    /** The options card of a creation: delete and the refilter switch for the own ones, block and report for others'. */
    public static Object createProfileOptionsDialog(Activity activity, DeleteCreationSpan delete, BlockUserSpan block,
                                                    ReportSpan report, PrivacyLinkSpan privacy, AllowRefilterSpan allowRefilter,
                                                    CreationListAdapter.ListMode mode, int userId) {
        List<TextAction> actions = new ArrayList<>();
        boolean own = ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == userId;
        if (own) {
            actions.add(delete);
            if (allowRefilter != null) actions.add(allowRefilter);
        } else {
            if (block != null) actions.add(block);
            actions.add(report);
        }
        actions.add(privacy);
        return new CardDialog(activity, actions);
    }

    public static class DeleteCreationSpan extends TextAction {
        private final Activity activity;
        private final int creationId;
        private final Runnable onDeleted;

        public DeleteCreationSpan(Activity activity, String text, int creationId, Runnable onDeleted) {
            super(text);
            this.activity = activity;
            this.creationId = creationId;
            this.onDeleted = onDeleted;
        }

        @Override
        public void perform() {
            postRequestWithCallback(activity, deleteCreationUrl(getBaseUrl(activity), creationId), new ArrayList<>(),
                    () -> { creationCache.remove(creationId); if (onDeleted != null) onDeleted.run(); }, null, -100, null);
        }
    }

    public static class BlockUserSpan extends TextAction {
        private final Activity activity;
        private final int userId;
        private final Runnable onBlocked;

        public BlockUserSpan(Activity activity, String text, int userId, Runnable onBlocked) {
            super(text);
            this.activity = activity;
            this.userId = userId;
            this.onBlocked = onBlocked;
        }

        @Override
        public void perform() {
            postRequestWithCallback(activity, blockUrl(getBaseUrl(activity), userId), new ArrayList<>(),
                    () -> { blockedUserIds.add(userId); if (onBlocked != null) onBlocked.run(); }, null, -100, null);
        }
    }

    public static class ReportSpan extends TextAction {
        private final Activity activity;
        private final int creationId;

        public ReportSpan(Activity activity, String text, int creationId) {
            super(text);
            this.activity = activity;
            this.creationId = creationId;
        }

        @Override
        public void perform() {
            String url = ServerSelector.getAssetsServer(activity.getApplicationContext()) + "/api/v1/creations/" + creationId + "/flag";
            postRequestWithCallback(activity, url, new ArrayList<>(),
                    () -> Toast.makeText(activity, StringResources.report_ok, Toast.LENGTH_SHORT).show(), null, -100, null);
        }
    }

    public static class PrivacyLinkSpan extends TextAction {
        private final Activity activity;

        public PrivacyLinkSpan(Activity activity, String text) {
            super(text);
            this.activity = activity;
        }

        @Override
        public void perform() {
            AppUtils.openUserContentPolicy(activity);
        }
    }

    public static class AllowRefilterSpan extends TextAction {
        private final Activity activity;
        private final ApiCreationClasses.Creation creation;

        public AllowRefilterSpan(Activity activity, String text, ApiCreationClasses.Creation creation) {
            super(text);
            this.activity = activity;
            this.creation = creation;
        }

        @Override
        public void perform() {
            final boolean allow = !creation.allowRefilter;
            List<NameValue> params = new ArrayList<>();
            params.add(new NameValue("creation[allow_refilter]", Boolean.toString(allow)));
            postRequestWithCallback(activity, updateCreationUrl(creation.user.server, creation.id), params, () -> {
                creation.allowRefilter = allow;
                creationCache.put(creation.id, creation);
            }, null, -100, null);
        }
    }

    /** The pages of a tab bar: fragments in the order added. */
    public static class FragmentsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public FragmentsAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public static void loadUserImage(Activity activity, String url, String updatedAt, ImageView view, boolean circle) {
        loadProfileAvatar(activity, url, updatedAt, view, circle);
    }

    /** A profile picture; updatedAt keys the cache, so a changed picture is loaded again. */
    public static void loadProfileAvatar(Context context, String url, String updatedAt, ImageView view, boolean circle) {
        if (context == null || view == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
            RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(url)
                    .signature(new ObjectKey(updatedAt == null ? "" : updatedAt));
            if (circle) request = request.circleCrop();
            request.into(view);
        });
    }
}
