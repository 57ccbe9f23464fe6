/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CDN: thumbnails, sample frames, featured and large images as placeholder images of one
 * colour each, coloured from the effect they name; effect resource files for the on-phone engine;
 * ml.lua from the app's assets (src/main/assets/ml.lua).
 */
final class CdnRoutes implements Route {
    static final String LUA = "src/main/assets/ml.lua";
    private static final Pattern EFFECT_IMAGE = Pattern.compile("^(?:md_|lg_|orig_)?(?:effect)?(\\d+)(?:_f?(\\d+))?(_locked)?");

    private final EffectData data;

    CdnRoutes(EffectData data) {
        this.data = data;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        String p = r.path;
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return false;
        if (p.startsWith("/cdn/assets/lua/") && p.endsWith(".lua")) {
            lua(r, p.substring("/cdn/assets/lua/".length()));
        } else if (p.startsWith("/cdn/resources/")) {
            resource(r);
        } else if ((p.startsWith("/cdn/") || p.startsWith("/assets/")) && isImage(p)) {
            image(r);
        } else {
            return false;
        }
        return true;
    }

    /**
     * ml<N>.lua is the app's ml.lua when its first line is "--VERSION <N>" (the only version held
     * here); ml_debug.lua is that file whatever its version.
     */
    private void lua(Req r, String name) throws IOException {
        File lua = EffectData.projectFile(LUA);
        byte[] text = lua == null ? null : Files.readAllBytes(lua.toPath());
        String first = text == null ? "" : new String(text, StandardCharsets.UTF_8).split("\\R", 2)[0].trim();
        if (text != null && (name.equals("ml_debug.lua") || name.equals("ml" + first.replace("--VERSION ", "") + ".lua"))) {
            r.reply(200, "text/plain; charset=utf-8", text);
        } else {
            r.notFound();
        }
    }

    static boolean isImage(String p) {
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
    }

    /** /cdn/resources/<effid>/<name>: an image resource of the effect, sized by its ssd/sd/md/hd suffix. */
    private void resource(Req r) throws IOException {
        String[] seg = r.segmentsAfter("/cdn/resources/");
        JsonObject e = seg.length == 2 ? data.effect(seg[0]) : null;
        if (e == null || !isImage(seg[1])) {
            r.notFound();
            return;
        }
        String name = seg[1];
        int size = name.contains("_ssd") ? 256 : name.contains("_sd") ? 512 : name.contains("_md") ? 1024
                : name.contains("_hd") ? 1536 : 512;
        String format = name.endsWith(".png") ? "png" : "jpg";
        r.reply(200, "image/" + (format.equals("png") ? "png" : "jpeg"),
                Images.solid(Images.shade(EffectData.colour(e), 0.8f), size, size, format));
    }

    /**
     * Any image under /cdn/ or /assets/. A file naming an effect (md_<effid>_<n>[_locked].jpg,
     * lg_..., <effid>_f<n>.jpg, effect<effid>.png.jpg, <effid>.jpg) takes the effect's colour,
     * a shade per frame number and darker when locked; other names get a colour of their own.
     */
    private void image(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        int rgb = Images.colourOf(name);
        Matcher m = EFFECT_IMAGE.matcher(name);
        if (m.find()) {
            JsonObject e = data.effect(m.group(1));
            if (e != null) {
                rgb = EffectData.colour(e);
                if (m.group(2) != null) rgb = Images.shade(rgb, 0.75f + 0.08f * (Integer.parseInt(m.group(2)) % 6));
                if (m.group(3) != null) rgb = Images.shade(rgb, 0.5f);
            }
        }
        int w = 400, h = 400;
        if (name.startsWith("lg_") || name.startsWith("orig_")) {
            w = 800;
            h = 800;
        } else if (name.startsWith("md_")) {
            w = 300;
            h = 300;
        } else if (name.matches("\\d+_f\\d+\\..*")) {
            w = 800;
            h = 450;
        }
        String format = name.endsWith(".png") ? "png" : "jpg";
        r.reply(200, "image/" + (format.equals("png") ? "png" : "jpeg"), Images.solid(rgb, w, h, format));
    }
}
