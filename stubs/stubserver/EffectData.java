/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data file of effects (effects.json beside this class) that every list is filtered, searched
 * and paged from: effects by category with free, premium and free-today flags, an offline
 * description for the on-phone engine on some, related effects, featured, news, tutorials, other
 * apps and the first creations.
 */
final class EffectData {
    static final String FILE = "stubs/stubserver/effects.json";

    final JsonObject root;
    final int pageSize;

    EffectData(JsonObject root) {
        this.root = root;
        this.pageSize = root.has("page_size") ? root.get("page_size").getAsInt() : 12;
    }

    /**
     * Reads the data file: the path in the system property stubserver.data, else
     * stubs/stubserver/effects.json under the working directory (the project root for mvn and
     * java runs) or above the folder the classes came from, else effects.json on the class path.
     */
    static EffectData load() throws IOException {
        String prop = System.getProperty("stubserver.data");
        File f = prop != null ? new File(prop) : projectFile(FILE);
        if (f != null && f.isFile()) return parse(Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8));
        InputStream in = EffectData.class.getResourceAsStream("effects.json");
        if (in != null) return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        throw new IOException("data file not found: " + FILE + " (run from the project root or set -Dstubserver.data)");
    }

    /**
     * A file of the project by its path from the project root: under the working directory, else
     * under one of the folders above the one the classes were loaded from; null when absent.
     */
    static File projectFile(String rel) {
        File f = new File(rel);
        if (f.isFile()) return f;
        try {
            File dir = new File(EffectData.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; i < 5 && dir != null; i++, dir = dir.getParentFile()) {
                f = new File(dir, rel);
                if (f.isFile()) return f;
            }
        } catch (Exception e) {
            // no code source location
        }
        return null;
    }

    private static EffectData parse(Reader r) throws IOException {
        try (Reader reader = r) {
            return new EffectData(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray arr = root.has(key) ? root.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : arr) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> effects() {
        return list("effects");
    }

    JsonObject effect(String effid) {
        for (JsonObject e : effects()) {
            if (str(e, "effid").equals(effid)) return e;
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static boolean isFreeToday(JsonObject e) {
        return bool(e, "free_today");
    }

    /** Free for good, or free today. */
    static boolean isFree(JsonObject e) {
        return str(e, "tag").toLowerCase(Locale.US).contains("free") || isFreeToday(e);
    }

    /** The effect's placeholder colour: its "color" field, else one derived from its id. */
    static int colour(JsonObject e) {
        return Images.parseHex(str(e, "color"), Images.colourOf(str(e, "effid")));
    }

    /**
     * The effect as the app reads it: the title and description in the request's language when
     * the data has them, the "tag" holding "free" for free-today effects, the offline description
     * only for clients that ask for offline effects, and the data's ${server} in resource URLs
     * replaced by this server's address. The data's own bookkeeping fields are left out.
     */
    JsonObject served(JsonObject e, String lang, boolean offline, String baseUrl) {
        JsonObject out = e.deepCopy();
        for (String k : new String[]{"color", "render", "keywords", "related", "featured", "new", "free_today"}) {
            out.remove(k);
        }
        if (isFreeToday(e)) out.addProperty("tag", "free_today");
        if (!offline) out.remove("offline");
        JsonObject i18n = root.has("i18n") ? root.getAsJsonObject("i18n") : null;
        if (lang != null && i18n != null && i18n.has(lang)) {
            JsonObject tr = i18n.getAsJsonObject(lang).getAsJsonObject(str(e, "effid"));
            if (tr != null) {
                for (Map.Entry<String, JsonElement> t : tr.entrySet()) out.add(t.getKey(), t.getValue());
            }
        }
        return (JsonObject) withServer(out, baseUrl);
    }

    static JsonElement withServer(JsonElement el, String baseUrl) {
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) en.setValue(withServer(en.getValue(), baseUrl));
        } else if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, withServer(a.get(i), baseUrl));
        } else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString() && el.getAsString().contains("${server}")) {
            return new JsonPrimitive(el.getAsString().replace("${server}", baseUrl));
        }
        return el;
    }

    /** Page n (from 1) of a list; past the end it is empty, which the app reads as the end of the list. */
    <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(1, page) - 1) * pageSize;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /** Effects whose title, description, keywords or category name hold every word of the query. */
    List<JsonObject> search(String query, String app) {
        String[] words = query.toLowerCase(Locale.US).trim().split("\\s+");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : effects()) {
            String eApp = e.has("app") ? str(e, "app") : "zalrotix";
            if (app != null && !app.isEmpty() && !eApp.startsWith(app)) continue;
            String hay = (str(e, "title") + " " + str(e, "description") + " " + str(e, "keywords") + " "
                    + categoryName(str(e, "category"))).toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !hay.contains(w)) all = false;
            }
            if (all && words.length > 0 && !query.trim().isEmpty()) out.add(e);
        }
        return out;
    }

    String categoryName(String id) {
        for (JsonObject c : list("categories")) {
            if (str(c, "id").equals(id)) return str(c, "name");
        }
        return "";
    }

    static JsonObject dataOf(List<? extends JsonElement> items) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : items) arr.add(e);
        JsonObject o = new JsonObject();
        o.add("data", arr);
        return o;
    }
}
