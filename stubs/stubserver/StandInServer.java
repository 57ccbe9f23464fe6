/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, on one port of 127.0.0.1: the load balancer, the API, the CDN,
 * the notification server, the render server and the assets/creations server, told apart by the
 * request's path. Every reply is computed from the data file of effects (effects.json here) and
 * from what earlier requests sent (uploads, registered devices, sent creations).
 *
 * Start: StandInServer.start(0) in a test (any free port), or
 * java -cp <classes>:<gson jar> stubserver.StandInServer [port] from the project root (port 8080
 * by default). The load balancer answers every get_*_server with this server's own address.
 * It also answers as the JVM's HTTP proxy (http.proxyHost/http.proxyPort): a request naming any
 * host ("GET http://api.service.example/json/...") is served by its path.
 *
 * What it serves (JSON lists are {"data":[...]}):
 * - /main/get_{lb,api,cdn,assets,notif,search,community,render}_server: {"data":[{"url":"http://127.0.0.1:port"}]}
 *   (error=true: 503; server=X: X). /main/get_country: {"data":[{"country":"US"}]}.
 * - /json/modif/<page>?cat=|new=all|onlyfree|onlynonfree|freetoday|feature&lang=&offline=yes: effects;
 *   /json/search/<app>_offline/<query>?page=; /json/get_effect/<id> (and /json/get/<id>);
 *   /json/related/<id>; /json/news/<page>; /json/count/?app=; /json/tutorials/<page>;
 *   /json/other_apps/<page>?app=&platform=; the older screens' /xml/modif/<page>?cat= and /xml/rnd_modif/<page>.
 * - CDN: any .jpg/.png under /cdn/ or /assets/ (one colour each, from the effect the name holds);
 *   /cdn/resources/<effid>/<file> (offline effects' resources); /cdn/assets/lua/ml<N>.lua (src/main/assets/ml.lua
 *   when its "--VERSION <N>" line matches; ml_debug.lua always).
 * - Notifications: /devices/create_mobile/1?device_token=&reg_id=&app_id=... ("ok:<id>"),
 *   /devices/is_registered/<reg_id>/<device_token> ({"found":bool}).
 * - Render: POST /main/modifier (multipart: image or prefix, picture[effid], picture[color1], mask),
 *   POST /main/upload (image), POST /main/upload_video (video): "<root>&<prefix>&<prefix>";
 *   GET /tmp/0_<prefix>_0.jpg or 0_<prefix>.mp4; /main/check_file/1?file=<name>_<prefix>.<ext> (size or 404).
 * - Assets: /creations.json?page= (bare array), /feature/{md,lg,orig}_<id>.jpg|mp4, /creations/new?url=,
 *   /creations/<id>, /order/new?url=, /tutorials/<id>, /social_photos?redirect_to=, /stats/...
 */
public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final List<Route> routes = new ArrayList<>();

    private StandInServer(HttpServer http, ExecutorService pool, EffectData data) {
        this.http = http;
        this.pool = pool;
        this.port = http.getAddress().getPort();
        RenderRoutes render = new RenderRoutes(data);
        routes.add(new ApiRoutes(data, System.getProperty("stubserver.country", "US")));
        routes.add(new NotifRoutes());
        routes.add(render);
        routes.add(new AssetsRoutes(data, render));
        routes.add(new CdnRoutes(data));
        routes.add(new CommunityRoutes());
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns once it listens. */
    public static StandInServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        EffectData data = EffectData.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, pool, data);
        http.createContext("/", ex -> {
            try {
                Req req = new Req(ex, server.baseUrl());
                for (Route route : server.routes) {
                    if (route.serve(req)) return;
                }
                req.notFound();
            } catch (Exception e) {
                byte[] msg = ("error: " + e).getBytes();
                try {
                    ex.sendResponseHeaders(500, msg.length);
                    ex.getResponseBody().write(msg);
                } catch (IOException ignored) {
                    // headers were already sent
                }
                ex.close();
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("Stand-in server listening on " + server.baseUrl());
    }
}
