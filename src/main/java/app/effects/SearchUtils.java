/*
 * Maps app identifiers, matched by string prefix, to an icon resource id, to a base url for
 * preview images and to a preview file name, and turns an icon id back into a launch of the
 * matching app. An identifier goes through iconFor to get the id that openApp later dispatches on,
 * and through baseUrlFor and previewFileName to build an image url. Unknown identifiers and ids
 * are logged and thrown only when AppConfig.flagB is set; otherwise they fall back to 0 or an
 * empty string.
 */
package app.effects;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.net.EffectParser;
import app.net.ServerSelector;
import app.resources.DrawableIds;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * Utilities for the search results of the different apps.
 */
public abstract class SearchUtils {

    /**
     * Opens the app that belongs to the given icon.
     */
    public static void openAppByIcon(int iconResId, Activity activity, String icon, View current_view) {

        // Passes no url or parser, so an icon id of 0 only logs an error here.
        openApp(iconResId, activity, null, icon, null, current_view);

    }

    /**
     * Opens the app that belongs to the given icon; with icon 0 the search result itself is opened.
     */
    public static void openApp(int iconResId, Activity activity, String url, String icon, EffectParser ep, View current_view) {

        // A null activity is ignored without logging.
        if (activity == null) return;

        // Each known id launches through AppLauncher with a fixed app name, two package strings
        // and a number.
        if (iconResId == DrawableIds.icon_sv) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "SuperVideo", null, "io.example.supervideo", 1);

        } else if (iconResId == DrawableIds.icon_sp) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "ZalroTix", "com.superphotofull", "com.zalrotix", 95);

        } else if (iconResId == DrawableIds.icon_pm) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "PhotoMontager", "com.photomontagerfull", "com.photomontager", 129);

        } else if (iconResId == DrawableIds.icon_pnt) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "Painnt", null, "io.example.painnt", 1);

        } else if (iconResId == DrawableIds.icon_pf) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "PhotoFacer", "com.photofacerfull", "com.photofacer", 46);

        } else if (iconResId == DrawableIds.icon_px) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "PixAnimator", null, "com.example.pixanimator", 12);

        } else if (iconResId == DrawableIds.icon_ptl) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "Paintle", "com.paintlefull", "com.paintle", 21);

        } else if (iconResId == DrawableIds.icon_sb) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "SuperBanner", "com.superbannerfull", "com.superbanner", 24);

        } else if (iconResId == DrawableIds.icon_ps) {

            AppLauncher.openEffectInAvailableApp(activity, icon, "PixSlider", null, "io.example.pixslider", 5);

        } else if (iconResId == 0) {

            // An id of 0 is also what iconFor returns for an unknown app when flagB is off, so
            // such an app lands here and needs both a url and a parser to open anything.
            if (url != null && !url.equals("") && ep != null) {

                // This AppUtils is the one in app.effects, not the app.util class imported for
                // logging.
                app.effects.AppUtils.openUrlWithLang(activity, url, icon, ep, current_view);

            }
            else {
                AppUtils.logError("Search", "query or effidParser is null");
            }
        } else {
            AppUtils.logError("Search", "Unknown icon");
            if (AppConfig.flagB) {
                throw new IllegalArgumentException("Unknown icon: " + iconResId);
            }

        }
    }

    /**
     * Returns the icon of an app, chosen by its name.
     */
    public static int iconFor(String app) throws Exception {
        // Matching uses startsWith, so anything after the app name is ignored. No prefix here
        // starts another, so the order of the branches does not change the result. A null app
        // throws NullPointerException.
        if (app.startsWith("supervideo")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_sv;
        } else if (app.startsWith("zalrotix")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_sp;
        } else if (app.startsWith("painnt")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_pnt;
        } else if (app.startsWith("pixanimator")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_px;
        } else if (app.startsWith("photomontager")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_pm;
        } else if (app.startsWith("photofacer")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_pf;
        } else if (app.startsWith("paintle")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_ptl;
        } else if (app.startsWith("pixslider")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_ps;
        } else if (app.startsWith("superbanner")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.icon_sb;
        } else if (app.startsWith("photomodifier")) {
            AppUtils.logDebug("Search", "icon " + app);
            return DrawableIds.playandroid;
        } else {
            AppUtils.logError("Search", "Unknown App: " + app);
            if (AppConfig.flagB) {
                throw new Exception("Unknown App: " + app);
            }
            return 0;
        }
    }

    /**
     * Returns the base url of the preview images of an app.
     */
    public static String baseUrlFor(Context context, String app) throws Exception {
        // All but one of the known prefixes return the CDN server from ServerSelector plus a fixed
        // path ending in a slash, so previewFileName can append a file name directly. Several apps
        // share a path, and shared_styles is known here but not to iconFor.
        if (app.startsWith("supervideo")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/modify_previews/";
        } else if (app.startsWith("zalrotix")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/modify_previews/";
        } else if (app.startsWith("painnt")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/painnt_previews/";
        } else if (app.startsWith("pixanimator")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/pa_previews/";
        } else if (app.startsWith("photomontager")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/effect_previews/";
        } else if (app.startsWith("photofacer")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/newfacer_previews/";
        } else if (app.startsWith("paintle")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/photoscripter_previews/";
        } else if (app.startsWith("superbanner")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/photoscripter_previews/";
        } else if (app.startsWith("pixslider")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/images/pixslider_previews/";
        } else if (app.startsWith("photomodifier")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return "";
        } else if (app.startsWith("shared_styles")) {
            AppUtils.logSilent("Search", "baseurl " + app);
            return ServerSelector.getCdnServer(context) + "/cdn/user_painnt/";
        } else {
            AppUtils.logError("Search", "Unknown App: " + app);
            if (AppConfig.flagB) {
                throw new Exception("Unknown App: " + app);
            }
            return "";
        }
    }

    /**
     * Builds the preview file name with image index 0.
     */
    public static String previewFileNameDefault(String app, String baseUrl, String filename, String effId) {
        return previewFileName(app, baseUrl, filename, effId, 0);
    }

    /**
     * The first branch returns early through buildPreviewPath and ignores imageIndex. Every other
     * app gets baseUrl, md_ and filename, an optional index suffix, then effId and .jpg.
     */
    public static String previewFileName(String app, String baseUrl, String filename, String effId, int imageIndex) {

        String path = "";

        if (app.startsWith("photomontager")) {
            path = baseUrl + "effect" + filename + ".png.jpg";
            AppUtils.logDebug("Search", buildPreviewPath(path, imageIndex, effId));
            return buildPreviewPath(path, imageIndex, effId);
        } else {
            path = baseUrl + "md_" + filename;
        }

        // zalrotix always adds the index, even -1: index 0 gives "B/md_7_0x.jpg". supervideo
        // adds it only when it is 0 or more.
        if (app.startsWith("zalrotix")) {
            path += "_" + imageIndex;
        } else if (app.startsWith("supervideo") && imageIndex > -1) {
            path += "_" + imageIndex;
        }

        // Index 0 and any index above 6 add nothing; indices 1 to 6 append a fixed number that
        // differs from the index. Example: base B/, file name 7, index 4 and effId x give
        // B/md_7_24x.jpg.
        if (app.startsWith("painnt") && imageIndex > -1) {
            switch (imageIndex) {
                case 0:
                    break;
                case 1:
                    path += "_8";
                    break;
                case 2:
                    path += "_2";
                    break;
                case 3:
                    path += "_1";
                    break;
                case 4:
                    path += "_24";
                    break;
                case 5:
                    path += "_10";
                    break;
                case 6:
                    path += "_12";
                    break;
            }
        }

        // effId is appended with no separator.
        path += effId + ".jpg";

        AppUtils.logSilent("Search", path);

        return path;


    }

    /**
     * Inserts md_ after the last slash and ignores imageIndex. Example: B/effect7.png.jpg with
     * effId x becomes B/md_effect7.png.jpg and then B/md_effect7x.png.jpg.
     */
    public static String buildPreviewPath(String path, int imageIndex, String effId) {
        String mdPath = "md_";

        String mdPrefixedPath = path.substring(0, path.lastIndexOf('/') + 1) + mdPath + path.substring(path.lastIndexOf('/') + 1);

        // effId goes right before the first dot of the file name
        int dotPosition = mdPrefixedPath.indexOf('.', mdPrefixedPath.lastIndexOf('/'));

        String before = mdPrefixedPath.substring(0, dotPosition);
        String after = mdPrefixedPath.substring(dotPosition);

        return before + effId + after;
    }
}
