/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The render server. The renderer itself is not rebuilt: POST /main/modifier answers with the
 * uploaded photo plainly transformed (grey, sepia, invert, tint, ... as the effect's data says,
 * limited to the mask when one is sent). Uploads are kept under a prefix, so a later request may
 * send "prefix" instead of the image, and /main/check_file tells whether an upload is still held.
 * /main/upload and /main/upload_video keep a photo or video for featured and print orders.
 * Replies are "<root>&<prefix>&<prefix>" with root = this server + "/"; results are served from
 * <root>tmp/0_<prefix>_0.jpg (or 0_<prefix>.mp4).
 */
final class RenderRoutes implements Route {
    private static final int KEEP = 200;

    private final EffectData data;
    private final Map<String, Req.Part> uploads = Collections.synchronizedMap(bounded());
    private final Map<String, Req.Part> results = Collections.synchronizedMap(bounded());
    private final AtomicInteger counter = new AtomicInteger();

    RenderRoutes(EffectData data) {
        this.data = data;
    }

    private static <V> Map<String, V> bounded() {
        return new LinkedHashMap<String, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > KEEP;
            }
        };
    }

    @Override
    public boolean serve(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/main/modifier") && r.method.equals("POST")) {
            modifier(r);
        } else if ((p.equals("/main/upload") || p.equals("/main/upload_video")) && r.method.equals("POST")) {
            upload(r, p.endsWith("_video"));
        } else if (p.startsWith("/main/check_file")) {
            checkFile(r);
        } else if (p.startsWith("/tmp/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
            Req.Part res = results.get(p.substring("/tmp/".length()));
            if (res == null) r.notFound();
            else r.reply(200, res.contentType, res.data);
        } else {
            return false;
        }
        return true;
    }

    /** A result held under tmp/, or null. */
    Req.Part result(String name) {
        return results.get(name);
    }

    private String newPrefix() {
        return Long.toString(System.currentTimeMillis() % 100000000L, 36) + counter.incrementAndGet();
    }

    private void modifier(Req r) throws IOException {
        Req.Part photo = r.files.get("image");
        String prefix = r.fields.get("prefix");
        if (photo != null) {
            prefix = newPrefix();
            uploads.put(prefix, photo);
        } else if (prefix == null || (photo = uploads.get(prefix)) == null) {
            r.text(404, "error: no image and no known prefix");
            return;
        }
        JsonObject effect = data.effect(r.fields.getOrDefault("picture[effid]", ""));
        if (effect == null) {
            r.text(404, "error: unknown effect " + r.fields.get("picture[effid]"));
            return;
        }
        String transform = EffectData.str(effect, "render");
        int tint = Images.parseHex(r.fields.getOrDefault("picture[color1]", ""), EffectData.colour(effect));
        String area = r.fields.getOrDefault("picture[area]", "");
        Req.Part mask = area.startsWith("Custom") ? r.files.get("mask") : null;
        byte[] out;
        try {
            out = Images.render(photo.data, mask == null ? null : mask.data, transform, tint);
        } catch (IOException e) {
            r.text(400, "error: " + e.getMessage());
            return;
        }
        results.put("0_" + prefix + "_0.jpg", new Req.Part("0_" + prefix + "_0.jpg", "image/jpeg", out));
        r.text(200, r.baseUrl + "/&" + prefix + "&" + prefix);
    }

    private void upload(Req r, boolean video) throws IOException {
        Req.Part part = r.files.get(video ? "video" : "image");
        if (part == null) {
            r.text(400, "error: no " + (video ? "video" : "image"));
            return;
        }
        String prefix = newPrefix();
        uploads.put(prefix, part);
        String name = video ? "0_" + prefix + ".mp4" : "0_" + prefix + "_0.jpg";
        results.put(name, new Req.Part(name, video ? "video/mp4" : "image/jpeg", part.data));
        r.text(200, r.baseUrl + "/&" + prefix + "&" + prefix);
    }

    /** ?file=<name>_<prefix>.<ext>: the held upload's size, or "not found" once it is gone. */
    private void checkFile(Req r) throws IOException {
        String file = r.q("file", "");
        int dot = file.lastIndexOf('.');
        String stem = dot < 0 ? file : file.substring(0, dot);
        synchronized (uploads) {
            for (Map.Entry<String, Req.Part> u : uploads.entrySet()) {
                if (stem.equals(u.getKey()) || stem.endsWith("_" + u.getKey())) {
                    r.text(200, Integer.toString(u.getValue().data.length));
                    return;
                }
            }
        }
        r.text(404, "not found");
    }
}
