/*
 * Builds a category entry from a JSON object, adding a category id and group and child positions
 * to the base effect fields.
 */
package app.model;

import org.json.JSONObject;

import app.util.AppUtils;

public class LocalCategory extends BaseEffect {

    public String categoryId;
    public int groupPos;
    public int childPos;

    public LocalCategory(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean news, String categoryId, int groupPos, int childPos) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, news);
        this.categoryId = categoryId;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }

    public static BaseEffect fromJson(JSONObject e) {

        String title = e.optString("title");
        String id = e.optString("id");
        String image = e.optString("image");
        int groupPos = e.optInt("groupPos");
        int childPos = e.optInt("childPos");

        AppUtils.logDebug("LocalCat", "local cat parsed: " + title + " " + id + " " + image);

        // Icon, effect id and locked are fixed at 0, 0 and false. Missing keys give empty strings
        // from optString and 0 from optInt, so even an empty object yields a category.
        return new LocalCategory(0, 0, title, "", image, false, false, id, groupPos, childPos);
    }

}
