/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The community server (and the assets server's flag endpoints), over its own in-memory store of
 * users, sessions, OAuth codes and tokens, creations, likes, follows, comments, tags and
 * activities. Replies are the JSON wrappers the app parses ({"success":true,"creations":[...]}).
 *
 * Sign-in: POST /users/sign_in or /users/sign_up (form: login_method zentevan|google, username,
 * email, password, ..., client_id, redirect_uri, response_type) answers 302 to
 * /oauth/authorize?... with a session cookie; GET /oauth/authorize with the cookie answers 302 to
 * redirect_uri?code=...; POST /oauth/token (grant_type authorization_code|refresh_token) gives
 * {access_token, token_type, expires_in, refresh_token, created_at}. Signed-in calls carry
 * "Authorization: Bearer <token>".
 *
 * Under /api/v1 (pages: ?page=N, 10 a page; comments 20 a page, oldest first):
 * me, me/creations, me/update (form or multipart user[...], user[image], user[password] with
 * user[current_password]), users/<id>[/image|/creations|/followers|/followings|/follow|/unfollow|
 * /block|/flag], users/search/<q>, creations, creations/following, featured/creations,
 * creations/search/<tag>, creations/new (multipart image, creation[title]), tags/search/<q>,
 * creations/<id>[/list|/refilters|/likes (GET list, POST toggle)|/comments (GET, POST text)|
 * /update|/delete|/flag|/image/<size>.jpg], comments/<id>/(update|delete|flag), activities,
 * devices/(add|remove).
 */
final class CommunityRoutes implements Route {
    private static final int PAGE = 10;
    private static final int COMMENT_PAGE = 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class User {
        int id;
        String username, email, password, name, bio = "", loginType = "zentevan", createdAt, updatedAt;
        byte[] image;
        boolean emailN = true, commentN = true, likeN = true, followN = true, deviceN = true;
        final Set<Integer> following = new LinkedHashSet<>();
        final Set<Integer> blocked = new LinkedHashSet<>();
    }

    private static final class Creation {
        int id, userId, refilterId;
        String title, effname, createdAt, updatedAt;
        boolean allowRefilter = true;
        byte[] image;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    private static final class Comment {
        int id, creationId, userId;
        String text, createdAt, updatedAt;
    }

    private static final class Activity {
        int id, ownerId, recipientId, trackableId;
        String key, trackableType, recipientType, createdAt;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Creation> creations = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, Integer> sessions = new LinkedHashMap<>();
    private final Map<String, Integer> codes = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Map<String, Integer> refreshTokens = new LinkedHashMap<>();
    /** Flags reported through the assets server, e.g. "users/3". */
    final List<String> flags = new ArrayList<>();
    private int nextId = 1;
    private String base;

    CommunityRoutes() {
        // A small community to explore before anyone signs up.
        User ana = addUser("ana", "ana@example.org", "anapassword", "Ana");
        User ben = addUser("ben", "ben@example.org", "benpassword", "Ben");
        ben.following.add(ana.id);
        addCreation(ana.id, "Sunset over the bay #warm", "Oil Paint", 0);
        Creation c = addCreation(ben.id, "My cat", "Pencil Sketch", 0);
        addCreation(ana.id, "Refiltered cat", "Oil Paint", c.id);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private User addUser(String username, String email, String password, String name) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.name = name;
        u.createdAt = u.updatedAt = now();
        users.put(u.id, u);
        return u;
    }

    private Creation addCreation(int userId, String title, String effname, int refilterId) {
        Creation c = new Creation();
        c.id = nextId++;
        c.userId = userId;
        c.title = title;
        c.effname = effname;
        c.refilterId = refilterId;
        c.createdAt = c.updatedAt = now();
        creations.put(c.id, c);
        if (refilterId > 0 && creations.containsKey(refilterId))
            activity("creation.refilter", "Creation", c.id, userId, "Creation", refilterId);
        return c;
    }

    private void activity(String key, String trackableType, int trackableId, int ownerId, String recipientType, int recipientId) {
        Activity a = new Activity();
        a.id = nextId++;
        a.key = key;
        a.trackableType = trackableType;
        a.trackableId = trackableId;
        a.ownerId = ownerId;
        a.recipientType = recipientType;
        a.recipientId = recipientId;
        a.createdAt = now();
        activities.add(0, a);
    }

    @Override
    public synchronized boolean serve(Req r) throws IOException {
        String p = r.path;
        base = r.baseUrl;
        if (p.equals("/users/sign_in") || p.equals("/users/sign_up")) {
            signIn(r, p.endsWith("sign_up"));
        } else if (p.equals("/oauth/authorize")) {
            authorize(r);
        } else if (p.equals("/oauth/token")) {
            token(r);
        } else if (p.equals("/oauth/revoke")) {
            // Revokes the token named in the Authorization header and always answers success.
            // OAuth 2.0 token revocation takes the token to revoke as a "token" form parameter
            // instead.
            String t = bearer(r);
            if (t != null) tokens.remove(t);
            ok(r, null, null);
        } else if (p.startsWith("/api/v1/")) {
            api(r, p.substring("/api/v1/".length()).split("/"));
        } else {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ sign-in

    private void signIn(Req r, boolean signUp) throws IOException {
        Map<String, String> f = r.fields;
        User u = null;
        if ("google".equals(f.get("login_method"))) {
            for (User x : users.values()) if (x.email.equalsIgnoreCase(str(f.get("email")))) u = x;
            if (u == null && f.get("email") != null) {
                u = addUser(uniqueName(str(f.get("name"))), f.get("email"), UUID.randomUUID().toString(), f.get("name"));
                u.loginType = "google";
            }
        } else if (signUp) {
            String username = str(f.get("username")), email = str(f.get("email")), password = str(f.get("password"));
            List<String> errors = new ArrayList<>();
            if (username.isEmpty()) errors.add("username can't be blank");
            if (email.isEmpty() || !email.contains("@")) errors.add("email is invalid");
            for (User x : users.values()) {
                if (x.username.equalsIgnoreCase(username)) errors.add("username has already been taken");
                if (x.email.equalsIgnoreCase(email)) errors.add("email has already been taken");
            }
            if (password.length() < 8 || !password.equals(f.get("password_confirmation"))) errors.add("password is invalid");
            if (!errors.isEmpty()) {
                r.text(422, String.join(", ", errors));
                return;
            }
            u = addUser(username, email, password, username);
        } else {
            String login = str(f.get("username"));
            for (User x : users.values())
                if ((x.username.equalsIgnoreCase(login) || x.email.equalsIgnoreCase(login)) && x.password.equals(f.get("password"))) u = x;
        }
        if (u == null) {
            r.text(401, "invalid username or password");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.id);
        r.ex.getResponseHeaders().add("Set-Cookie", "_community_session=" + session + "; Path=/; HttpOnly");
        // Only client_id, redirect_uri and response_type are passed on, so any state parameter the
        // app sends is dropped before authorize. An OAuth 2.0 server returns state unchanged
        // alongside the code.
        redirect(r, base + "/oauth/authorize?client_id=" + enc(f.get("client_id")) + "&redirect_uri=" + enc(f.get("redirect_uri"))
                + "&response_type=" + enc(f.get("response_type")));
    }

    private String uniqueName(String name) {
        String n = name.replaceAll("[^A-Za-z0-9_]", "").toLowerCase(Locale.US);
        if (n.isEmpty()) n = "user";
        String candidate = n;
        for (int i = 2; byName(candidate) != null; i++) candidate = n + i;
        return candidate;
    }

    private User byName(String name) {
        for (User x : users.values()) if (x.username.equalsIgnoreCase(name)) return x;
        return null;
    }

    private void authorize(Req r) throws IOException {
        String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
        Integer uid = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("_community_session")) uid = sessions.get(kv[1]);
            }
        }
        String redirectUri = r.q("redirect_uri");
        // client_id is never looked at, and an unknown session gets 401 text rather than a sign-in
        // page. An OAuth 2.0 server validates the client and, for a response_type it does not
        // support, redirects back with an error parameter.
        if (uid == null || redirectUri == null || !"code".equals(r.q("response_type"))) {
            r.text(401, "sign in first");
            return;
        }
        // Codes stay valid until redeemed, with no expiry. OAuth 2.0 recommends that authorization
        // codes live only minutes.
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, uid);
        redirect(r, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
    }

    private void token(Req r) throws IOException {
        Integer uid;
        // Neither client_id nor redirect_uri is compared with the authorization request on the
        // code grant, as OAuth 2.0 requires. A refresh token is single-use here because it is
        // removed as it is spent.
        if ("refresh_token".equals(r.fields.get("grant_type"))) uid = refreshTokens.remove(str(r.fields.get("refresh_token")));
        else uid = codes.remove(str(r.fields.get("code")));
        if (uid == null) {
            // invalid_grant is sent with status 401 here. The OAuth 2.0 token endpoint answers it
            // with 400 and keeps 401 for failed client authentication.
            r.reply(401, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("access_token", access);
        t.put("token_type", "Bearer");
        // expires_in promises a two-hour lifetime, but no access token here ever lapses; only
        // /oauth/revoke removes one from tokens.
        t.put("expires_in", 7200);
        t.put("refresh_token", refresh);
        t.put("created_at", System.currentTimeMillis() / 1000);
        r.json(GSON.toJson(t));
    }

    private static void redirect(Req r, String location) throws IOException {
        r.ex.getResponseHeaders().set("Location", location);
        r.text(302, "");
    }

    private static String bearer(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        // Matches the scheme only as the exact text "Bearer ". HTTP authentication scheme names
        // are case-insensitive, so a client sending "bearer" is treated here as signed out.
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    private User viewer(Req r) {
        Integer uid = tokens.get(bearer(r));
        return uid == null ? null : users.get(uid);
    }

    // ------------------------------------------------------------------ the API

    private void api(Req r, String[] s) throws IOException {
        User me = viewer(r);
        String a = s[0], b = s.length > 1 ? s[1] : null, c = s.length > 2 ? s[2] : null;
        boolean post = r.method.equals("POST");
        if (a.equals("me")) {
            if (me == null) { r.text(401, "unauthorized"); return; }
            if (b == null) profile(r, me, me);
            else if (b.equals("creations")) userRoute(r, me, me, b, post);
            else if (b.equals("update") && post) updateUser(r, me);
            else r.notFound();
        } else if (a.equals("users") && "search".equals(b)) {
            List<User> found = new ArrayList<>();
            String q = str(c).toLowerCase(Locale.US);
            for (User u : users.values())
                if (u.username.toLowerCase(Locale.US).contains(q) || str(u.name).toLowerCase(Locale.US).contains(q)) found.add(u);
            users(r, me, found);
        } else if (a.equals("users") && b != null) {
            User u = users.get(num(b));
            if (u == null) { r.notFound(); return; }
            userRoute(r, me, u, c, post);
        } else if (a.equals("featured") && "creations".equals(b)) {
            creations(r, me, visible(me, null));
        } else if (a.equals("tags") && "search".equals(b)) {
            tags(r, str(c));
        } else if (a.equals("creations")) {
            creationsRoute(r, me, b, c, s.length > 3 ? s[3] : null, post);
        } else if (a.equals("comments") && b != null && c != null && post) {
            commentRoute(r, me, comments.get(num(b)), c);
        } else if (a.equals("activities")) {
            if (me == null) { r.text(401, "unauthorized"); return; }
            activities(r, me);
        } else if (a.equals("devices")) {
            if (me == null) r.text(401, "unauthorized");
            else ok(r, null, null);
        } else {
            r.notFound();
        }
    }

    private void userRoute(Req r, User me, User u, String action, boolean post) throws IOException {
        if (action == null) {
            profile(r, me, u);
        } else if (action.equals("image")) {
            r.reply(200, "image/png", u.image != null ? u.image : Images.solid(Images.colourOf(u.username), 96, 96, "png"));
        } else if (action.equals("creations")) {
            List<Creation> list = new ArrayList<>();
            for (Creation c : visible(me, null)) if (c.userId == u.id) list.add(c);
            creations(r, me, list);
        } else if (action.equals("followers") || action.equals("followings")) {
            List<User> list = new ArrayList<>();
            for (User x : users.values())
                if (action.equals("followers") ? x.following.contains(u.id) : u.following.contains(x.id)) list.add(x);
            users(r, me, list);
        } else if (action.equals("flag") && post) {
            flags.add("users/" + u.id);
            ok(r, null, null);
        } else if (!post) {
            r.notFound();
        } else if (me == null) {
            r.text(401, "unauthorized");
        } else if (action.equals("follow") && u.id != me.id) {
            if (me.following.add(u.id)) activity("follower.create", "Follower", me.id * 1000 + u.id, me.id, "User", u.id);
            ok(r, null, null);
        } else if (action.equals("unfollow")) {
            me.following.remove(u.id);
            ok(r, null, null);
        } else if (action.equals("block")) {
            me.blocked.add(u.id);
            me.following.remove(u.id);
            ok(r, null, null);
        } else {
            r.text(400, "cannot " + action);
        }
    }

    private void creationsRoute(Req r, User me, String b, String c, String d, boolean post) throws IOException {
        if (b == null) {
            creations(r, me, visible(me, null));
        } else if (b.equals("following")) {
            if (me == null) { r.text(401, "unauthorized"); return; }
            List<Creation> list = new ArrayList<>();
            for (Creation x : visible(me, null)) if (me.following.contains(x.userId)) list.add(x);
            creations(r, me, list);
        } else if (b.equals("search")) {
            creations(r, me, visible(me, str(c)));
        } else if (b.equals("new") && post) {
            if (me == null) { r.text(401, "unauthorized"); return; }
            Req.Part image = r.files.get("image");
            if (image == null) { r.text(400, "image is missing"); return; }
            Creation x = addCreation(me.id, str(r.fields.get("creation[title]")), null, 0);
            x.image = image.data;
            ok(r, "creation", creationJson(x, me));
        } else {
            Creation x = creations.get(num(b));
            if (x == null) { r.notFound(); return; }
            creationRoute(r, me, x, c, d, post);
        }
    }

    private void creationRoute(Req r, User me, Creation x, String action, String size, boolean post) throws IOException {
        if (action == null) {
            ok(r, "creation", creationJson(x, me));
        } else if (action.equals("image")) {
            int px = str(size).startsWith("sm") ? 120 : str(size).startsWith("md") ? 320 : 640;
            r.reply(200, "image/jpeg", x.image != null ? x.image : Images.solid(Images.colourOf(x.title), px, px, "jpg"));
        } else if (action.equals("list")) {
            creations(r, me, Collections.singletonList(x));
        } else if (action.equals("refilters")) {
            creations(r, me, refilters(x));
        } else if (action.equals("comments") && !post) {
            List<Object> list = new ArrayList<>();
            List<Comment> all = commentsOf(x);
            int page = Math.max(1, r.intParam("page", 1));
            for (int i = (page - 1) * COMMENT_PAGE; i < Math.min(all.size(), page * COMMENT_PAGE); i++) list.add(commentJson(all.get(i)));
            ok(r, "comments", list);
        } else if (action.equals("likes") && !post) {
            List<Object> list = new ArrayList<>();
            for (int uid : x.likes) {
                User u = users.get(uid);
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("id", u.id);
                l.put("username", u.username);
                l.put("name", u.name);
                l.put("image", imageUrl(u));
                list.add(l);
            }
            ok(r, "likes", page(list, r.intParam("page", 1), r.intParam("per_page", PAGE)));
        } else if (action.equals("flag") && post) {
            flags.add("creations/" + x.id);
            ok(r, null, null);
        } else if (!post) {
            r.notFound();
        } else if (me == null) {
            r.text(401, "unauthorized");
        } else if (action.equals("likes")) {
            boolean liked = !x.likes.remove(me.id);
            if (liked) {
                x.likes.add(me.id);
                activity("like.create", "Like", x.id * 1000 + me.id, me.id, "Creation", x.id);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", true);
            reply.put("action", liked ? "like" : "unlike");
            r.json(GSON.toJson(reply));
        } else if (action.equals("comments")) {
            String text = str(r.fields.get("text")).trim();
            if (text.isEmpty() || text.length() > 250) { r.text(400, "text is invalid"); return; }
            Comment cm = new Comment();
            cm.id = nextId++;
            cm.creationId = x.id;
            cm.userId = me.id;
            cm.text = Req.htmlEscape(text);
            cm.createdAt = cm.updatedAt = now();
            comments.put(cm.id, cm);
            activity("comment.create", "Comment", cm.id, me.id, "Creation", x.id);
            ok(r, "comment", commentJson(cm));
        } else if (x.userId != me.id) {
            r.text(403, "not yours");
        } else if (action.equals("update")) {
            if (r.fields.containsKey("creation[title]")) x.title = r.fields.get("creation[title]");
            if (r.fields.containsKey("creation[allow_refilter]")) x.allowRefilter = Boolean.parseBoolean(r.fields.get("creation[allow_refilter]"));
            x.updatedAt = now();
            ok(r, "creation", creationJson(x, me));
        } else if (action.equals("delete")) {
            creations.remove(x.id);
            ok(r, null, null);
        } else {
            r.notFound();
        }
    }

    private void commentRoute(Req r, User me, Comment cm, String action) throws IOException {
        if (cm == null) {
            r.notFound();
        } else if (action.equals("flag")) {
            flags.add("comments/" + cm.id);
            ok(r, null, null);
        } else if (me == null || me.id != cm.userId) {
            r.text(403, "not yours");
        } else if (action.equals("delete")) {
            comments.remove(cm.id);
            ok(r, null, null);
        } else if (action.equals("update")) {
            String text = str(r.fields.get("text")).trim();
            if (text.isEmpty() || text.length() > 250) { r.text(400, "text is invalid"); return; }
            cm.text = Req.htmlEscape(text);
            cm.updatedAt = now();
            ok(r, "comment", commentJson(cm));
        } else {
            r.notFound();
        }
    }

    private void updateUser(Req r, User me) throws IOException {
        Map<String, String> f = r.fields;
        String username = f.get("user[username]");
        if (username != null && !username.equalsIgnoreCase(me.username) && byName(username) != null) {
            r.text(400, "{\"errors\":[\"Username has already been taken\"]}");
            return;
        }
        String email = f.get("user[email]");
        if (email != null && !email.contains("@")) {
            r.text(400, "{\"errors\":[\"Email is invalid\"]}");
            return;
        }
        if (f.containsKey("user[password]")) {
            if ((f.containsKey("user[current_password]") && !me.password.equals(f.get("user[current_password]"))) || str(f.get("user[password]")).length() < 6
                    || !f.get("user[password]").equals(f.get("user[password_confirmation]"))) {
                r.text(400, "{\"errors\":[\"Password is invalid\"]}");
                return;
            }
            me.password = f.get("user[password]");
        }
        if (username != null) me.username = username;
        if (email != null) me.email = email;
        if (f.containsKey("user[name]")) me.name = f.get("user[name]");
        if (f.containsKey("user[bio]")) me.bio = f.get("user[bio]");
        if (f.containsKey("user[email_notification_enabled]")) me.emailN = Boolean.parseBoolean(f.get("user[email_notification_enabled]"));
        if (f.containsKey("user[comment_notification_enabled]")) me.commentN = Boolean.parseBoolean(f.get("user[comment_notification_enabled]"));
        if (f.containsKey("user[like_notification_enabled]")) me.likeN = Boolean.parseBoolean(f.get("user[like_notification_enabled]"));
        if (f.containsKey("user[follow_notification_enabled]")) me.followN = Boolean.parseBoolean(f.get("user[follow_notification_enabled]"));
        Req.Part image = r.files.get("user[image]");
        if (image != null) me.image = image.data;
        me.updatedAt = now() + "." + nextId++;
        profile(r, me, me);
    }

    // ------------------------------------------------------------------ lists and JSON

    /** Newest first, without the viewer's blocked users; tag (if given) matches the effect name or a #tag. */
    private List<Creation> visible(User me, String tag) {
        List<Creation> list = new ArrayList<>();
        for (Creation c : creations.values()) {
            if (me != null && me.blocked.contains(c.userId)) continue;
            if (tag != null && !tagsOf(c).contains(tag.toLowerCase(Locale.US))) continue;
            list.add(0, c);
        }
        return list;
    }

    private static Set<String> tagsOf(Creation c) {
        Set<String> tags = new TreeSet<>();
        if (c.effname != null) tags.add(c.effname.replaceAll("\\s+", "").toLowerCase(Locale.US));
        for (String w : str(c.title).split("\\s+")) if (w.startsWith("#") && w.length() > 1) tags.add(w.substring(1).toLowerCase(Locale.US));
        return tags;
    }

    private void tags(Req r, String q) throws IOException {
        Map<String, Integer> found = new LinkedHashMap<>();
        for (Creation c : creations.values())
            for (String t : tagsOf(c)) if (t.contains(q.toLowerCase(Locale.US)) && !found.containsKey(t)) found.put(t, found.size() + 1);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : found.entrySet()) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", e.getValue());
            t.put("tag", e.getKey());
            list.add(t);
        }
        ok(r, "tags", page(list, r.intParam("page", 1), PAGE));
    }

    private List<Creation> refilters(Creation x) {
        List<Creation> list = new ArrayList<>();
        for (Creation c : creations.values()) if (c.refilterId == x.id) list.add(c);
        return list;
    }

    private List<Comment> commentsOf(Creation x) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) if (c.creationId == x.id) list.add(c);
        return list;
    }

    private void creations(Req r, User me, List<Creation> list) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Creation c : page(list, r.intParam("page", 1), PAGE)) out.add(creationJson(c, me));
        ok(r, "creations", out);
    }

    private void users(Req r, User me, List<User> list) throws IOException {
        List<Object> out = new ArrayList<>();
        for (User u : page(list, r.intParam("page", 1), PAGE)) out.add(userJson(u, me));
        ok(r, "users", out);
    }

    private void profile(Req r, User me, User u) throws IOException {
        ok(r, "profile", userJson(u, me));
    }

    private void activities(Req r, User me) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Activity a : activities) {
            Object trackable = trackable(a, me);
            Object recipient = a.recipientType.equals("User") ? (users.containsKey(a.recipientId) ? userJson(users.get(a.recipientId), me) : null)
                    : (creations.containsKey(a.recipientId) ? creationJson(creations.get(a.recipientId), me) : null);
            int recipientOwner = a.recipientType.equals("User") ? a.recipientId
                    : creations.containsKey(a.recipientId) ? creations.get(a.recipientId).userId : 0;
            if (trackable == null || recipient == null || recipientOwner != me.id || a.ownerId == me.id) continue;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", a.id);
            j.put("trackable_id", a.trackableId);
            j.put("trackable_type", a.trackableType);
            j.put("owner_id", a.ownerId);
            j.put("owner_type", "User");
            j.put("recipient_id", a.recipientId);
            j.put("recipient_type", a.recipientType);
            j.put("recipient_owner_id", recipientOwner);
            j.put("key", a.key);
            j.put("created_at", a.createdAt);
            j.put("updated_at", a.createdAt);
            j.put("trackable", trackable);
            j.put("owner", userJson(users.get(a.ownerId), me));
            j.put("recipient", recipient);
            out.add(j);
        }
        ok(r, "activities", page(out, r.intParam("page", 1), PAGE));
    }

    private Object trackable(Activity a, User me) {
        switch (a.trackableType) {
            case "Comment":
                return comments.containsKey(a.trackableId) ? commentJson(comments.get(a.trackableId)) : null;
            case "Creation":
                return creations.containsKey(a.trackableId) ? creationJson(creations.get(a.trackableId), me) : null;
            default:
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", a.trackableId);
                t.put("user_id", a.ownerId);
                t.put("creation_id", a.recipientId);
                t.put("follower_id", a.ownerId);
                t.put("created_at", a.createdAt);
                t.put("updated_at", a.createdAt);
                return t;
        }
    }

    private String imageUrl(User u) {
        return base + "/api/v1/users/" + u.id + "/image?v=" + enc(u.updatedAt);
    }

    private Map<String, Object> userJson(User u, User me) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", u.id);
        if (me != null && me.id == u.id) j.put("email", u.email);
        j.put("created_at", u.createdAt);
        j.put("updated_at", u.updatedAt);
        j.put("username", u.username);
        j.put("lang", "en");
        j.put("name", u.name);
        j.put("image", imageUrl(u));
        int followers = 0, count = 0;
        for (User x : users.values()) if (x.following.contains(u.id)) followers++;
        for (Creation c : creations.values()) if (c.userId == u.id) count++;
        j.put("follower_count", followers);
        j.put("following_count", u.following.size());
        j.put("credit", 0);
        j.put("creation_count", count);
        j.put("following", me != null && me.following.contains(u.id));
        j.put("email_notification_enabled", u.emailN);
        j.put("device_notification_enabled", u.deviceN);
        j.put("comment_notification_enabled", u.commentN);
        j.put("like_notification_enabled", u.likeN);
        j.put("follow_notification_enabled", u.followN);
        j.put("server", base);
        j.put("login_type", u.loginType);
        j.put("background_image", null);
        j.put("bio", u.bio);
        return j;
    }

    private Map<String, Object> thumb(Creation c, String size, int px) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("url", base + "/api/v1/creations/" + c.id + "/image/" + size + ".jpg");
        t.put("width", px);
        t.put("height", px);
        return t;
    }

    private Map<String, Object> creationJson(Creation c, User me) {
        User owner = users.get(c.userId);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", c.id);
        j.put("title", c.title);
        j.put("author", owner.username);
        j.put("other", "");
        j.put("app", "zalrotix");
        j.put("link", base + "/c/" + c.id);
        j.put("created_at", c.createdAt);
        j.put("updated_at", c.updatedAt);
        j.put("ext", "jpg");
        j.put("user_id", c.userId);
        j.put("featured", false);
        j.put("platform", "android");
        j.put("effname", c.effname);
        j.put("effid", 0);
        j.put("refilter_id", c.refilterId);
        j.put("original_url", base + "/api/v1/creations/" + c.id + "/image/orig.jpg");
        List<Creation> refilters = refilters(c);
        j.put("refilter_count", refilters.size());
        j.put("allow_refilter", c.allowRefilter);
        j.put("user", userJson(owner, me));
        Map<String, Object> th = new LinkedHashMap<>();
        th.put("original", thumb(c, "orig", 640));
        th.put("lg", thumb(c, "lg", 640));
        th.put("md", thumb(c, "md", 320));
        th.put("sm", thumb(c, "sm", 120));
        List<Object> rt = new ArrayList<>();
        for (Creation x : refilters) if (rt.size() < 5) rt.add(thumb(x, "sm", 120));
        th.put("refilters", rt);
        th.put("refilter_original", creations.containsKey(c.refilterId) ? thumb(creations.get(c.refilterId), "sm", 120) : null);
        j.put("thumbnails", th);
        j.put("like_count", c.likes.size());
        List<Comment> all = commentsOf(c);
        j.put("comment_count", all.size());
        j.put("has_liked", me != null && c.likes.contains(me.id));
        j.put("likes", new ArrayList<>());
        List<Object> last = new ArrayList<>();
        for (Comment cm : all.subList(Math.max(0, all.size() - 5), all.size())) last.add(commentJson(cm));
        j.put("comments", last);
        j.put("tags", new ArrayList<>(tagsOf(c)));
        return j;
    }

    private Map<String, Object> commentJson(Comment cm) {
        User u = users.get(cm.userId);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", cm.id);
        j.put("text", cm.text);
        j.put("creation_id", cm.creationId);
        j.put("user_id", cm.userId);
        j.put("created_at", cm.createdAt);
        j.put("updated_at", cm.updatedAt);
        Map<String, Object> uj = new LinkedHashMap<>();
        uj.put("id", u.id);
        uj.put("created_at", u.createdAt);
        uj.put("updated_at", u.updatedAt);
        uj.put("username", u.username);
        uj.put("name", u.name);
        uj.put("image", imageUrl(u));
        j.put("user", uj);
        return j;
    }

    private static <T> List<T> page(List<T> list, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + perPage));
    }

    private static void ok(Req r, String key, Object value) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        if (key != null) reply.put(key, value);
        r.json(GSON.toJson(reply));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(str(s), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
