/*
 * Turns a painting style's JSON object into a model that carries tags, a numeric category, the
 * ipvm and nnparams objects kept as JSON text, and a watermark string. fromJson checks the effid
 * and serializes ipvm. It drops the style when ipvm names a cv_ver above AppConfig.BUILD_NUMBER.
 * It then reads nnparams, decides locking, and builds the thumbnail name from the app's base URL
 * and the thumbImage preference. getThumbImage and isOpenCvCompatible are public statics, and
 * SharedStyleEffect reuses them through inheritance.
 */
package app.model;

import android.content.Context;
import android.preference.PreferenceManager;

import app.effects.SearchUtils;

import app.util.AppConfig;
import app.util.AppUtils;

import java.util.Locale;

import org.json.JSONObject;

public class PaintingEffect extends BaseEffect {

    public String tags;
    public int category;
    public String ipvm;
    public String nnparams;
    public String watermark;


    public PaintingEffect(int appicon_res, int effid, String name, String description, String tags, String thumbnail_url, boolean locked, boolean news, int category, String ipvm, String nnparams, String watermark) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, news);
        this.tags = tags;
        this.category = category;
        this.ipvm = ipvm;
        this.nnparams = nnparams;
        this.watermark = watermark;
    }

    /**
     * Reads the thumbImage int from the default shared preferences. A null context or an unset key
     * gives 0.
     */
    public static int getThumbImage(Context context){
        if(context == null)
            return 0;

        return  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("thumbImage", 0);
    }

    public static PaintingEffect fromJson(Context context, JSONObject e, boolean free) {

        int effid;
        try {
            // A missing, non-numeric or zero effid is logged and returns null.
            effid = Integer.parseInt(e.optString("effid"));
            if (effid == 0)
            {
                AppUtils.logError("Painnting", "Effid " + effid);
                return null;
            }
        }
        catch (NumberFormatException ex) {
            AppUtils.logErrorWithThrowable("Painnting", "Effid parsing error", ex);
            return null;
        }

        String name = e.optString("title");
        String description = e.optString("description");
        String tags = e.optString("tags");

        JSONObject ipvmJson = e.optJSONObject("ipvm");
        // The blob defaults to an empty string. Empty text has no cv_ver, so it passes the version
        // check below.
        String ipvm_string = "";
        if(ipvmJson != null)
        {
            try{
                ipvm_string =ipvmJson.toString();
            }
            catch (java.lang.OutOfMemoryError err){
                AppUtils.logError("Painnting", "OutOfMemoryError " + err);
            }
        }

        AppUtils.logSilent("Painnting", "ipvm_string " + ipvm_string);

        // The version check runs before nnparams is read, so a rejected style never has its
        // nnparams serialized.
        if(!isOpenCvCompatible(ipvm_string)) {
            AppUtils.logError("Painnting", "OpenCv version check not successful effid " + effid);
            return null;
        }

        JSONObject nnParamsJson = e.optJSONObject("nnparams");
        String nnparams_string = "";
        if(nnParamsJson != null)
        {
            try {
                nnparams_string = nnParamsJson.toString();
            }
            catch (java.lang.OutOfMemoryError err){
                AppUtils.logError("Painnting", "OutOfMemoryError " + err);
            }
        }


        AppUtils.logSilent("Painnting", "nn_string " + nnparams_string);

        String watermark_string = e.optString("watermark");

        int category = 0;
        try {
            AppUtils.logSilent("Painnting", "lao category " + e.optString("category"));
            // A missing or non-numeric category, such as "3a", leaves category at 0.
            category = Integer.parseInt(e.optString("category"));
        }
        catch (NumberFormatException ex) {
            // category stays 0
        }

        // The painnt default applies only when the app key is absent. Any name that starts with
        // painnt, such as "painnt2", takes the lock path.
        String appname = e.optString("app", "painnt");

        int appicon_res = 0;

        String thumbnail_url;
        boolean locked = false;

        if(appname.startsWith("painnt"))
        {
            // When free is true nothing is locked. Otherwise a tag that lacks "free" in any case
            // locks the style, e.g. "pro" locks and "FREE" does not.
            if (!free) {
                String tag = e.optString("tag");

                locked = !tag.toLowerCase(Locale.US).contains("free");
            }
        }
        else{

            // Styles from other apps stay unlocked and only get an icon resource. A failed lookup
            // is logged and leaves 0.
            try {
                appicon_res = SearchUtils.iconFor(appname);
            }
            catch (Exception ex){
                  AppUtils.logException(ex);
            }
        }

        // Unlike the montage parser, this resolves the base URL for every app and always uses it.
        // If the lookup throws, it falls back to an empty string.
        String baseurl = "";

        try{
            baseurl = SearchUtils.baseUrlFor(context, appname);
        }
        catch (Exception exe){
            AppUtils.logException(exe);
        }


        // previewFileName also gets the thumbImage preference, read again on each parse, so a
        // changed setting affects the names of styles parsed afterwards.
        thumbnail_url = locked ?
                SearchUtils.previewFileName(appname, baseurl, Integer.toString(effid), "_locked", getThumbImage(context)):
                SearchUtils.previewFileName(appname, baseurl, Integer.toString(effid), "", getThumbImage(context))
                ;

        AppUtils.logSilent("Painnting", "json parser effid: " + effid + " name " + name + " thumb: " + thumbnail_url);

        return new PaintingEffect(appicon_res, effid, name, description, tags, thumbnail_url, locked, false, category, ipvm_string, nnparams_string, watermark_string);
    }

    /**
     * Returns false only when a cv_ver value is found and parses to a number above BUILD_NUMBER
     * while skipCvCheck is off. When there is no key, or any step throws, it logs if needed and
     * returns true.
     */
    public static boolean isOpenCvCompatible(String ipvm_string) {
        try{
            String key = "\"cv_ver\"";
            boolean hasVersion = ipvm_string.contains(key);
            if(hasVersion)
            {
                // start at the quote before cv_ver
                int i = ipvm_string.indexOf("cv_ver") - 1;
                // Takes 20 chars from the opening quote. For {"cv_ver":"12","x":1} that is
                // "cv_ver":"12","x":1}. If fewer remain, it takes what is left.
                String version_string = ipvm_string.substring(i, Math.min(i + 20, ipvm_string.length()));
                // The text before the first comma or closing brace, split at ':', gives "12" with
                // its quotes. The next line drops the first and last char, so it expects a quoted value.
                String version = version_string.split("[,}]")[0].split(":")[1];
                String parsed_vers = version.substring(1, version.length() - 1);
                // If the text between the quotes is not an int, the version defaults to 1. A
                // malformed version therefore passes whenever BUILD_NUMBER is at least 1.
                int vers = AppUtils.parseIntOrDefault(parsed_vers, 1);

                AppUtils.logSilent("Painnting", "current CV=" + AppConfig.BUILD_NUMBER + " cv_ver " + version_string + " vn " + version + " parsed vers " + parsed_vers + " int vers " + vers);

                // With skipCvCheck set, any version passes. Otherwise, e.g., cv_ver "12" passes
                // when BUILD_NUMBER is 12 or more.
                return AppConfig.skipCvCheck || vers <= AppConfig.BUILD_NUMBER;
            }
        }
        catch (Exception e)
        {
            AppUtils.logErrorWithThrowable("Painnting", "OpenCv test failed: " + ipvm_string, e);
        }
        return true;
    }
}
