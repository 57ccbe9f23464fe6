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
                List<NameValue> params = new java.util.ArrayList<>();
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

    /** GET url (with the session's header when signed in); ttl is the cache age allowed, force skips the cache. */
    public static String fetchXmlWithFlag(Activity activity, Object unused, String url, Long ttl, boolean force) {
        LinkedHashMap<String, String> headers = getAuthHeadersContext(activity, null, true);
        if (headers != null) return HttpUtils.getContent(url, headers);
        return new XmlLoader(activity).getXml(url, force || ttl == null ? 0L : ttl);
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

    public static void followUser(Activity activity, int userId, Runnable onOk, Runnable onError) {
        postRequestWithCallback(activity, followUrl(getBaseUrl(activity), userId), new java.util.ArrayList<>(), onOk,
                (code, body) -> { if (onError != null) onError.run(); }, -100, null);
    }

    public static void showUnfollowDialog(Activity activity, int userId, Runnable onOk, Runnable onError) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(StringResources.unfollow))
                .setPositiveButton(activity.getString(StringResources.ok), (d, w) ->
                        postRequestWithCallback(activity, unfollowUrl(getBaseUrl(activity), userId), new java.util.ArrayList<>(), onOk,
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
