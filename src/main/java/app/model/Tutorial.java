package app.model;

import org.json.JSONObject;

/**
 * A tutorial of the tutorials feed: name, description, thumbnail and the page it opens.
 */
public class Tutorial extends BaseEffect {

    public String url;

    public Tutorial(int effid, String name, String description, String thumbnail_url, String url) {
        super(0, effid, name, description, thumbnail_url, false, false);
        this.url = url;
    }

    /** Missing fields become "" (and the id 0). */
    public static Tutorial fromJson(JSONObject e) {
        return new Tutorial(e.optInt("id"), e.optString("name"), e.optString("description"),
                e.optString("thumbnail_url"), e.optString("url"));
    }
}
