/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import java.io.IOException;

/** One service of the stand-in server: answers the requests it knows and returns false for the rest. */
interface Route {
    boolean serve(Req req) throws IOException;
}
