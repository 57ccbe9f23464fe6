/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: method, path, query and body fields (form or multipart), and the reply helpers. */
final class Req {
    /** A multipart file part: its file name, content type and bytes. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final HttpExchange ex;
    final String method;
    /** The path with repeated slashes folded ("root/" + "/main/..." gives "//main/..."). */
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    final String baseUrl;

    Req(HttpExchange ex, String baseUrl) throws IOException {
        this.ex = ex;
        this.baseUrl = baseUrl;
        this.method = ex.getRequestMethod().toUpperCase();
        // Split by hand: java.net.URI would read "//main/..." as a host name.
        String raw = ex.getRequestURI().toString();
        // A request through this server as HTTP proxy names its host ("http://host/path"): the
        // path alone is served, whatever the host.
        if (raw.startsWith("http://")) {
            int slash = raw.indexOf('/', 7);
            raw = slash < 0 ? "/" : raw.substring(slash);
        }
        int qi = raw.indexOf('?');
        String p = qi < 0 ? raw : raw.substring(0, qi);
        this.path = decode(p.replaceAll("/{2,}", "/"));
        String q = qi < 0 ? null : raw.substring(qi + 1);
        if (q != null) {
            // Some of the app's URLs carry a second '?' ("?cachebreaker=1?error=true"): both split.
            parsePairs(q.replace('?', '&'), query);
        }
        if (method.equals("POST") || method.equals("PUT")) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(body, StandardCharsets.UTF_8), fields);
            }
        }
    }

    String q(String name) {
        return query.get(name);
    }

    String q(String name, String def) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    boolean flag(String name) {
        String v = query.get(name);
        return v != null && (v.equals("true") || v.equals("yes") || v.equals("1") || v.equals("all"));
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The path's segments after a prefix, e.g. "/json/related/12" after "/json/related/" is ["12"]. */
    String[] segmentsAfter(String prefix) {
        String rest = path.substring(prefix.length());
        if (rest.startsWith("/")) rest = rest.substring(1);
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    void reply(int code, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    void text(int code, String s) throws IOException {
        reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    void json(String s) throws IOException {
        reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    void html(String s) throws IOException {
        reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    void notFound() throws IOException {
        text(404, "not found: " + path);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String htmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void parsePairs(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseMultipart(byte[] body, String type) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null, fileName = null, ctype = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) files.put(name, new Part(fileName, ctype, data));
                else fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
