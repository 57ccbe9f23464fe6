/*
 * Static helpers for an Android app that turn incoming deep links into effect loads or community
 * notifications, and build the matching outgoing links, request parameters and launch calls to
 * sibling apps. Incoming effect links go through openEffectFromIntent to openUrlWithLang, which
 * queues a request on the given EffectParser and executes it. Community links made by
 * buildActivityLink have the shape that parseCommunityNotif reads back. The country code is shared
 * through ServerSelector preferences: fetchCountryAsync writes it in the background and
 * getCountryCode reads it first. The drawer helpers move the window's current decor child into an
 * inflated drawer layout and then manage its insets.
 */
package app.effects;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.CommunityFragment;

import app.messaging.NotificationRegistrar;

import java.util.List;
import java.util.Locale;

import app.util.AppConfig;

import app.resources.AnimIds;
import app.resources.BoolResources;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;

import app.base.BaseActivity;

import app.net.EffectParser;
import app.net.NameValue;
import app.net.ServerSelector;
import app.net.XmlLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.util.CommonUtils.getActionBarSize;
import static app.util.CommonUtils.getLanguageCode;
import static app.util.CommonUtils.getNavigationBarHeight;
import static app.util.CommonUtils.getStatusBarHeight;
import static app.util.CommonUtils.getVersionCode;
import static app.util.CommonUtils.isFullSizeName;
import static app.util.CommonUtils.logDebug;
import static app.util.CommonUtils.logException;
import static app.util.CommonUtils.parseJsonOrThrow;

/**
 * Has only static methods and no fields, so each call depends only on its arguments, stored
 * preferences and framework services.
 */
public abstract class AppUtils {

    /**
     * Returns true only when a run of digits was found after the first '=' and a load was started.
     * For an app link ending "effid=123", no '?' follows, so the end is the string length and
     * "123" is loaded. For a web link "...?effid=42&lang=en", the '&' ends the id at "42". A null
     * URL, a non-digit id or any exception while slicing returns false. Exceptions are only
     * logged.
     */
    public static boolean openEffectFromIntent(Context context, Intent intent, String app_url, EffectParser effectParser) {
        boolean gotIt = false;
        String url = Uri.decode(intent.getDataString());
        logDebug("FROMOUTSIDE", " url " + url);

        if(url!=null){
            try {
                int id = url.indexOf("=");
                int id2;

                // the effect id ends at '?' for app schemes, at '&' for web links
                if (url.startsWith("com.zentevan")){
                    id2 = url.indexOf("?");
                } else {
                    id2 = url.indexOf("&");
                }

                // With no terminator, the id runs to the end of the URL.
                if (id2 == -1) {
                    id2 = url.length();
                }
                String effect_id_txt = url.substring(id + 1, id2);
                logDebug("Utils2", "parsed effid " + effect_id_txt);

                if (TextUtils.isDigitsOnly(effect_id_txt)) {
                    openUrlWithLang(context, app_url, effect_id_txt, effectParser, null);
                    gotIt = true;
                }
            } catch(Exception e) {
                logException(e);
            }
        }

        return gotIt;
    }

    /**
     * Reads links shaped like "...://community?like=7". The text between '=' and the end, or a
     * later '?', is the numeric id. The text between the first '?' and the first '=' is the type.
     * Tracing that example gives id_str "7" and type "like", so the result is ("Like", 0, 7).
     * Follower ids go in the second argument and all other ids in the third. Unknown types such as
     * "default" return null, as do parse failures, which are logged.
     */
    public static ApiCreationClasses.NotifCommunity parseCommunityNotif(Intent intent) {
        ApiCreationClasses.NotifCommunity type = null;
        int id;

        String url = Uri.decode(intent.getDataString());
        logDebug("FROMOUTSIDE", " url " + url);

        if(url!=null) {
            try {
                String type_str = "";
                int s_id = url.indexOf("=");
                int p_id = url.lastIndexOf("?");
                logDebug("Utils2", "s_id " + s_id + " p_id " + p_id);
                // The id ends at a trailing '?' only when that '?' comes after the '='. Otherwise
                // it runs to the end, which is what happens for the plain community form.
                if ((p_id > s_id) & (p_id != -1))
                    id = p_id;
                else
                    id = url.length();
                String id_str = url.substring(s_id + 1, id);

                p_id = url.indexOf("?");
                s_id = url.indexOf("=");
                logDebug("Utils2", "s_type " + p_id + " p_type " + s_id);
                // Both operands are evaluated because '&' does not short-circuit. The type is cut
                // at '=' only when '=' follows the first '?'.
                if ((s_id != -1) & (s_id > p_id))
                    id = s_id;
                else
                    id = url.length();
                type_str = url.substring(p_id + 1, id);

                logDebug("FROMOUTSIDE", "type " + type_str);
                logDebug("FROMOUTSIDE", "id " + id_str);

                if (type_str.equals("comment")) {
                    type = new ApiCreationClasses.NotifCommunity("Comment", 0 , Integer.parseInt(id_str));
                }
                else if (type_str.equals("like")) {
                    type = new ApiCreationClasses.NotifCommunity("Like", 0 , Integer.parseInt(id_str));
                }
                else if (type_str.equals("follower")) {
                    type = new ApiCreationClasses.NotifCommunity("Follower", Integer.parseInt(id_str) , 0);
                }
                else if (type_str.equals("refilter")) {
                    type = new ApiCreationClasses.NotifCommunity("Refilter", 0 , Integer.parseInt(id_str));
                }
                else if (type_str.equals("creation")) {
                    type = new ApiCreationClasses.NotifCommunity("Creation", 0 , Integer.parseInt(id_str));
                }
            } catch(Exception e) {
                logException(e);
            }
        }

        return type;
    }

    /**
     * Expects an object whose "data" array holds, first, an object with a "country" string. Null
     * or empty input returns null without parsing. A JSONException is logged and also yields null.
     */
    private static String parseCountryFromJson(String json) {
        String cc = null;
        if (json != null && !json.equals("")) {
            try {
                JSONObject object = parseJsonOrThrow(json);
                JSONArray array = object.getJSONArray("data");
                String obj = array.getJSONObject(0).getString("country");
                cc = obj;
            } catch (JSONException e) {
                logException(e);
            }
        }
        return cc;
    }

    /**
     * Builds app_url + id + "?lang=" + language code, plus the offline flag when it applies. For
     * example, id "123" with language "en" on an offline-capable URL gives
     * "...123?lang=en&offline=true". load must run before execute so that the request is queued
     * first.
     */
    public static void openUrlWithLang(Context context, String app_url, String item_id, EffectParser effectParser, View view) {
        effectParser.load(app_url+ item_id+"?lang=" + getLanguageCode(context) + offlineParam(app_url), view);
        effectParser.execute();
    }

    /**
     * Shows the given drawable resource as the bar's logo in place of the title. It does nothing
     * when there is no activity or no support action bar.
     */
    public static void setToolbarMode(BaseActivity activity, int style, boolean transparent) {
        if(activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setLogo(style);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            activity.getSupportActionBar().setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * title must be non-null. An empty title hides the title area instead of setting an empty
     * string. A view_id of 0, or an id not found in the activity, skips the hiding step.
     */
    public static void setToolbarTitle(BaseActivity activity, String title, int view_id) {
        if(activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
            activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
            if(title.equals("")) {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            } else {
                activity.getSupportActionBar().setTitle(title);
            }
            if(view_id != 0 && activity.findViewById(view_id) != null) {
                activity.findViewById(view_id).setVisibility(View.GONE);
            }
        }

    }

    /**
     * On API 23 and above, it pads the drawer by the root window's bottom and left system insets.
     * These stay zero while the view has no root insets yet. Older versions use the navigation bar
     * height for the bottom and leave left padding at zero. Top and right padding are kept.
     */
    public static void applyDrawerInsets(DrawerLayout mDrawerLayout) {
        final View drawer = mDrawerLayout.findViewById(ViewIds.left_drawer);

        int systemWindowInsetBottom = 0;
        int systemWindowInsetLeft = 0;

        if (Build.VERSION.SDK_INT >= 23) {
            WindowInsets windowInsets = drawer.getRootWindowInsets();
            logDebug("Utils2", "windowInsets: " + windowInsets);
            if (windowInsets != null) {
                systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
                systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
            }
        } else
            systemWindowInsetBottom = getNavigationBarHeight(drawer.getContext());
        logDebug("Utils2", "insetBottom: " + systemWindowInsetBottom);

        drawer.setPadding(systemWindowInsetLeft, drawer.getPaddingTop(), drawer.getPaddingRight(), systemWindowInsetBottom);
    }

    /**
     * Returns the stored size, or picks a default and saves it so later calls return the same
     * value. Tracing a stored 40: it becomes -1, and then a phone gets 100, which is written back.
     * The tablet check runs first, so a device flagged as both tablet and phablet gets 360.
     */
    public static int getDefaultPreviewSize(Context context, SharedPreferences settings, String prefName) {
        int previewSize = settings.getInt(prefName, -1);

        // stored sizes below 60 are treated as unset
        previewSize = previewSize != -1 &&  previewSize < 60 ? -1 : previewSize;

        if (previewSize == -1) {
            SharedPreferences.Editor editor = settings.edit();

            if (isTablet(context))
                previewSize = 360;
            else if (isPhablet(context))
                previewSize = 160;
            else
                previewSize = 100;

            editor.putInt(prefName, previewSize);
            // apply writes asynchronously. The value returned here does not wait for the write.
            editor.apply();
        }
        return previewSize;
    }

    /**
     * Appends seven entries in a fixed order. The app name is lower-cased and becomes empty for
     * packages getAppName does not know. info[full] is true when either the caller's flag or the
     * package's full-size-name check is true.
     */
    public static void addDeviceInfoParams(Context context, List<NameValue> params, boolean fullSize) {
        int version = getVersionCode(context);

        params.add(new NameValue("info[app]", getAppNameLower(context.getPackageName())));
        params.add(new NameValue("info[app_version]", Integer.toString(version)));
        params.add(new NameValue("info[platform]", "android"));
        params.add(new NameValue("info[platform_version]", Integer.toString(AppConfig.SDK_VERSION)));
        params.add(new NameValue("info[device_token]", NotificationRegistrar.getDeviceId(context.getApplicationContext())));
        params.add(new NameValue("info[locale]", getLanguageCode(context)));
        params.add(new NameValue("info[full]", Boolean.toString(fullSize||isFullSizeName(context.getPackageName()))));
    }

    /**
     * Copies the fixed clipboard string resource, not caller text. Below SDK 11 it uses the legacy
     * text clipboard service; otherwise it sets a plain-text ClipData.
     */
    public static void copyClipboardText(Context activity) {
        if (AppConfig.SDK_VERSION < 11) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(activity.getString(StringResources.clipboard_text));
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", activity.getString(StringResources.clipboard_text)));
        }
    }

    /**
     * clearAnimation cancels any running animation first, so the slide-up always starts from its
     * beginning on a visible view.
     */
    public static void slideUpView(View overlay) {
        overlay.clearAnimation();
        overlay.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(overlay.getContext(), AnimIds.slide_up_dialog);
        overlay.startAnimation(slideUp);
    }

    /**
     * The view is set GONE before the slide-out animation is started on it.
     */
    public static void slideOutView(View overlay) {
        overlay.clearAnimation();
        overlay.setVisibility(View.GONE);
        Animation slideOut = AnimationUtils.loadAnimation(overlay.getContext(), AnimIds.slide_out_down);
        overlay.startAnimation(slideOut);
    }


    /**
     * Moves the decor view's first child into the drawer's content frame at index 0, then puts the
     * drawer into the decor view. The child must be removed before it is added, because Android
     * rejects adding a view that still has a parent.
     */
    public static void wrapContentWithDrawer(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.drawer, null);
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = contentView.getChildAt(0);
        contentView.removeView(decorChild);
        ViewGroup drawerContentview = (ViewGroup) v.findViewById(ViewIds.content_frame);
        drawerContentview.addView(decorChild, 0);
        contentView.addView(v);
    }


    /**
     * Inflates the drawer through a themed wrapper with zero top padding and match-parent layout.
     * It re-parents the decor child the same way as wrapContentWithDrawer. It then lets content
     * draw behind the status bar and tints that bar.
     */
    public static void setupDrawerLayout(AppCompatActivity activity, final View contentView) {
        Context contextThemeWrapper = new ContextThemeWrapper(activity, StyleIds.MLAppTheme);
        final DrawerLayout v = (DrawerLayout) View.inflate(contextThemeWrapper, LayoutIds.drawer, null);
        v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
        ViewGroup.MarginLayoutParams mp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mp.setMargins(0, 0, 0, 0);
        v.setLayoutParams(mp);

        ViewGroup contentView2 = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = contentView2.getChildAt(0);
        contentView2.removeView(decorChild);
        ViewGroup drawerContentview = (ViewGroup) v.findViewById(ViewIds.content_frame);
        drawerContentview.addView(decorChild, 0);
        contentView2.addView(v);
        int appColor = ColorRes.primary_color_dark_translucent;

        // LAYOUT_FULLSCREEN lets the layout extend under the status bar. This is why the content
        // below is padded down by the action bar height.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(appColor));

        if (activity.getSupportActionBar() != null) {
            int ab = getActionBarSize(activity);
            logDebug("Utils2", "ab "+getActionBarSize(activity)+" status "+getStatusBarHeight(activity)+" fragment content padding "+ab);
            contentView.setPadding(0, ab,0,0);
        }

        // Each inset dispatch recomputes the drawer padding. Returning the insets unchanged leaves
        // them available to other views.
        v.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            applyDrawerInsets(v);

            return windowInsets;
        });
    }

    /**
     * In debug builds, a non-empty saved override replaces the given code. Otherwise the given
     * code is returned unchanged.
     */
    private static String getDebugCountry(Context context, String countryCode) {
        if (AppConfig.DEBUG){
            String savedCountry = ServerSelector.getPreference(context, "country_code_debug");
            if (savedCountry!=null && !savedCountry.equals("")) {
                countryCode = savedCountry;
                logDebug("debugCountry", "country_code: " + countryCode);
                return countryCode;
            }
        }
        logDebug("debugCountry", "country_code: " + countryCode);
        return countryCode;
    }

    /**
     * Matches package prefixes in order, and the first match wins. Unrecognised packages give an
     * empty string, which callers then send as the app name.
     */
    public static String getAppName(String packageName) {
        return packageName.startsWith("com.photomontager") ?
                "PhotoMontager"
                : packageName.startsWith("com.photofacer") ?
                "PhotoFacer"
                : packageName.startsWith("com.zalrotix") ?
                "ZalroTix"
                : packageName.startsWith("com.paintle") ?
                "Paintle"
                : packageName.startsWith("com.obvotra.pixanimator") ?
                "Pixanimator"
                : packageName.startsWith("com.superbanner") ?
                "SuperBanner"
                : packageName.startsWith("io.zentevan.supervideo") ?
                "SVideo"
                : packageName.startsWith("io.zentevan.photomodifier") ?
                "PhotoModifier"
                : packageName.startsWith("io.zentevan.videomodifier") ?
                "VideoModifier"
                : packageName.startsWith("io.zentevan.action") ?
                "Action"
                : packageName.startsWith("io.zentevan.videopaintle") ?
                "VideoPaintle"
                : packageName.startsWith("io.zentevan.pixslider") ?
                "PixSlider"
                : packageName.startsWith("io.zentevan.painnt") ?
                "Painnt"
                : "";
    }

    /**
     * Fire-and-forget: the fetch runs on a new thread with no callback. Only calls to
     * getCountryCode made after the save see the result. A null or empty reply leaves the stored
     * value untouched.
     */
    public static void fetchCountryAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmlLoader xml = new XmlLoader(context);
                String temp =  xml.fetchXml(ServerSelector.getLbServer(context) + "/main/get_country");
                String countryCode = parseCountryFromJson(temp);

                logDebug("getAsyncCountry", "country_code: " + countryCode);
                if (countryCode != null && !countryCode.equals(""))
                    ServerSelector.savePreference(context, "country_code_pref", countryCode);
            }
        }).start();

    }

    /**
     * Tries the stored server value, then the SIM's country ISO, then the default locale's
     * country. Every path passes its result through getDebugCountry. A null context skips the SIM
     * lookup.
     */
    public static String getCountryCode(Context context) {
        String countryCode = ServerSelector.getPreference(context, "country_code_pref");

        if (countryCode==null || countryCode.equals("")) {
            if (context != null) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                countryCode = manager.getSimCountryIso();
            }
            if (countryCode==null || countryCode.equals("")) {
                countryCode = Locale.getDefault().getCountry();
                return getDebugCountry(context, countryCode);
            }
        } else {
            return getDebugCountry(context, countryCode);
        }

        return getDebugCountry(context, countryCode);
    }


    /**
     * Maps the parsed activity's key to a community link of the form parseCommunityNotif reads.
     * Comments and likes use recipient_id, followers use owner_id, and refilters and creations use
     * trackable_id. For example, "like.create" with recipient 9 gives the prefix followed by
     * "like=9". Unknown keys give "default=0", which parses back to null.
     */
    public static String buildActivityLink(String prefix, String activity) {
        logDebug("Utils2", "Activity: " + activity);
        ApiCreationClasses.Activities new_activity = (ApiCreationClasses.Activities) CommunityFragment.parseJson(ApiCreationClasses.Activities.class, activity);
        logDebug("Utils2", "owner_id: " + Integer.toString(new_activity.owner_id) + " creation_id: " + Integer.toString(new_activity.recipient_id) + " type: " + new_activity.trackable_type);
        if (new_activity.key.equals("comment.create")) {
            return communityUrlPrefix(prefix)+"comment=" + Integer.toString(new_activity.recipient_id);
        } else if (new_activity.key.equals("like.create")) {
            return communityUrlPrefix(prefix)+"like=" + Integer.toString(new_activity.recipient_id);
        } else if (new_activity.key.equals("follower.create")) {
            return communityUrlPrefix(prefix)+"follower=" + Integer.toString(new_activity.owner_id);
        } else if (new_activity.key.equals("creation.refilter")) {
            return communityUrlPrefix(prefix)+"refilter=" + Integer.toString(new_activity.trackable_id);
        } else if (new_activity.key.equals("creation.create")) {
            return communityUrlPrefix(prefix)+"creation=" + Integer.toString(new_activity.trackable_id);
        } else {
            return communityUrlPrefix(prefix)+"default=0";
        }
    }

    /**
     * Only the two configured URLs get the flag. It starts with '&' because openUrlWithLang always
     * adds "?lang=" before it.
     */
    private static String offlineParam(String prefix){
        if (prefix.equals(AppConfig.EFFECT_URL)||prefix.equals(AppConfig.SVIDEO_URL)){
            return "&offline=true";
        }

        return "";
    }

    /**
     * Keys must match exactly, unlike the prefix checks in getAppName. It returns true after
     * handing off to AppLauncher, and false for unknown keys without launching anything.
     */
    public static boolean openAppByPackage(Activity act, String filePath, String effectName, String key, boolean fullSize) {
        if (key.equals("com.photomontager")) {
            AppLauncher.sharePhotoMontager(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.photomontagerfull")) {
            AppLauncher.sharePhotoMontagerFull(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.photofacer")) {
            AppLauncher.sharePhotoFacer(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.photofacerfull")) {
            AppLauncher.sharePhotoFacerFull(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.zalrotix")) {
            AppLauncher.shareZalroTix(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.superphotofull")) {
            AppLauncher.shareZalroTixFull(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.paintle")) {
            AppLauncher.sharePaintle(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.paintlefull")) {
            AppLauncher.sharePaintleFull(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.obvotra.pixanimator")) {
            AppLauncher.sharePixAnimator(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.superbanner")) {
            AppLauncher.shareSuperBanner(act, filePath, effectName, fullSize);
        }
        else if (key.equals("com.superbannerfull")) {
            AppLauncher.shareSuperBannerFull(act, filePath, effectName, fullSize);
        }
        else if (key.equals("io.zentevan.painnt")) {
            AppLauncher.shareToPainnt(act, filePath, effectName, fullSize);
        }
        else {
            return false;
        }
        return true;
    }

    public static boolean isPixAppPackage(String packageName){
        return packageName.startsWith("com.obvotra.pixanimator")||packageName.startsWith("io.zentevan.pixslider");
    }

    /**
     * Passes false, so info[full] depends only on the package name.
     */
    public static void addDefaultDeviceInfo(Context context,List<NameValue> params){
        addDeviceInfoParams(context,params,false);
    }

    public static String getAppNameLower(String packageName) {
        return getAppName(packageName).toLowerCase();
    }

    public static String communityUrlPrefix(String prefix){
        return "com.zentevan."+prefix+"://community?";
    }

    public static String browseEffectsUrl(String prefix,String effectName){
        return "https://photo-effects.example/"+prefix+"-browse-effects?effid="+effectName;
    }
    /**
     * Output such as "...://effid=123" is the app-scheme form openEffectFromIntent parses. With no
     * '?' present, the id runs to the end of the string.
     */
    public static String effectDeepLink(String prefix, String parsedResponse){
        return "com.zentevan."+prefix+"://effid="+parsedResponse;
    }
    public static String backDeepLink(String prefix){
        return "com.zentevan."+prefix+"://back";
    }

    /**
     * A null context gives false rather than throwing.
     */
    public static boolean isPhablet(Context context) {
        return context != null && context.getResources().getBoolean(BoolResources.isPhablet);
    }


    public static boolean isNotPixanimatorApp(Context context) {
        return !context.getPackageName().startsWith("com.obvotra.pixanimator");
    }

    /**
     * A null context gives false. getDefaultPreviewSize checks this before isPhablet.
     */
    public static boolean isTablet(Context context) {
        return context != null && context.getResources().getBoolean(BoolResources.isTablet);
    }
}
