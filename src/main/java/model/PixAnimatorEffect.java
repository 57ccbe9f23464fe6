package model;

import android.content.Context;

import org.json.JSONObject;

import app.effects.SearchUtils;
import app.model.BaseEffect;

/**
 * An effect of the PixAnimator app, built from one JSON object of the effect feed.
 */
public class PixAnimatorEffect extends BaseEffect {

    public PixAnimatorEffect(int effid, String name, String description, String thumbnail_url, boolean locked, boolean news) {
        super(0, effid, name, description, thumbnail_url, locked, news);
    }

    /**
     * Returns null when effid is missing, not an integer, or 0. When free is false, an effect
     * whose tag lacks "free" is locked.
     */
    public static PixAnimatorEffect fromJson(Context context, JSONObject e, boolean free, boolean news) {
        int effid;
        try {
            effid = Integer.parseInt(e.optString("effid"));
            if (effid == 0) return null;
        } catch (NumberFormatException ignored) {
            return null;
        }
        boolean locked = !free && !e.optString("tag").contains("free");
        String baseUrl = "";
        try {
            baseUrl = SearchUtils.baseUrlFor(context, "pixanimator");
        } catch (Exception ignored) {
        }
        return new PixAnimatorEffect(effid, e.optString("title"), e.optString("description"),
                SearchUtils.previewFileNameDefault("pixanimator", baseUrl, Integer.toString(effid), ""), locked, news);
    }
}
