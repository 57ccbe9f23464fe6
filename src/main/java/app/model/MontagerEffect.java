/*
 * Turns a montage effect's JSON object into a model that adds template and user-effect locations,
 * social counts as strings, an audio id and eight coordinate strings. fromJson rejects entries
 * whose effid is missing, not numeric or zero. It then resolves the owning app, which decides
 * between a lock check and an app icon lookup. The thumbnail comes from an explicit location
 * through SearchUtils.buildPreviewPath when there is one, or else from the app's base URL through
 * previewFileNameDefault, with a "_locked" suffix when the effect is locked.
 */
package app.model;

import android.content.Context;

import app.effects.SearchUtils;

import app.util.AppUtils;

import java.util.Locale;

import org.json.JSONObject;

public class MontagerEffect extends BaseEffect {

    public String templateLocation;
    public String userEffectLocation;
    public String category;

    public String likes;
    public String username;
    public String userId;
    public String uses;
    public String audioId;

    public String ix0;
    public String ix1;
    public String iy0;
    public String iy1;
    public String fx0;
    public String fx1;
    public String fy0;
    public String fy1;

    public MontagerEffect(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean news, String templateLocation, String userEffectLocation, String category, String likes, String username, String userId, String uses, String audioId, String ix0, String ix1, String iy0, String iy1, String fx0, String fx1, String fy0, String fy1) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, news);
        this.templateLocation = templateLocation;
        this.userEffectLocation = userEffectLocation;
        this.category = category;
        this.likes = likes;
        this.username = username;
        this.userId = userId;
        this.uses = uses;
        this.audioId = audioId;

        this.ix0 = ix0;
        this.ix1 = ix1;
        this.iy0 = iy0;
        this.iy1 = iy1;
        this.fx0 = fx0;
        this.fx1 = fx1;
        this.fy0 = fy0;
        this.fy1 = fy1;
    }

    public static MontagerEffect fromJson(Context context, JSONObject e, boolean lock, boolean free, int thumb_id) {
        int effid;
        try {
            // optString returns an empty string for a missing key, and parseInt rejects it, so a
            // missing, non-numeric or zero effid all end in null.
            effid = Integer.parseInt(e.optString("effid"));
            if (effid == 0)
                return null;
        } catch (NumberFormatException ex) {
            return null;
        }

        String ttLocation = e.optString("ttlocation");
        // An empty template location drops the entry only when the caller passes lock as true;
        // otherwise the empty string is stored.
        if(ttLocation.equals("") && lock)
            return null;

        String ulocation = e.optString("ulocation");

        String name = e.optString("title");
        String uses = e.optString("uses");
        String username = e.optString("user");
        String user_id = e.optString("user_id");
        String likes = e.optString("likes");
        String category = e.optString("category");
        String audio_uri = e.optString("audio_id");

        // The coordinates stay null when there is no coords object. Keys missing inside that
        // object become empty strings.
        String ix0 = null;
        String ix1 = null;
        String iy0 = null;
        String iy1 = null;
        String fx0 = null;
        String fx1 = null;
        String fy0 = null;
        String fy1 = null;

        JSONObject coords = e.optJSONObject("coords");
        if(coords != null)
        {
            ix0 = coords.optString("ix0");
            ix1 = coords.optString("ix1");
            iy0 = coords.optString("iy0");
            iy1 = coords.optString("iy1");
            fx0 = coords.optString("fx0");
            fx1 = coords.optString("fx1");
            fy0 = coords.optString("fy0");
            fy1 = coords.optString("fy1");
        }

        String appname = e.optString("app");
        // A missing app key reads as an empty string, so the entry falls back to photomontager.
        if(appname == null || appname.equals(""))
            appname = "photomontager";

        int appicon_res = 0;
        String thumbnail_url;
        boolean locked = false;

        // Only photomontager entries can be locked, and only when free is false. Entries from
        // other apps get an icon resource instead and stay unlocked.
        if(appname.equals("photomontager"))
        {
            if (!free) {
                String tag = e.optString("tag");
                // The tag check ignores case and matches substrings, so tags such as "Free" or
                // "nonfree" leave the effect unlocked and "pro" locks it.
                locked = !tag.toLowerCase(Locale.US).contains("free");
            }
        }
        else{
            // If the icon lookup fails, it is logged and appicon_res stays 0; the effect is still
            // returned.
            try {
                appicon_res = SearchUtils.iconFor(appname);
            }
            catch (Exception ex){
                AppUtils.logException(ex);
            }
        }

        String location = e.optString("location");
        // A non-empty location wins, and the caller's thumb_id picks the preview. Without a
        // location, the name is built from the app's base URL and the effid.
        if(!location.equals(""))
        {
            thumbnail_url = locked ?
                    SearchUtils.buildPreviewPath(location, thumb_id, "_locked"):
                    SearchUtils.buildPreviewPath(location, thumb_id, "")
            ;

        }
        else{
            // If baseUrlFor throws, the preview name is built with an empty base URL.
            String baseurl = "";
            try {
                baseurl = SearchUtils.baseUrlFor(context, appname);
            }
            catch (Exception ex){
                AppUtils.logException(ex);
            }

            thumbnail_url = locked ?
                            SearchUtils.previewFileNameDefault(appname, baseurl, Integer.toString(effid), "_locked"):
                            SearchUtils.previewFileNameDefault(appname, baseurl, Integer.toString(effid), "")
            ;
        }

        // Parsed montages always get an empty description and a news flag of false.
        return new MontagerEffect(appicon_res, effid, name, "", thumbnail_url, locked, false, ttLocation, ulocation, category, likes, username, user_id, uses, audio_uri, ix0 , ix1 , iy0 , iy1 , fx0 , fx1 , fy0 , fy1);
    }

}
