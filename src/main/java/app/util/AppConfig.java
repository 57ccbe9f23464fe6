/*
 * Central store of server action names, endpoint URLs, selectable server tables, store link
 * prefixes and many runtime switches, all in static fields of a class with no methods. Most fields
 * are public and non-final, so any code can reassign them at run time. None is volatile or guarded
 * by a lock, so a write on one thread is not guaranteed to be seen on another. Several final
 * fields are built from other fields during class initialization and keep the values those fields
 * had then.
 */
package app.util;

import android.os.Build;

public abstract class AppConfig {
    /**
     * Action names used in place of a URL. GET_LB_ACTION, GET_API_ACTION and GET_CDN_ACTION fill
     * index 0 of LB_URLS, API_URLS and CDN_URLS. The notif, search and render tables repeat the
     * same text as literals instead of referring to these fields.
     */
    public static String   GET_API_ACTION = "get_api";
    public static String   GET_CDN_ACTION = "get_cdn";
    public static String   GET_NOTIF_ACTION = "get_notif";
    public static String   GET_RENDER_ACTION = "get_render";
    /**
     * Holds the same address as index 1 of ASSETS_URLS and of NOTIF_URLS; reassigning this field
     * leaves those array entries unchanged.
     */
    public static String   ASSETS_URL = "http://assets.service.example";
    public static String   GET_LB_ACTION = "get_lb";
    public static String   GET_SEARCH_ACTION = "get_search";
    public static String   GET_COMMUNITY_ACTION = "get_community";

    /**
     * Only flagA starts true in this group and the rest start false; nothing in this class reads
     * them.
     */
    public static boolean flagA = true;
    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean flagG = false;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean flagL = false;
    public static boolean flagM = false;
    public static boolean flagN = false;

    /**
     * This series begins at D, and only flagLowerD starts true.
     */
    public static boolean flagLowerD = true;
    public static boolean flagLowerE = false;
    public static boolean flagLowerF = false;
    public static boolean flagLowerG = false;
    public static boolean flagLowerH = false;
    public static boolean flagLowerI = false;
    public static boolean flagLowerJ = false;
    public static boolean flagLowerK = false;
    public static boolean flagLowerL = false;
    public static boolean flagLowerM = false;
    public static boolean flagLowerN = false;
    public static boolean flagLowerO = false;
    public static boolean flagLowerP = false;
    public static boolean flagLowerQ = false;
    public static boolean flagLowerR = false;
    public static boolean flagLowerS = false;
    public static boolean flagLowerT = false;
    public static boolean flagLowerU = false;
    public static boolean flagLowerV = false;
    public static boolean flagLowerW = false;
    public static boolean flagLowerX = false;
    public static boolean flagLowerY = false;
    public static boolean flagLowerZ = false;

    /**
     * Because it is not final, this is not a compile-time constant, so other classes read its
     * current value rather than an inlined copy.
     */
    public static int     BUILD_NUMBER = 274;
    public static String   AMAZON_STORE_NAME = "Amazon";
    public static String   GOOGLE_PLAY_STORE_NAME = "Google Play";
    // Each *_NAMES list pairs index for index with its *_URLS list
    public static final String[] LB_NAMES = new String[]{"GET_LB", "LB1", "LB2", "w50-EUROPA", "LOCAL", "ERROR", "CUSTOM"};
    /**
     * Index 0 holds the value GET_LB_ACTION had when the class was initialized, not a URL, and
     * later reassigning GET_LB_ACTION does not change it. The final modifier fixes only the array
     * reference, so elements can still be overwritten. Both lists have seven entries.
     */
    public static final String[] LB_URLS = new String[]{GET_LB_ACTION, "http://lb1.service.example"
            , "http://lb2.service.example", "http://w50.service.example", "http://192.168.0.135", "http://error.service.example", "http://custom"};
    /**
     * Eight names pair with eight URLs; for example API_NAMES[2] "w30-USA" selects API_URLS[2],
     * the w30 host. As in every table here, the last three entries are LOCAL, ERROR and CUSTOM.
     */
    public static final String[] API_NAMES = new String[]{"GET_API", "API", "w30-USA", "w42-USA", "w50-EUROPA", "LOCAL", "ERROR", "CUSTOM"};
    public static final String[] API_URLS = new String[]{GET_API_ACTION, "http://api.service.example"
            , "http://w30.service.example", "http://w42.service.example", "http://w50.service.example", "http://192.168.0.135", "http://error.service.example", "http://custom"};
    /**
     * Seven entries each; index 0 again takes its action name from a field, GET_CDN_ACTION.
     */
    public static final String[] CDN_NAMES = new String[]{"GET_CDN", "CDN", "w30-USA", "w42-USA", "LOCAL", "ERROR", "CUSTOM"};
    public static final String[] CDN_URLS = new String[]{GET_CDN_ACTION, "http://cdn.service.example"
            , "http://w30.service.example", "http://w42.service.example", "http://192.168.0.135", "http://error.service.example", "http://custom"};
    /**
     * Index 0 here is the literal "get_assets", which has no matching action field in this class.
     */
    public static final String[] ASSETS_NAMES = new String[]{"GET_ASSETS", "ASSETS", "w57-USA", "LOCAL", "ERROR", "CUSTOM"};
    public static final String[] ASSETS_URLS = new String[]{"get_assets", "http://assets.service.example"
            , "http://w57.service.example", "http://192.168.0.135", "http://error.service.example", "http://custom"};
    /**
     * NOTIF_URLS[1] points at the assets host rather than a host of its own. Its LOCAL entry
     * carries an explicit port, unlike the other LOCAL entries.
     */
    public static final String[] NOTIF_NAMES = new String[]{"GET_NOTIF", "NOTIF", "w57-USA", "w50-EUROPA", "LOCAL", "ERROR", "CUSTOM"};
    public static final String[] NOTIF_URLS = new String[]{"get_notif", "http://assets.service.example"
            , "http://w57.service.example", "http://w50.service.example", "http://192.168.0.28:4003", "http://error.service.example", "http://custom"};
    public static final String[] SEARCH_NAMES = new String[]{"GET_SEARCH", "SEARCH", "w57-USA", "LOCAL", "ERROR", "CUSTOM"};
    public static final String[] SEARCH_URLS = new String[]{"get_search", "http://search.service.example"
            , "http://w57.service.example", "http://192.168.0.135", "http://error.service.example", "http://custom"};
    /**
     * This is the largest table, with thirteen names for thirteen URLs. Index 10 is LOCAL, a LAN
     * address different from the one most other LOCAL entries share.
     */
    public static final String[] RENDER_NAMES = new String[]{"GET_RENDER", "GO", "w43-USA", "w48-EUR", "w51-USA","w52-USA", "w53-USA", "w56", "dengue", "chagas", "LOCAL", "ERROR", "CUSTOM"};
    public static final String[] RENDER_URLS = new String[]{"get_render", "http://go.service.example"
            , "http://w43.service.example", "http://w48.service.example", "http://w51.service.example", "http://w52.service.example", "http://w53.service.example"
            , "http://w56.service.example", "http://203.0.113.1", "http://203.0.113.2", "http://192.168.0.132", "http://error.service.example", "http://custom"};
    /**
     * Endpoint bases under the api host, each ending in a slash, ready for a trailing segment.
     */
    public static String   SB_URL = "http://api.service.example/json/get_sb/";
    public static String   EFFECT_URL = "http://api.service.example/json/get_effect/";
    public static String   GET_URL = "http://api.service.example/json/get/";
    public static String   FACE_URL = "http://api.service.example/json/get_face/";
    public static String   PIXANIMATOR_URL = "http://api.service.example/json/get_pixanimator/";
    public static String   PIXSLIDER_URL = "http://api.service.example/json/get_pixslider/";
    public static String   STICKER_URL = "http://api.service.example/json/get_sticker/";
    public static String   SVIDEO_URL = "http://api.service.example/json/get_svideo/";
    public static String   PAINNT_URL = "http://api.service.example/json/get_painnt/";
    public static String   PRESET_URL = "http://api.service.example/json/get_preset/";
    /**
     * These two end in "?app=", so an app identifier is appended as the query value.
     */
    public static String   COUNT_URL = "http://api.service.example/json/count/?app=";
    public static String   OTHER_APPS_URL = "http://api.service.example/json/other_apps/1?app=";
    public static String   MARKET_SEARCH_PREFIX = "market://search?q=";
    public static String   MARKET_DETAILS_PREFIX = "market://details?id=";
    public static String   AMAZON_DETAILS_PREFIX = "amzn://apps/android?p=";
    public static String   AMAZON_SEARCH_PREFIX = "amzn://apps/android?s=";
    /**
     * Zero-length, so one shared instance can serve wherever an empty array is needed.
     */
    public static final String[] EMPTY_ARRAY = new String[]{};
    /**
     * These are copies taken at class initialization. The *_PACKAGE links below are concatenated
     * from MARKET_DETAILS_BASE at that time, so later reassigning it or MARKET_DETAILS_PREFIX
     * changes none of them.
     */
    public static String   MARKET_DETAILS_BASE = MARKET_DETAILS_PREFIX;
    public static String   MARKET_SEARCH_BASE = MARKET_SEARCH_PREFIX;
    public static int      counter = 0;
    public static String   lastMessage = "";
    /**
     * Starts at -1, which is not a valid index into any table above.
     */
    public static int      selectedIndex = -1;
    public static final String PHOTOMONTAGER_PACKAGE = MARKET_DETAILS_BASE+"com.photomontager";
    public static final String PHOTOMONTAGER_FULL_PACKAGE = MARKET_DETAILS_BASE+"com.photomontagerfull";
    public static final String ZALROTIX_PACKAGE = MARKET_DETAILS_BASE+"com.zalrotix";
    public static final String ZALROTIX_FULL_PACKAGE = MARKET_DETAILS_BASE+"com.superphotofull";
    public static final String PIXANIMATOR_PACKAGE = MARKET_DETAILS_BASE+"com.obvotra.pixanimator";
    public static final String PHOTOFACER_PACKAGE = MARKET_DETAILS_BASE+"com.photofacer";
    public static final String PHOTOFACER_FULL_PACKAGE = MARKET_DETAILS_BASE+"com.photofacerfull";
    public static final String SUPERBANNER_PACKAGE = MARKET_DETAILS_BASE+"com.superbanner";
    public static final String SUPERBANNER_FULL_PACKAGE = MARKET_DETAILS_BASE+"com.superbannerfull";
    public static final String PAINTLE_PACKAGE = MARKET_DETAILS_BASE+"com.paintle";
    public static final String PAINTLE_FULL_PACKAGE = MARKET_DETAILS_BASE+"com.paintlefull";
    public static final String SUPERVIDEO_PACKAGE = MARKET_DETAILS_BASE+"io.zentevan.supervideo";
    public static final String PIXSLIDER_PACKAGE = MARKET_DETAILS_BASE+"io.zentevan.pixslider";
    public static final String PAINNT_PACKAGE = MARKET_DETAILS_BASE+"io.zentevan.painnt";
    /**
     * <sku> and <package> are literal placeholder text and must be replaced before the link can be
     * opened.
     */
    public static String   SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions?sku=<sku>&package=<package>";
    /**
     * Read from Build.VERSION.SDK_INT once when the class is initialized. Because the source is a
     * run-time value, this final field is not inlined into other classes.
     */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public static String   PHOTOFACER_SOCIAL_URL = "http://service.example/photofacer-social.php";
    public static String    PIXANIMATOR_SOCIAL_URL = "http://service.example/pixanimator-social.php";
    public static String    PAINTLE_SOCIAL_URL = "http://service.example/paintle-social.php";
    public static String    PHOTOMONTAGER_SOCIAL_URL = "http://service.example/photomontager-social.php";
    public static String    ZALROTIX_SOCIAL_URL = "http://service.example/zalrotix-social.php";
    public static String    SUPERBANNER_SOCIAL_URL = "http://service.example/superbanner-social.php";
    public static String    PIXSLIDER_SOCIAL_URL = "http://service.example/pixslider-social.php";
    public static String    PAINNT_SOCIAL_URL = "http://service.example/painnt-social.php";

    // Debug and runtime switches read across the app (all off in a release run).
    public static boolean DEBUG = false;
    /**
     * VERBOSE and verbose, like DEBUG, debug, isDebug and debugMode, are separate fields because
     * Java names are case-sensitive; setting one leaves the others as they were.
     */
    public static boolean VERBOSE = false;
    public static boolean verbose = false;
    public static boolean debug = false;
    public static boolean isDebug = false;
    public static boolean debugMode = false;
    /**
     * Per-area debug switches; each defaults to false and is independent of the general switches
     * above.
     */
    public static boolean debugLua = false;
    public static boolean debugCommunityServer = false;
    public static boolean debugDialogs = false;
    public static boolean debugEffectId = false;
    public static boolean debugMemory = false;
    public static boolean debugNotifications = false;
    public static boolean debugOffline = false;
    public static boolean debugServer = false;
    public static boolean debugVideo = false;
    public static boolean DEBUG_UI = false;
    public static boolean DEVELOPMENT = false;
    public static boolean FORCE_RATING = false;
    public static boolean USE_DEV_PORT = false;
    public static boolean testNews = false;
    public static boolean showEffectIds = false;
    public static boolean showErrors = false;
    public static boolean showErrorToasts = false;
    public static boolean showServerDialog = false;
    public static boolean showServerInfo = false;
    public static boolean serverToastEnabled = false;
    public static boolean refWatchEnabled = false;
    public static boolean disableCache = false;
    public static boolean skipCvCheck = false;
    public static boolean useAssetLua = false;
    public static boolean usePreviewEditor = false;
    public static boolean useDebugServer = false;
    public static boolean useLocalServer = false;
    public static boolean localServer = false;
    public static boolean useLocalCommunity = false;
    /**
     * Unlike the rest of this group, these two start true.
     */
    public static boolean analyticsEnabled = true;
    public static boolean progressListenersEnabled = true;
    public static int     mode = 0;
    /**
     * Both aliases copy SDK_VERSION, which is already set because it is declared earlier in the
     * class.
     */
    public static final int SDK_INT = SDK_VERSION;
    public static final int sdkInt = SDK_VERSION;

    // Server overrides set through ServerSelector.setServer (the debug server pickers).
    public static boolean lbForced = false;
    public static boolean apiForced = false;
    public static boolean cdnForced = false;
    public static boolean assetsForced = false;
    public static boolean notifForced = false;
    public static boolean searchForced = false;
    public static boolean renderForced = false;
    public static boolean communityForced = false;
    public static boolean serverSelected = false;
    /**
     * Starts null until assigned, so any reader must allow for null.
     */
    public static String  selectedRenderServer = null;
    // Load balancer state and the debug switches that make it answer with errors.
    public static boolean lbServerFailed = false;
    /**
     * Each starts false and nothing in this class changes them; the simulate switches and the
     * failure flags are independent fields.
     */
    public static boolean lb1Failed = false;
    public static boolean simulateLb1Error = false;
    public static boolean simulateLbError = false;
    public static boolean simulateFallbackError = false;
    public static boolean simulateApiError = false;
    public static boolean simulateRenderError = false;
    public static boolean simulateCdnError = false;
    public static boolean simulateAssetsError = false;
    public static boolean simulateSearchError = false;
    public static boolean simulateNotifError = false;

}
