/*
 * Works out the base URLs the app calls (load balancer, API, CDN, assets, notifications, search,
 * community and render) and keeps them in static AppConfig fields and in the default
 * SharedPreferences. Each ensure method acts only while its AppConfig field still holds a
 * placeholder such as "get_api". It asks fetchServer for a URL, checks the answer for the balancer
 * and API, saves it as a preference and then replaces the placeholder. While a placeholder remains
 * and the type is not forced, the getters return the saved preference or a built-in default
 * instead. fetchServer asks the primary balancer and then the secondary one, setting failure flags
 * in AppConfig so that later lookups skip the primary. setServer and restoreServer pin a server
 * through the forced flags, which make fetchServer return the current value without any request.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * Has only static members, and all of its state lives in AppConfig and SharedPreferences; because
 * it is abstract it cannot be instantiated directly.
 */
public abstract class ServerSelector {

    /**
     * Returns true when the balancer was already resolved or has just been resolved. It returns
     * false when fetchLbServer finds no balancer that answers, and then the "get_lb" placeholder
     * stays so that a later call tries again.
     */
    public static boolean ensureLoadBalancer(Context context){
        if (AppConfig.GET_LB_ACTION.equals("get_lb")) {
            String loadbalancer = fetchLbServer(context);
            AppUtils.logDebug("Servers", "api: "+loadbalancer);
            if (loadbalancer!=null){
                // With the placeholder gone, getLbServer returns this value and later calls skip
                // the network lookup.
                AppConfig.GET_LB_ACTION = loadbalancer;
            } else return false;
        }
        return true;
    }

    /** True once the API server is resolved (ensureApiServer replaced the "get_api" action). */
    public static boolean isInitialized(Context context) {
        return !AppConfig.GET_API_ACTION.equals("get_api");
    }

    /**
     * Follows the same pattern as ensureLoadBalancer, but the result goes through setApiServer so
     * that every derived endpoint URL is rebuilt from the new base.
     */
    public static boolean ensureApiServer(Context context){
        if (AppConfig.GET_API_ACTION.equals("get_api")) {
            String api = fetchApiServer(context);
            AppUtils.logDebug("Servers", "api: "+api);
            if (api!=null){
                setApiServer(api);
            } else return false;
        }
        return true;
    }

    /**
     * Resolves the CDN once, while GET_CDN_ACTION still holds "get_cdn", and returns false if no
     * balancer supplies a URL.
     */
    public static boolean ensureCdnServer(Context context){
        if (AppConfig.GET_CDN_ACTION.equals("get_cdn")) {
            String cdn = fetchCdnServer(context);
            AppUtils.logDebug("Servers", "cdn: "+cdn);
            if (cdn!=null){
                AppConfig.GET_CDN_ACTION = cdn;
            } else return false;
        }
        return true;
    }

    /**
     * In this method ASSETS_URL serves as both the placeholder holder and the resolved base URL.
     */
    public static boolean ensureAssetsServer(Context context){
        if (AppConfig.ASSETS_URL.equals("get_assets")) {
            String assets = fetchAssetsServer(context);
            AppUtils.logDebug("Servers", "api: "+assets);
            if (assets!=null){
                AppConfig.ASSETS_URL = assets;
            } else return false;
        }
        return true;
    }

    /**
     * The search URL is saved by fetchSearchServer before it replaces the "get_search"
     * placeholder, so getSearchServer can return it in a later run.
     */
    public static boolean ensureSearchServer(Context context){
        if (AppConfig.GET_SEARCH_ACTION.equals("get_search")) {
            String notif = fetchSearchServer(context);
            AppUtils.logDebug("Servers", "search: "+notif);
            if (notif!=null){
                AppConfig.GET_SEARCH_ACTION = notif;
            } else return false;
        }
        return true;
    }

    /**
     * Same placeholder pattern as the other ensure methods; "COMMUNITY" is not handled by
     * setServer, so only communityForced, set elsewhere, can pin this type.
     */
    public static boolean ensureCommunityServer(Context context){
        if (AppConfig.GET_COMMUNITY_ACTION.equals("get_community")) {
            String community = fetchCommunityServer(context);
            AppUtils.logDebug("Servers", "community: "+community);
            if (community!=null){
                AppConfig.GET_COMMUNITY_ACTION = community;
            } else return false;
        }
        return true;
    }

    /**
     * savePreference removes the key when given an empty string, so the next getNotifServer call
     * finds nothing saved and asks the balancers again.
     */
    public static void clearNotifServer(Context context){
        savePreference(context, "notif_server_pref", "");
    }

    /**
     * Maps a type name to its AppConfig field and forced flag, and ignores any other name
     * (including "COMMUNITY") apart from the log line. With forced true, fetchServer returns the
     * value for that type without a request, and the getters return it directly instead of a
     * preference or default.
     */
    public static void setServer(String serv, String type, boolean forced){
        AppUtils.logDebug("Servers", "Setting server "+ serv+ " as "+ type + " forced " +forced);
        if (type.equals("API")) {
            // A null or empty serv leaves GET_API_ACTION unchanged, because setApiServer ignores
            // it, but apiForced is still updated.
            setApiServer(serv);
            AppConfig.apiForced = forced;
        } else if (type.equals("LB")) {
            AppConfig.GET_LB_ACTION = serv;
            AppConfig.lbForced = forced;
        } else if (type.equals("CDN")) {
            AppConfig.GET_CDN_ACTION = serv;
            AppConfig.cdnForced = forced;
        } else if (type.equals("ASSETS")) {
            AppConfig.ASSETS_URL = serv;
            AppConfig.assetsForced = forced;
        } else if (type.equals("NOTIF")) {
            AppConfig.GET_NOTIF_ACTION = serv;
            AppConfig.notifForced = forced;
        } else if (type.equals("SEARCH")) {
            AppConfig.GET_SEARCH_ACTION = serv;
            AppConfig.searchForced = forced;
        } else if (type.equals("RENDER")) {
            AppConfig.GET_RENDER_ACTION = serv;
            AppConfig.renderForced = forced;
        }
    }

    /**
     * Null or empty input is ignored. Passing "get_api" restores the placeholder but leaves the
     * derived URLs as they were. For any other base X, each derived URL is X plus a fixed path,
     * for example SB_URL becomes X + "/json/get_sb/". A base from parseServerUrl has no trailing
     * slash, so the paths join with a single slash.
     */
    private static void setApiServer(String api_server) {
        if (api_server!=null && !api_server.equals("")) {
            AppConfig.GET_API_ACTION = api_server;
            if (!api_server.equals("get_api")) {
                AppConfig.SB_URL = AppConfig.GET_API_ACTION + "/json/get_sb/";
                AppConfig.EFFECT_URL = AppConfig.GET_API_ACTION + "/json/get_effect/";
                AppConfig.GET_URL = AppConfig.GET_API_ACTION + "/json/get/";

                AppConfig.FACE_URL = AppConfig.GET_API_ACTION + "/json/get_face/";
                AppConfig.PIXANIMATOR_URL = AppConfig.GET_API_ACTION + "/json/get_pixanimator/";
                AppConfig.STICKER_URL = AppConfig.GET_API_ACTION + "/json/get_sticker/";
                AppConfig.SVIDEO_URL = AppConfig.GET_API_ACTION + "/json/get_svideo/";

                // This URL and COUNT_URL end in an empty "app=" query parameter whose value is not
                // set here.
                AppConfig.OTHER_APPS_URL = AppConfig.GET_API_ACTION + "/json/other_apps/1?app=";

                AppConfig.PRESET_URL = AppConfig.GET_API_ACTION + "/json/get_preset/";

                AppConfig.COUNT_URL = AppConfig.GET_API_ACTION + "/json/count/?app=";
            }
        }
    }

    /**
     * Shows a message only when serverToastEnabled is set. If old_render_ans is null, empty or
     * equal to the current render action, it shows the render server: render_ans while
     * GET_RENDER_ACTION is still "get_render", otherwise the action itself. Any other old value is
     * reported as a prefix in use. Toast.makeText must run on a thread with a Looper.
     */
    public static void showServerToast(final Context context, String render_ans, String old_render_ans) {
        if (AppConfig.serverToastEnabled) {
            if (old_render_ans==null || old_render_ans.equals("") || old_render_ans.equals(AppConfig.GET_RENDER_ACTION)){
                if (AppConfig.GET_RENDER_ACTION.equals("get_render")) {
                    AppUtils.logDebug("Servers", "GET_SERVER selected: " + render_ans);
                    Toast.makeText(context, "GET_SERVER selected: " + render_ans, Toast.LENGTH_SHORT).show();
                } else {
                    AppUtils.logDebug("Servers", "Server selected: " + AppConfig.GET_RENDER_ACTION);
                    Toast.makeText(context, "Server selected: " + AppConfig.GET_RENDER_ACTION, Toast.LENGTH_SHORT).show();
                }
            } else {
                AppUtils.logDebug("Servers", "Using prefix in: " + old_render_ans);
                Toast.makeText(context, "Using prefix in: " + old_render_ans, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only a stored value that differs from def_value is applied, so a stored copy of the default
     * counts as absent. The value is applied as forced, so that type skips balancer lookups from
     * then on. Context must not be null, because getPreferenceWithDefault does not check it.
     */
    public static void restoreServer(Context applicationContext, String pref_param, String type, String def_value) {
        String savedServer = ServerSelector.getPreferenceWithDefault(applicationContext, pref_param, def_value);
        if (savedServer != null && !savedServer.equals(def_value)) {
            ServerSelector.setServer(savedServer, type, true);
        }
    }

    /**
     * Unlike the other getters, this asks fetchServer on every call; when renderForced is set,
     * fetchServer returns GET_RENDER_ACTION without a request. A result is saved to
     * "go_server_pref". A failed lookup leaves the earlier saved value, which is returned next,
     * before the built-in default.
     */
    public static String getRenderServer(Context applicationContext) {
        String server = fetchServer(applicationContext, new XmlLoader(applicationContext), "RENDER", "/main/get_render_server", AppConfig.renderForced, AppConfig.GET_RENDER_ACTION);
        if (server != null) {
            savePreference(applicationContext, "go_server_pref", server);
            return server;
        }
        String render_serv = getPreference(applicationContext, "go_server_pref");
        if (render_serv!=null) {
            AppUtils.logSilent("Servers", "Render server from preference " + render_serv);
            return render_serv;
        }
        AppUtils.logDebug("Servers", "Render server default http://go.vendor.example");
        return "http://go.vendor.example";
    }

    /**
     * Returns GET_API_ACTION once it is resolved or forced. Otherwise it returns the last API
     * server that fetchApiServer validated and saved, or the built-in default if none was saved.
     */
    public static String getApiServer(Context applicationContext){
        if (AppConfig.GET_API_ACTION.equals("get_api") && !AppConfig.apiForced) {
            String ext_s = getPreference(applicationContext, "api_server_pref");
            if (ext_s != null) {
                AppUtils.logSilent("Servers", "Api server from preference " + ext_s);
                return ext_s;
            }
            AppUtils.logDebug("Servers", "Api server default http://api.vendor.example");
            return "http://api.vendor.example";
        }
        return AppConfig.GET_API_ACTION;
    }

    /**
     * fetchServer builds every non-LB request URL from this, so before ensureLoadBalancer succeeds
     * those requests go to the saved balancer or to the default one.
     */
    public static String getLbServer(Context applicationContext){
        if (AppConfig.GET_LB_ACTION.equals("get_lb") && !AppConfig.lbForced) {
            String lb_server =  ServerSelector.getPreference(applicationContext, "lb_server_pref");
            if (lb_server!=null) {
                AppUtils.logSilent("Servers", "LB server from preference " + lb_server);
                return lb_server;
            }
            AppUtils.logDebug("Servers", "LB server default http://lb1.vendor.example");
            return "http://lb1.vendor.example";
        }
        return AppConfig.GET_LB_ACTION;
    }

    /**
     * Returns the saved CDN preference or the default only while the placeholder remains and
     * cdnForced is off; otherwise it returns GET_CDN_ACTION.
     */
    public static String getCdnServer(Context applicationContext){
        if (AppConfig.GET_CDN_ACTION.equals("get_cdn") && !AppConfig.cdnForced) {
            String ext_s =  ServerSelector.getPreference(applicationContext, "cdn_server_pref");
            if (ext_s!=null) {
                AppUtils.logSilent("Servers", "Cdn server from preference " + ext_s);
                return ext_s;
            }
            AppUtils.logDebug("Servers", "Cdn server default http://cdn.vendor.example");
            return "http://cdn.vendor.example";
        }
        return AppConfig.GET_CDN_ACTION;
    }

    /**
     * Same order as the other getters, with ASSETS_URL as both placeholder and result.
     */
    public static String getAssetsServer(Context applicationContext){
        if (AppConfig.ASSETS_URL.equals("get_assets") && !AppConfig.assetsForced) {
            String ext_s =  ServerSelector.getPreference(applicationContext, "assets_server_pref");
            if (ext_s!=null) {
                AppUtils.logSilent("Servers", "Assets server from preference " + ext_s);
                return ext_s;
            }
            AppUtils.logDebug("Servers", "Assets server default http://assets.vendor.example");
            return "http://assets.vendor.example";
        }
        return AppConfig.ASSETS_URL;
    }

    public static String getCommunityServer(Context applicationContext){
        // useLocalCommunity takes priority over every other rule and returns a fixed local-network
        // host.
        if (AppConfig.useLocalCommunity)
            return "http://192.168.0.28:4002";
        if (AppConfig.GET_COMMUNITY_ACTION.equals("get_community") && !AppConfig.communityForced) {
            String server_community = ServerSelector.getPreference(applicationContext, "community_server_pref");
            AppUtils.logSilent("Servers", "server_community:" + server_community);
            if (server_community!=null) {
                AppUtils.logSilent("Servers", "Community server from preference " + server_community);
                return server_community;
            }
            AppUtils.logDebug("Servers", "Community server default https://community.vendor.example");
            return "https://community.vendor.example";
        }
        AppUtils.logDebug("Servers", "Community server no entro: " + AppConfig.GET_COMMUNITY_ACTION);
        return AppConfig.GET_COMMUNITY_ACTION;
    }

    /**
     * Checks the saved preference first, without looking at AppConfig. If nothing is saved it
     * calls fetchNotifServer, which saves any result, so the next call reads it back without a
     * request. It returns null when both sources fail.
     */
    public static String getNotifServer(Context applicationContext){
        String notif_server = getPreference(applicationContext, "notif_server_pref");
        if (notif_server!=null) {
            AppUtils.logDebug("Servers", "Notif server from preference " + notif_server);
            return notif_server;
        } else {
            AppUtils.logDebug("Servers", "Notif server NOT in preference ");
            String notif_serv = fetchNotifServer(applicationContext);
            if (notif_serv!=null && !notif_serv.equals(""))
                return notif_serv;
        }
        return null;
    }

    /**
     * Returns GET_SEARCH_ACTION once resolved or forced, otherwise the saved preference or the
     * default.
     */
    public static String getSearchServer(Context applicationContext){
        if (AppConfig.GET_SEARCH_ACTION.equals("get_search") && !AppConfig.searchForced) {
            String search_server = getPreference(applicationContext, "search_server_pref");
            if (search_server!=null) {
                AppUtils.logSilent("Servers", "Search server from preference " + search_server);
                return search_server;
            }
            AppUtils.logDebug("Servers", "Search server default http://search.vendor.example");
            return "http://search.vendor.example";
        }
        return AppConfig.GET_SEARCH_ACTION;
    }

    /**
     * The candidate balancer counts only if its own "/main/get_api_server" endpoint answers with a
     * URL that parseServerUrl accepts. Only then is it saved to "lb_server_pref". When lbForced is
     * set, the current GET_LB_ACTION is returned by fetchServer and still goes through this test.
     */
    private static String fetchLbServer(Context applicationContext) {
        XmlLoader loader = new XmlLoader(applicationContext);
        String lb_serv = fetchServer(applicationContext, loader, "LB", "/main/get_lb_server",
                AppConfig.lbForced, AppConfig.GET_LB_ACTION);
        if (lb_serv!=null) {
            String testUrl = lb_serv + "/main/get_api_server";
            AppUtils.logDebug("Servers", "Requesting test json to " + testUrl);
            String response = loader.fetchXml(testUrl);
            if (response!=null && !response.equals("") && (parseServerUrl(response)!=null)) {
                savePreference(applicationContext, "lb_server_pref", lb_serv);
                return lb_serv;
            }
        }

        return null;
    }

    /**
     * The candidate is saved and returned only when the app's test listing on it returns a
     * non-empty "data" array. Otherwise null leaves GET_API_ACTION at its placeholder.
     */
    private static String fetchApiServer(Context applicationContext) {
        XmlLoader loader = new XmlLoader(applicationContext);
        String api_serv = fetchServer(applicationContext, loader, "API", "/main/get_api_server",
                AppConfig.apiForced, AppConfig.GET_API_ACTION);
        if (api_serv!=null){
            // getTestPath picks the listing path from the package name; the test request reuses
            // the same loader as the lookup.
            String testUrl = api_serv + getTestPath(applicationContext);
            AppUtils.logDebug("Servers", "Requesting test json to " + testUrl);
            String response = loader.fetchXml(testUrl);
            if (response!=null && !response.equals("") && (validateApiResponse(response))) {
                savePreference(applicationContext, "api_server_pref", api_serv);
                return api_serv;
            }
        }
        return null;
    }

    // Path of a json listing used to check that a candidate api server answers for this app
    private static String getTestPath(Context applicationContext) {
        String app = applicationContext.getApplicationContext().getPackageName();
        if (app.startsWith("com.zalrotix")) {
            return "/json/modif/1";
        } else if (app.startsWith("com.photomontager")) {
            return "/json/new/1";
        } else if (app.startsWith("com.photofacer")) {
            return "/json/facer_new/1";
        } else if (app.startsWith("com.superbanner")) {
            return "/json/banner/1";
        } else if (app.startsWith("com.paintle")) {
            return "/json/effects/1";
        } else if (app.startsWith("com.vendorsa.pixanimator")) {
            return "/json/stickers/1";
        } else if (app.startsWith("io.vendor.supervideo")) {
            return "/json/supervideo/1";
        } else if (app.startsWith("io.vendor.photomodifier")) {
            return "NOT USED";
        } else if (app.startsWith("io.vendor.pixslider")) {
            return "/json/pixslider/1";
        }else if (app.startsWith("io.vendor.painnt")) {
            return "/json/painnt/1";
        }
        AppUtils.logDebug("Servers", "BOOM!! test url not set");
        return null;
    }

    /**
     * Unlike the balancer and API lookups, the CDN answer is saved and returned without a test
     * request; the assets, notification, search and community fetchers behave the same way.
     */
    private static String fetchCdnServer(Context applicationContext) {
        String cdn_serv = fetchServer(applicationContext, new XmlLoader(applicationContext), "CDN", "/main/get_cdn_server",
                AppConfig.cdnForced, AppConfig.GET_CDN_ACTION);
        if (cdn_serv!=null) {
            savePreference(applicationContext, "cdn_server_pref", cdn_serv);
            return cdn_serv;
        }
        return null;
    }

    private static String fetchAssetsServer(Context applicationContext) {
        String assets_serv = fetchServer(applicationContext, new XmlLoader(applicationContext), "ASSETS", "/main/get_assets_server",
                AppConfig.assetsForced, AppConfig.ASSETS_URL);
        if (assets_serv!=null) {
            savePreference(applicationContext, "assets_server_pref", assets_serv);
            return assets_serv;
        }
        return null;
    }

    private static String fetchNotifServer(Context applicationContext) {
        // With a null context no request is made and null is returned.
        if (applicationContext!=null) {
            String notif_serv = fetchServer(applicationContext, new XmlLoader(applicationContext), "NOTIF", "/main/get_notif_server",
                    AppConfig.notifForced, AppConfig.GET_NOTIF_ACTION);
            if (notif_serv != null) {
                AppUtils.logDebug("Servers", "ServerNotif tested " + notif_serv);
                savePreference(applicationContext, "notif_server_pref", notif_serv);
                return notif_serv;
            }
         }
        return null;
    }

    private static String fetchSearchServer(Context applicationContext) {
        String notif_serv = fetchServer(applicationContext, new XmlLoader(applicationContext), "SEARCH", "/main/get_search_server",
                AppConfig.searchForced, AppConfig.GET_SEARCH_ACTION);
        if (notif_serv!=null) {
            savePreference(applicationContext, "search_server_pref", notif_serv);
            return notif_serv;
        }
        return null;
    }

    private static String fetchCommunityServer(Context applicationContext) {
        String community_serv = fetchServer(applicationContext, new XmlLoader(applicationContext), "COMMUNITY", "/main/get_community_server",
                AppConfig.communityForced, AppConfig.GET_COMMUNITY_ACTION);
        if (community_serv!=null) {
            savePreference(applicationContext, "community_server_pref", community_serv);
            return community_serv;
        }
        return null;
    }

    /**
     * When forced is set, returns action unchanged with no network use. Otherwise the first
     * attempt goes to the fixed primary balancer host when param is "LB", and to getLbServer for
     * any other type. That attempt is skipped when lbServerFailed is set, unless this is an LB
     * lookup and lb1Failed is still clear. A missing or unusable answer sets the matching failure
     * flag and falls through to the fixed secondary balancer. Its URL is returned, or null if it
     * also fails.
     */
    private static String fetchServer(Context applicationContext, XmlLoader loader, String param, String url, boolean forced, String action) {
        boolean lb = false;
        if (param.equals("LB"))
            lb = true;

        // The same timestamp is used as the cachebreaker value for both the primary and the
        // fallback request.
        String badString = CommonUtils.getTimestamp();

        if (forced)
            return action;

        // For example, lbServerFailed true and lb1Failed false still allows a first attempt for
        // "LB" but sends "CDN" straight to the fallback. Nothing here clears the flags, so the
        // skip lasts for the life of the process.
        if (!AppConfig.lbServerFailed || (lb && !AppConfig.lb1Failed)) {
            String requestUrl;
            // Only the LB lookup adds errorQueryParam on this first attempt; other types send just
            // the cachebreaker to the resolved balancer.
            if (lb)
                requestUrl = "http://lb1.vendor.example" + url + "?cachebreaker=" + badString + errorQueryParam(param);
            else
                requestUrl = ServerSelector.getLbServer(applicationContext) + url + "?cachebreaker=" + badString;
            AppUtils.logDebug("Servers", "Requesting "+param+" server to " + requestUrl);

            String response = loader.fetchXml(requestUrl);
            String server = parseServerUrl(response);

            if (server != null) {
                AppUtils.logDebug("Servers", "Selected " + param + " server: " + server);
                return server;
            } else {
                // A failure on the resolved balancer affects every non-LB type, while a failure on
                // the primary host only blocks later LB lookups there.
                if (!lb)
                    AppConfig.lbServerFailed = true;
                else
                    AppConfig.lb1Failed = true;
                AppUtils.logDebug("Servers", "GETLB: "+getLbServer(applicationContext) + " NOT RESPONDING... response: " + response);
            }
        }

        // Fall back to the secondary load balancer
        String requestUrl = "http://lb2.vendor.example" + url + "?cachebreaker=" + badString + errorQueryParam(param);
        AppUtils.logDebug("Servers", "Requesting "+param+" server to " + requestUrl);

        // Both attempts share one loader and bypass its file cache through fetchXml.
        String response = loader.fetchXml(requestUrl);
        String server = parseServerUrl(response);

        if (server != null) {
            AppUtils.logDebug("Servers", "Selected " + param + " server: " + server);
            return server;
        }

        // Callers treat null as failure: ensure methods keep their placeholder and getRenderServer
        // falls back to its saved preference.
        AppUtils.logDebug("Servers", "LB2 ALSO NOT RESPONDING... response: " + response);

        return null;
    }

    // Debug flags that ask the balancer to answer with an error
    private static String errorQueryParam(String param) {
        // Checked in order: a simulated balancer error (simulateLb1Error for "LB", simulateLbError
        // otherwise), then simulateFallbackError once a matching failure flag is set, then a
        // per-type flag that points the answer at an error host. For example, "CDN" with
        // simulateLbError off, lbServerFailed on and simulateFallbackError on gives "&error=true".
        if ((param.equals("LB") && AppConfig.simulateLb1Error) || (!param.equals("LB") && AppConfig.simulateLbError))
            return "&error=true";
        else
        if ((AppConfig.lbServerFailed || (AppConfig.lb1Failed&&param.equals("LB")) )&& AppConfig.simulateFallbackError)
            return "&error=true";
        else if (isServerForced(param))
            return "&server=http://error.vendor.example";
        else return "";
    }

    /**
     * Returns true when the simulate-error flag for param is on; "COMMUNITY" and unknown types
     * give false.
     */
    private static boolean isServerForced(String param) {
        if (param.equals("API") && AppConfig.simulateApiError)
            return true;
        else if (param.equals("RENDER") && AppConfig.simulateRenderError)
            return true;
        else if (param.equals("CDN") && AppConfig.simulateCdnError)
            return true;
        else if (param.equals("ASSETS") && AppConfig.simulateAssetsError)
            return true;
        else if (param.equals("SEARCH") && AppConfig.simulateSearchError)
            return true;
        else if (param.equals("NOTIF") && AppConfig.simulateNotifError)
            return true;
        else if (param.equals("LB") && AppConfig.simulateLbError)
            return true;
        else
            return false;
    }

    /**
     * Expects an object whose "data" array holds, first, an object with a "url" string. Only
     * values starting with "http" are accepted, and one trailing slash is dropped, so "http…/x/"
     * becomes "http…/x". JSON errors, including an empty array, are logged and give null, as do
     * null and empty input.
     */
    private static String parseServerUrl(String r) {
        if(r!=null && !r.equals("")) {
            try {
                AppUtils.logDebug("Servers", "response: " + r);

                JSONArray ar = AppUtils.parseJsonOrThrow(r).getJSONArray("data");
                String url = ((JSONObject) ar.get(0)).getString("url");

                if(url.startsWith("http")) {
                    if (url.endsWith("/"))
                        url = url.substring(0,url.length()-1);
                    return url;
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
        return null;
    }

    /**
     * True only when "data" parses as a non-empty array. Any exception during parsing is caught
     * and logged and gives false.
     */
    private static boolean validateApiResponse(String response){
        try {
            JSONArray json = AppUtils.parseJsonOrThrow(response).getJSONArray("data");
            if (json!=null){
                if (json.length()>0) {
                    AppUtils.logDebug("Servers", "APItest data json valid length:" + json.length());
                    return true;
                } else {AppUtils.logDebug("Servers", "APItest data json field not valid length:"+json.length());}
            } else {AppUtils.logDebug("Servers", "APItest data json field null");}
        } catch (Exception e){
            AppUtils.logErrorWithThrowable("Servers", "Exception APItest parse", e);
        }
        return false;
    }

    /**
     * A null or empty url removes the key rather than storing it, so getPreference then returns
     * null and callers move on to their next fallback. editor.apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static void savePreference(Context context, String param, String url)
    {
        if(context==null){AppUtils.logError("Servers", "NOT Saved " + param + " param: " + url); return;}
        Context applicationContext = context.getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = prefs.edit();
        if(url==null || url.equals(""))
            editor.remove(param);
        else editor.putString(param, url);
        editor.apply();

        AppUtils.logDebug("Servers", "Saved " + param + " param: " + url);
    }

    /**
     * A null context returns null, which callers handle the same way as a missing key.
     */
    public static String getPreference(Context context, String param){
        if (context == null)
            return null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String url = prefs.getString(param, null);

        AppUtils.logSilent("Servers", "Recovered " + param + " param: " + url);
        return url;
    }

    /**
     * Unlike getPreference, this has no null check, so context must not be null.
     */
    public static String getPreferenceWithDefault(Context context, String param, String default_value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString(param, default_value);
    }
}
