/*
 * Holds the fields that the effect models below share: an icon resource id, a numeric effect id, a
 * name, a description, a thumbnail URL, a locked flag and a news-corner flag. Subclasses set them
 * all through this constructor, and the class is marked Serializable.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseEffect implements Serializable {

    public String description;
    public int appicon_res;
    @SerializedName("effid")
    public int effid;
    public String name;
    public String thumbnail_url;

    public boolean locked;
    public boolean corner_news;

    public BaseEffect(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean news) {
        this.description = description;
        this.appicon_res = appicon_res;
        this.effid = effid;
        this.name = name;
        this.thumbnail_url = thumbnail_url;
        this.locked = locked;
        corner_news = news;
    }

    /**
     * Changes only corner_news; callers change the other public fields by writing to them
     * directly.
     */
    public void setNew(boolean news){
        corner_news = news;
    }

}
