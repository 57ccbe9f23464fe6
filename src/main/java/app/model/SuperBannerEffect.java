/*
 * Turns a banner effect's JSON object into a model, adding a category, a trcategory string and an
 * audio id to the base fields. fromJson follows the montage parser's path. It validates the effid
 * and defaults the app name to superbanner, and that name decides between a lock check and an icon
 * lookup. It then takes the thumbnail from an explicit location with thumb_id, or else from the
 * app's base URL.
 */
package app.model;

import android.content.Context;

import app.effects.SearchUtils;

import app.util.AppUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperBannerEffect extends BaseEffect {

    public String category;
    public String trCategory;
    public String audioId;

    public SuperBannerEffect(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean news, String category, String trCategory, String audioId) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, news);
        this.category = category;
        this.trCategory = trCategory;
        this.audioId = audioId;
    }

    public static SuperBannerEffect fromJson(Context context, JSONObject e, boolean free, int thumb_id) {
        int effid;
        try {
            // A missing, non-numeric or zero effid returns null without logging.
            effid = Integer.parseInt(e.optString("effid"));
            if (effid == 0)
                return null;
        } catch (NumberFormatException ignored) {
            return null;
        }

        String name = e.optString("title");
        String category = e.optString("category");
        String trcategory = e.optString("trcategory");
        String audio_uri = e.optString("audio_id");

        String appname = "superbanner";
        try {
            // getString throws when app is absent, which leaves the superbanner default.
            appname = e.getString("app");
        } catch (JSONException ignored) {}

        int appicon_res = 0;
        String thumbnail_url;
        boolean locked = false;

        // Only superbanner entries can lock, and only when free is false and the tag lacks "free"
        // in any case.
        if(appname.equals("superbanner"))
        {
            if (!free) {
                String tag = e.optString("tag");
                locked = !tag.toLowerCase(Locale.US).contains("free");
            }
        }
        else{
            try {
                appicon_res = SearchUtils.iconFor(appname);
            }
            catch (Exception ex){
                AppUtils.logException(ex);
            }
        }

        String location = e.optString("location");
        // A non-empty location selects buildPreviewPath with the caller's thumb_id. Otherwise the
        // name comes from the base URL and the effid, with an empty base if that lookup throws.
        if(!location.equals(""))
        {
            thumbnail_url = locked ?
                            SearchUtils.buildPreviewPath(location, thumb_id, "_locked"):
                            SearchUtils.buildPreviewPath(location, thumb_id, "")
            ;

        }
        else{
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


        // Parsed banners always get an empty description and a news flag of false.
        return new SuperBannerEffect(appicon_res, effid, name, "", thumbnail_url, locked, false, category, trcategory, audio_uri);
    }

}
