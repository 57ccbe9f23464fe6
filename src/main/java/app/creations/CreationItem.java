/*
 * Holds one creation record as public fields, set once by the constructor from values the caller
 * has already parsed. The only derived field is previewPath, built from the creation id and the
 * CDN host; readers compare it with the marker "None" to choose a placeholder image.
 */
package app.creations;

import android.content.Context;

import app.net.ServerSelector;

public class CreationItem {
    public String comments;

    public CreationItem(Context context, String creation_id, String creation_title,
                        String creation_author, String creation_other,
                        String creation_app, String effectId, String creation_link,
                        String creation_ext, String creation_url, String comments, String userId, int thumbWidth) {
        super();
        this.creationId = creation_id;
        this.title = creation_title;
        this.author = creation_author;
        this.other = creation_other;
        this.app = creation_app;
        this.link = creation_link;
        this.ext = creation_ext;
        this.url = creation_url;
        this.previewPath = buildPreviewPath(
                context,
                creation_id,
                thumbWidth);
        this.comments = comments;
        this.userId = userId;
        this.effectId = effectId;
    }

    /**
     * Returns "None" for an empty id, otherwise the CDN host plus /feature/md_<id>.jpg, so id 42
     * gives <cdn>/feature/md_42.jpg; thumbWidth has no effect on the result.
     */
    private String buildPreviewPath(Context context, String creation_id, int thumbWidth) {
        if (creation_id.equals(""))
            return "None";
        else
            return ServerSelector.getCdnServer(context) + "/feature/md_" + creation_id + ".jpg";
    }

    public String creationId;//creation id
    public String title;//creation title
    public String author;//creation author
    public String other;
    public String app;//superbanner or photomontager
    public String link;
    public String ext;//file extension, e.g. mp4
    public String url;
    public String previewPath;//preview thumbnail url, or "None"
    public String userId;
    public String effectId;

}
