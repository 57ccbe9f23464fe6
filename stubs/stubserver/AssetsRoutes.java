/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The assets and creations server: the creations feed (/creations.json?page=N, a bare JSON array,
 * newest first) with its media under /feature/, creations and print orders sent from the app's
 * browser links (/creations/new, /order/new), a creation's page (/creations/<id>), the tutorial
 * pages, the social-photos page that hands a photo back through the app's redirect URL, and the
 * other-apps stats pings.
 */
final class AssetsRoutes implements Route {
    private final EffectData data;
    private final RenderRoutes render;
    private final List<JsonObject> creations = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> stats = new ConcurrentHashMap<>();

    AssetsRoutes(EffectData data, RenderRoutes render) {
        this.data = data;
        this.render = render;
        creations.addAll(data.list("creations"));
    }

    @Override
    public boolean serve(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/creations.json")) {
            r.json(feed(r).toString());
        } else if (p.equals("/creations/new")) {
            newCreation(r);
        } else if (p.startsWith("/creations/")) {
            JsonObject c = creation(r.segmentsAfter("/creations/")[0]);
            if (c == null) r.notFound();
            else r.html(page(EffectData.str(c, "title"), "by " + EffectData.str(c, "author"),
                    "<img src=\"" + r.baseUrl + "/feature/lg_" + EffectData.str(c, "id") + ".jpg\" width=\"100%\">"));
        } else if (p.startsWith("/feature/")) {
            media(r);
        } else if (p.equals("/order/new")) {
            Map<String, String> order = new java.util.LinkedHashMap<>(r.query);
            orders.add(order);
            r.html(page("Order received", "Order number " + orders.size() + " for effect " + Req.htmlEscape(r.q("effid", "")),
                    "<img src=\"" + Req.htmlEscape(r.q("url", "")) + "\" width=\"100%\">"));
        } else if (p.startsWith("/tutorials/")) {
            tutorial(r);
        } else if (p.equals("/social_photos")) {
            socialPhotos(r);
        } else if (p.startsWith("/stats/")) {
            stats.merge(p + "?" + r.q("app", ""), 1, Integer::sum);
            r.text(200, "ok");
        } else {
            return false;
        }
        return true;
    }

    private JsonObject creation(String id) {
        synchronized (creations) {
            for (JsonObject c : creations) {
                if (EffectData.str(c, "id").equals(id)) return c;
            }
        }
        return null;
    }

    /** One page of the feed, newest first, each with its media and page URLs on this server. */
    private JsonArray feed(Req r) {
        List<JsonObject> newest;
        synchronized (creations) {
            newest = new ArrayList<>(creations);
        }
        Collections.reverse(newest);
        JsonArray out = new JsonArray();
        for (JsonObject c : data.page(newest, r.intParam("page", 1))) {
            JsonObject o = c.deepCopy();
            o.remove("media");
            String id = EffectData.str(c, "id");
            o.addProperty("url", r.baseUrl + "/feature/orig_" + id + "." + EffectData.str(c, "ext"));
            o.addProperty("link", r.baseUrl + "/creations/" + id);
            out.add(o);
        }
        return out;
    }

    /** /creations/new?url=<media>&app=&effid=: the creation joins the feed. */
    private void newCreation(Req r) throws IOException {
        String url = r.q("url", "");
        if (url.isEmpty()) {
            r.text(400, "error: url is required");
            return;
        }
        JsonObject c = new JsonObject();
        String id;
        synchronized (creations) {
            int max = 0;
            for (JsonObject o : creations) max = Math.max(max, Integer.parseInt(EffectData.str(o, "id")));
            id = Integer.toString(max + 1);
            c.addProperty("id", id);
            c.addProperty("title", r.q("title", "Creation " + id));
            c.addProperty("author", r.q("author", "guest"));
            c.addProperty("ext", url.endsWith(".mp4") ? "mp4" : "jpg");
            c.addProperty("app", r.q("app", "zalrotix"));
            c.addProperty("effid", r.q("effid", ""));
            c.addProperty("user_id", r.q("notification_id", "0"));
            c.addProperty("comments", "0");
            c.addProperty("other", "");
            c.addProperty("media", url);
            creations.add(c);
        }
        r.html(page("Creation sent", "Your creation " + id + " is in the feed.",
                "<a href=\"" + r.baseUrl + "/creations/" + id + "\">Open it</a>"));
    }

    /**
     * /feature/{md,lg,orig}_<id>.{jpg,mp4}: a sent creation's own upload when it is held here,
     * else a placeholder in the colour of the creation's effect.
     */
    private void media(Req r) throws IOException {
        String name = r.path.substring("/feature/".length());
        int us = name.indexOf('_'), dot = name.lastIndexOf('.');
        JsonObject c = us < 0 || dot < us ? null : creation(name.substring(us + 1, dot));
        if (c == null) {
            r.notFound();
            return;
        }
        String media = EffectData.str(c, "media");
        String tmp = r.baseUrl + "/tmp/";
        if (media.startsWith(tmp)) {
            Req.Part held = render.result(media.substring(tmp.length()));
            if (held != null && (name.endsWith(".mp4") == held.contentType.startsWith("video"))) {
                r.reply(200, held.contentType, held.data);
                return;
            }
        }
        if (name.endsWith(".mp4")) {
            r.notFound();
            return;
        }
        JsonObject e = data.effect(EffectData.str(c, "effid"));
        int rgb = e != null ? EffectData.colour(e) : Images.colourOf(EffectData.str(c, "id"));
        int size = name.startsWith("md_") ? 300 : 800;
        r.reply(200, "image/jpeg", Images.solid(rgb, size, size, "jpg"));
    }

    private void tutorial(Req r) throws IOException {
        String id = r.segmentsAfter("/tutorials/").length > 0 ? r.segmentsAfter("/tutorials/")[0] : "";
        for (JsonObject t : data.list("tutorials")) {
            if (EffectData.str(t, "id").equals(id)) {
                r.html(page(EffectData.str(t, "name"), EffectData.str(t, "description"),
                        "<img src=\"" + r.baseUrl + "/cdn/tutorials/tutorial_" + id + ".jpg\" width=\"100%\">"));
                return;
            }
        }
        r.notFound();
    }

    /** Photos to pick; each link goes to <redirect_to>?photo_url=<a JPEG on this server>. */
    private void socialPhotos(Req r) throws IOException {
        String redirect = r.q("redirect_to", "photoapp://socialphoto_success");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            String photo = r.baseUrl + "/cdn/social/" + r.q("app", "app") + "_photo_" + i + ".jpg";
            // The app takes the URL after "photo_url=" as it stands, so it goes in unencoded.
            String link = redirect + "?photo_url=" + photo;
            sb.append("<a id=\"photo").append(i).append("\" href=\"").append(Req.htmlEscape(link)).append("\">")
                    .append("<img src=\"").append(Req.htmlEscape(photo)).append("\" width=\"30%\"></a>\n");
        }
        r.html(page("Your photos", "Tap a photo to use it.", sb.toString()));
    }

    private static String page(String title, String text, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Req.htmlEscape(title) + "</title></head><body>"
                + "<h1>" + Req.htmlEscape(title) + "</h1><p>" + text + "</p>" + body + "</body></html>";
    }
}
