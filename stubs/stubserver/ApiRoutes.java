/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The load balancer (/main/get_*_server, /main/get_country) and the API (/json/...): effect lists
 * by category, free, free today, premium, featured, search, single effects, related effects,
 * news, counts, tutorials and other apps, all computed from the data file per request.
 */
final class ApiRoutes implements Route {
    private final EffectData data;
    private final String country;

    ApiRoutes(EffectData data, String country) {
        this.data = data;
        this.country = country;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/main/get_") && p.endsWith("_server")) {
            loadBalancer(r);
        } else if (p.equals("/main/get_country")) {
            r.json(one("country", r.q("country", country)).toString());
        } else if (p.startsWith("/json/modif/")) {
            r.json(EffectData.dataOf(modif(r)).toString());
        } else if (p.startsWith("/json/search/")) {
            r.json(EffectData.dataOf(search(r)).toString());
        } else if (p.startsWith("/json/get_effect/") || p.startsWith("/json/get/")) {
            String[] seg = r.segmentsAfter(p.startsWith("/json/get/") ? "/json/get/" : "/json/get_effect/");
            JsonObject e = seg.length > 0 ? data.effect(seg[0]) : null;
            List<JsonObject> out = new ArrayList<>();
            if (e != null) out.add(data.served(e, r.q("lang"), r.flag("offline"), r.baseUrl));
            r.json(EffectData.dataOf(out).toString());
        } else if (p.startsWith("/json/related/")) {
            r.json(EffectData.dataOf(related(r)).toString());
        } else if (p.startsWith("/json/news/")) {
            r.json(EffectData.dataOf(news(r)).toString());
        } else if (p.startsWith("/json/count")) {
            r.json(EffectData.dataOf(counts()).toString());
        } else if (p.startsWith("/json/tutorials/")) {
            r.json(EffectData.dataOf(tutorials(r)).toString());
        } else if (p.startsWith("/json/other_apps/")) {
            r.json(EffectData.dataOf(otherApps(r)).toString());
        } else if (p.startsWith("/xml/modif/") || p.startsWith("/xml/rnd_modif/")) {
            r.json(EffectData.dataOf(oldList(r)).toString());
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject one(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        List<JsonObject> l = new ArrayList<>();
        l.add(o);
        return EffectData.dataOf(l);
    }

    /**
     * Every server type is this server itself, so each later request comes back here.
     * error=true answers a failure (the app's simulated errors); server=X hands back X.
     */
    private void loadBalancer(Req r) throws IOException {
        if (r.flag("error")) {
            r.reply(503, "application/json", "{\"data\":[]}".getBytes());
            return;
        }
        r.json(one("url", r.q("server", r.baseUrl)).toString());
    }

    private static int pageOf(Req r, String prefix) {
        String[] seg = r.segmentsAfter(prefix);
        try {
            return seg.length > 0 ? Integer.parseInt(seg[0]) : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private List<JsonObject> served(Req r, List<JsonObject> effects) {
        boolean offline = r.flag("offline");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : effects) out.add(data.served(e, r.q("lang"), offline, r.baseUrl));
        return out;
    }

    /** /json/modif/<page>: feature, freetoday, onlyfree, onlynonfree, cat and new=all filters. */
    private List<JsonObject> modif(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String cat = r.q("cat");
        for (JsonObject e : data.effects()) {
            if (r.flag("feature") && !EffectData.bool(e, "featured")) continue;
            if (r.flag("freetoday") && !EffectData.isFreeToday(e)) continue;
            if (r.flag("onlyfree") && !EffectData.isFree(e)) continue;
            if (r.flag("onlynonfree") && EffectData.isFree(e)) continue;
            if (cat != null && !cat.isEmpty() && !EffectData.str(e, "category").equals(cat)) continue;
            list.add(e);
        }
        if (r.flag("new")) {
            // Newest first: the effects flagged new, then by falling effid.
            list.sort(Comparator.comparing((JsonObject e) -> !EffectData.bool(e, "new"))
                    .thenComparing(e -> -Integer.parseInt(EffectData.str(e, "effid"))));
        }
        return served(r, data.page(list, pageOf(r, "/json/modif/")));
    }

    /** /json/search/<app>[_offline]/<query>?page=n */
    private List<JsonObject> search(Req r) {
        String[] seg = r.segmentsAfter("/json/search/");
        if (seg.length < 2) return Collections.emptyList();
        String app = seg[0].replace("_offline", "");
        String query = seg[1].replace('+', ' ');
        return served(r, data.page(data.search(query, app), r.intParam("page", 1)));
    }

    private List<JsonObject> related(Req r) {
        String[] seg = r.segmentsAfter("/json/related/");
        JsonObject e = seg.length > 0 ? data.effect(seg[0]) : null;
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.has("related")) {
            for (com.google.gson.JsonElement id : e.getAsJsonArray("related")) {
                JsonObject rel = data.effect(id.getAsString());
                if (rel != null) out.add(rel);
            }
        }
        return served(r, out);
    }

    /** News with created_at as dd/MM/yy, counted back from today by the data's days_ago. */
    private List<JsonObject> news(Req r) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yy", Locale.US);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : data.page(data.list("news"), pageOf(r, "/json/news/"))) {
            JsonObject o = n.deepCopy();
            long days = o.has("days_ago") ? o.remove("days_ago").getAsLong() : 0;
            o.addProperty("created_at", fmt.format(new Date(System.currentTimeMillis() - days * 86400000L)));
            out.add(o);
        }
        return out;
    }

    /**
     * Counts stored by the app as "<id>_count": the number of new effects of each list it reads
     * a count of - the drawer's New ("free": new and free), "free_today", Premium ("nonfree") and
     * categories, and the grids' "news" (New) and "premium" (Premium), whose first page marks that
     * many effects new.
     */
    private List<JsonObject> counts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String id : new String[] {"free", "free_today", "nonfree", "news", "premium"}) counts.put(id, 0);
        for (JsonObject c : data.list("categories")) counts.put(EffectData.str(c, "id"), 0);
        for (JsonObject e : data.effects()) {
            if (!EffectData.bool(e, "new")) continue;
            boolean free = EffectData.isFree(e);
            for (String id : free ? new String[] {"free", "news"} : new String[] {"nonfree", "premium"}) counts.merge(id, 1, Integer::sum);
            if (EffectData.isFreeToday(e)) counts.merge("free_today", 1, Integer::sum);
            counts.merge(EffectData.str(e, "category"), 1, Integer::sum);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.getKey());
            o.addProperty("count", Integer.toString(c.getValue()));
            out.add(o);
        }
        return out;
    }

    private List<JsonObject> tutorials(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : data.page(data.list("tutorials"), pageOf(r, "/json/tutorials/"))) {
            JsonObject o = t.deepCopy();
            String id = EffectData.str(t, "id");
            o.addProperty("thumbnail_url", r.baseUrl + "/cdn/tutorials/tutorial_" + id + ".jpg");
            o.addProperty("url", r.baseUrl + "/tutorials/" + id);
            out.add(o);
        }
        return out;
    }

    /** Other apps, with store links for the request's platform and a stats URL counted here. */
    private List<JsonObject> otherApps(Req r) {
        boolean amazon = "amazon".equals(r.q("platform"));
        String from = r.q("app", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : data.page(data.list("other_apps"), pageOf(r, "/json/other_apps/"))) {
            String app = EffectData.str(a, "app");
            String pkg = EffectData.str(a, "package");
            JsonObject o = new JsonObject();
            o.addProperty("app", app);
            o.addProperty("image_url", r.baseUrl + "/cdn/apps/" + app + ".jpg");
            o.addProperty("follow_url", (amazon ? "amzn://apps/android?p=" : "market://details?id=") + pkg);
            o.addProperty("stats_url", r.baseUrl + "/stats/other_apps?app=" + app + "&from=" + from);
            o.addProperty("description", EffectData.str(a, "description"));
            out.add(o);
        }
        return out;
    }

    /** The older screens' lists: effids of a category, or of all effects in a random order. */
    private List<JsonObject> oldList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String cat = r.q("cat");
        for (JsonObject e : data.effects()) {
            if (cat == null || cat.isEmpty() || EffectData.str(e, "category").equals(cat)) list.add(e);
        }
        boolean rnd = r.path.startsWith("/xml/rnd_modif/");
        if (rnd) Collections.shuffle(list, new Random());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : data.page(list, pageOf(r, rnd ? "/xml/rnd_modif/" : "/xml/modif/"))) {
            JsonObject o = new JsonObject();
            o.addProperty("effid", EffectData.str(e, "effid"));
            o.addProperty("title", EffectData.str(e, "title"));
            out.add(o);
        }
        return out;
    }
}
