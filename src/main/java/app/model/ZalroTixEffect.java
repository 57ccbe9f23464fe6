/*
 * Turns a zalrotix effect's JSON object into a model with kind, area and intensity strings, a
 * numeric category, an audio id, five color objects and the offline object kept as JSON text.
 * fromJson validates the effid and runs a cv_ver check on the offline text, dropping effects that
 * need a newer BUILD_NUMBER. It then decides locking and builds a thumbnail name from the base URL
 * and the thumbImage preference. Its private getThumbImage and isOpenCvCompatible follow the same
 * steps as PaintingEffect's, with different log tags and messages.
 */
package app.model;

import android.content.Context;
import android.preference.PreferenceManager;

import app.effects.SearchUtils;

import app.util.AppConfig;
import app.util.AppUtils;

import java.util.Locale;

import org.json.JSONObject;

public class ZalroTixEffect extends BaseEffect {

    public String kind;
    public String area;
    public String intensity;
    public String audioId;
    public int category;

    /**
     * Each color holds the object that optJSONObject returns, or null when its key is missing or
     * is not a JSON object.
     */
    public JSONObject color1;
    public JSONObject color2;
    public JSONObject color3;
    public JSONObject color4;
    public JSONObject color5;

    /**
     * The offline object serialized to text, or an empty string when there is none.
     */
    public String offlineString;

    public ZalroTixEffect(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean news, String kind, String area, String intensity, int category, String audioId, JSONObject color1, JSONObject color2, JSONObject color3, JSONObject color4, JSONObject color5, String offlineString) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, news);
        this.kind = kind;
        this.area = area;
        this.intensity = intensity;
        this.category = category;
        this.audioId = audioId;

        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;

        this.offlineString = offlineString;
    }

    /**
     * Reads thumbImage from the default shared preferences, giving 0 for a null context or an
     * unset key.
     */
    private static int getThumbImage(Context context){
        if(context == null)
            return 0;

        return  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("thumbImage", 0);
    }

    public static ZalroTixEffect fromJson(Context context, JSONObject e, boolean free) {

        int effid;
        try {
            // A missing, non-numeric or zero effid is logged and returns null.
            effid = Integer.parseInt(e.optString("effid"));
            if (effid == 0)
            {
                AppUtils.logError("Effect", "Effid " + effid);
                return null;
            }
        }
        catch (NumberFormatException ex) {
            AppUtils.logErrorWithThrowable("Effect", "Effid parsing error", ex);
            return null;
        }

        String name = e.optString("title");
        String kind = e.optString("kind");
        String description = e.optString("description");
        String area = e.optString("area");
        String intensity = e.optString("intensity");
        String audio_uri = e.optString("audio_id");

        String offline_string;
        JSONObject offline_info = e.optJSONObject("offline");
        // An absent offline object gives empty text. Empty text has no cv_ver, so it passes the
        // check below.
        offline_string = offline_info != null ? offline_info.toString() : "";

        if(!isOpenCvCompatible(offline_string))
        {
           AppUtils.logError("Effect", "OpenCv version check not successful effid " + effid);
           return null;
        }


        int category = 0;
        try {
             // A missing or non-numeric category leaves category at 0.
             category = Integer.parseInt(e.optString("category"));
        }
        catch (NumberFormatException ex) {
               // category stays 0
        }


        JSONObject color1 = e.optJSONObject("color1");
        JSONObject color2 = e.optJSONObject("color2");
        JSONObject color3 = e.optJSONObject("color3");
        JSONObject color4 = e.optJSONObject("color4");
        JSONObject color5 = e.optJSONObject("color5");

        // The default applies only when "app" is missing. Any app name starting with "zalrotix"
        // counts as this app for locking.
        String appname = e.optString("app", "zalrotix");

        int appicon_res = 0;

        String thumbnail_url;
        boolean locked = false;

        if(appname.startsWith("zalrotix"))
        {
            // When free is true, every zalrotix effect stays unlocked. Otherwise a tag lacking
            // "free" in any case locks it, e.g. "pro" locks and "FREE" does not.
            if (!free) {
                String tag = e.optString("tag");

                locked = !tag.toLowerCase(Locale.US).contains("free");
            }
        }
        else{

            try {
                // Effects from other apps stay unlocked. A failed icon lookup is logged and leaves
                // appicon_res at 0.
                appicon_res = SearchUtils.iconFor(appname);
            }
            catch (Exception ex){
                AppUtils.logException(ex);
            }
        }

        String baseurl = "";
        try{
            // The base URL is resolved for every app and falls back to empty text if the lookup
            // throws.
            baseurl = SearchUtils.baseUrlFor(context, appname);
        }
        catch (Exception exe){
             AppUtils.logException(exe);
        }

        // The thumbImage preference is read at parse time and passed to previewFileName along with
        // the suffix.
        thumbnail_url = locked ?
                        SearchUtils.previewFileName(appname, baseurl, Integer.toString(effid), "_locked", getThumbImage(context)):
                        SearchUtils.previewFileName(appname, baseurl, Integer.toString(effid), "", getThumbImage(context))
                        ;

        AppUtils.logSilent("Effect", "json parser effid: " + effid + " name " + name + " thumb: " + thumbnail_url);

        return new ZalroTixEffect(appicon_res, effid, name, description, thumbnail_url, locked, false, kind, area, intensity, category, audio_uri, color1, color2, color3, color4, color5, offline_string);
    }

    /**
     * Returns false only when a cv_ver value is found and parses above BUILD_NUMBER while
     * skipCvCheck is off. When there is no key, or any exception is thrown along the way, it logs
     * if needed and returns true.
     */
    private static boolean isOpenCvCompatible(String offline_string) {
        try{
            String key = "\"cv_ver\"";
            boolean hasVersion = offline_string.contains(key);
            if(hasVersion)
            {
                // start at the quote before cv_ver
                int i = offline_string.indexOf("cv_ver") - 1;
                // Takes 20 chars from the opening quote. For {"cv_ver":"12","x":1} that is
                // "cv_ver":"12","x":1}. A shorter tail is taken up to the end of the string.
                String version_string = offline_string.substring(i, Math.min(i + 20, offline_string.length()));
                // The text before the first comma or closing brace is split at ':' to give "12"
                // with its quotes; the next line strips the first and last char.
                String version = version_string.split("[,}]")[0].split(":")[1];
                String parsed_vers = version.substring(1, version.length() - 1);
                // An unquoted value also loses its first and last chars. E.g. {"cv_ver":12} leaves
                // empty text, so vers falls back to 1, and {"cv_ver":123} becomes 2.
                int vers = AppUtils.parseIntOrDefault(parsed_vers, 1);

                AppUtils.logSilent("Effect", "cv_ver " + version_string + " vn " + version + " pvn " + parsed_vers + " vers " + vers);

                // E.g. cv_ver "15" against a BUILD_NUMBER of 14 returns false, and fromJson drops
                // the effect.
                return AppConfig.skipCvCheck || vers <= AppConfig.BUILD_NUMBER;
            }

        }
        catch (Exception e)
        {
            AppUtils.logErrorWithThrowable("Effect", "OpenCv test failed: " + offline_string, e);
        }

        // Reached when no cv_ver key is present or the parse threw, so such effects are kept.
        return true;
    }
}
