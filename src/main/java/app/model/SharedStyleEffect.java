/*
 * Turns a user-shared painting style's JSON object into a model. It extends the painting model
 * with the uploader's id and name, upload progress, a shared count, failed and canceled flags, a
 * lowercased category, and size, detail and weight strings. fromSharedStyleJson follows the
 * painting parser's steps: effid check, ipvm serialization with the inherited OpenCv version
 * check, then nnparams. It fixes the app name to shared_styles, so no icon is looked up. Locking
 * reads the static ProfileFragment.ownProfile, so the result depends on which profile is set when
 * parsing runs.
 */
package app.model;

import android.content.Context;

import com.obvotra.components.community.ProfileFragment;

import app.effects.SearchUtils;

import app.util.AppUtils;

import java.util.Locale;

import org.json.JSONObject;

public class SharedStyleEffect extends PaintingEffect implements ProcessingItem {

    public int userId;
    public int progress;
    public int shared;
    public String lowerCategory;
    public boolean canceled;
    public boolean failed;
    public String username;

    /**
     * descriptionText and tagsText hold the same strings that are passed to the parent as
     * description and tags.
     */
    public String descriptionText;
    public String tagsText;
    public String size;
    public String detail;
    public String weight;

    public SharedStyleEffect(int appicon_res, int effid, String name, String description, String tags, String size, String detail,
                             String weight, String thumbnail_url, boolean locked, boolean news, int category,
                             String ipvm, String nnparams, String watermark, int userId, int progress, int shared,
                             String lowerCategory, boolean failed, boolean canceled, String username) {
        super(appicon_res, effid, name, description, tags, thumbnail_url, locked, news, category, ipvm, nnparams, watermark);
        this.userId = userId;
        this.progress = progress;
        this.shared = shared;
        this.lowerCategory = lowerCategory;
        this.canceled = canceled;
        this.failed = failed;
        this.username = username;
        this.descriptionText = description;
        this.tagsText = tags;
        this.size = size;
        this.detail = detail;
        this.weight = weight;

    }

    /**
     * Returns null for a missing, non-numeric or zero effid, or when ipvm names a cv_ver newer
     * than BUILD_NUMBER.
     */
    public static SharedStyleEffect fromSharedStyleJson(Context context, JSONObject e, boolean free) {

        int effid;
        try {
            effid = Integer.parseInt(e.optString("effid"));
            if (effid == 0) {
                AppUtils.logError("SharedStyle", "Effid " + effid);
                return null;
            }
        } catch (NumberFormatException ex) {
            AppUtils.logErrorWithThrowable("SharedStyle", "Effid parsing error", ex);
            return null;
        }

        String name = e.optString("title");
        String description = e.optString("description");
        String tags = e.optString("tags");
        String size = e.optString("size");
        String detail = e.optString("detail");
        String weight = e.optString("weight");
        String userName = e.optString("username");

        String watermark_string = e.optString("watermark");

        // optInt gives 0 for missing or non-numeric values, so absent status fields read as user
        // 0, no progress, and neither failed nor canceled.
        int userId = e.optInt("user_id");
        int progress = e.optInt("progress");
        int shared = e.optInt("shared");

        int failed = e.optInt("failed");
        int canceled = e.optInt("canceled");

        JSONObject ipvmJson = e.optJSONObject("ipvm");
        String ipvm_string = "";
        if(ipvmJson != null)
        {
            try{
                ipvm_string =ipvmJson.toString();
            }
            catch (java.lang.OutOfMemoryError err){
                AppUtils.logError("SharedStyle", "OutOfMemoryError " + err);
            }
        }

        AppUtils.logSilent("SharedStyle", "ipvm_string " + ipvm_string);

        // Uses the cv_ver rule inherited from PaintingEffect.isOpenCvCompatible.
        if(!isOpenCvCompatible(ipvm_string)) {
            AppUtils.logError("SharedStyle", "OpenCv version check not successful effid " + effid);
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
                AppUtils.logError("SharedStyle", "OutOfMemoryError " + err);
            }
        }


        AppUtils.logSilent("SharedStyle", "nn_string " + nnparams_string);

        // The text category is lowercased with Locale.US and kept as lowerCategory. The inherited
        // numeric category is always passed as 0.
        String category = e.optString("category").toLowerCase(Locale.US);

        // Because the app name is fixed, appicon_res stays 0 and the base URL is always the
        // shared_styles one, or empty if the lookup throws.
        String appname = "shared_styles";

        String baseurl = "";

        try{
            baseurl = SearchUtils.baseUrlFor(context, appname);
        }
        catch (Exception exe){
            AppUtils.logException(exe);
        }

        String thumbnail_url;
        boolean locked = false;

        // When free is true, the style is never locked. Otherwise it is locked unless its user_id
        // matches the signed-in profile or its tag contains "free". With no ownProfile set, only
        // the tag can unlock it.
        if (free) {
            locked = false;
        }
        else{
            // the owner's own styles and free styles stay unlocked
            locked = !((ProfileFragment.ownProfile != null) && (userId == ProfileFragment.ownProfile.id)) &&
                            !e.optString("tag").toLowerCase(Locale.US).contains("free");

        }


        // The thumbnail is named with previewFileName and the thumbImage preference, as for
        // painting styles.
        thumbnail_url = locked ?
                SearchUtils.previewFileName(appname, baseurl, Integer.toString(effid), "_locked", getThumbImage(context)):
                SearchUtils.previewFileName(appname, baseurl, Integer.toString(effid), "", getThumbImage(context))
                ;

        AppUtils.logSilent("SharedStyle", "json parser effid: " + effid + " name " + name + " thumb: " + thumbnail_url);

        // news is false, and any non-zero failed or canceled int counts as true, e.g. failed 2
        // reads as failed.
        SharedStyleEffect se = new SharedStyleEffect(0, effid, name, description, tags, size, detail, weight,
                thumbnail_url, locked, false, 0, ipvm_string, nnparams_string, watermark_string,
                userId, progress, shared, category, failed!=0, canceled!=0, userName);
        return se;
    }

    /**
     * Returns the inherited thumbnail_url, which was built with the "_locked" suffix argument
     * whenever the style was locked at parse time.
     */
    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public boolean isFailed() {
        return failed;
    }

    public int getProgress() {
        return progress;
    }
}
