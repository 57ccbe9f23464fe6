/*
 * Runs server discovery against a StandInServer and checks the addresses ServerSelector reports.
 * Setup stores the server's base URL under the load-balancer preference and restores it. The test
 * then asks for the load balancer, API and CDN servers in that order. Teardown stops the server
 * and puts back the static AppConfig fields that discovery changes.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppConfig;
import stubserver.StandInServer;

/** Server discovery through the load balancer, pointed at the stand-in by the debug server setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectorTest {
    private StandInServer server;
    private Context context;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // What the debug server picker stores, restored as the app does at start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_lb_pref", server.baseUrl()).commit();
        // Runs after the commit, so the value it restores is the one just written.
        ServerSelector.restoreServer(context, "server_lb_pref", "LB", "get_lb");
    }

    @After
    public void reset() {
        server.stop();
        // The AppConfig fields are static and outlive this test instance, so they are set back
        // here; otherwise a later test in the same JVM would see lbForced or lbServerFailed as
        // this test left them.
        AppConfig.GET_LB_ACTION = "get_lb";
        AppConfig.lbForced = false;
        AppConfig.GET_API_ACTION = "get_api";
        AppConfig.GET_CDN_ACTION = "get_cdn";
        AppConfig.lbServerFailed = false;
    }

    @Test
    public void discoversTheServersThroughTheLoadBalancer() {
        assertTrue(ServerSelector.ensureLoadBalancer(context));
        assertTrue(ServerSelector.ensureApiServer(context));
        assertTrue(ServerSelector.ensureCdnServer(context));
        String base = server.baseUrl();
        // Every discovered server, and the notification server kept in preferences, must equal the
        // one base URL, so a single StandInServer answers in every role.
        assertEquals(base, ServerSelector.getApiServer(context));
        // Discovery also sets AppConfig.EFFECT_URL to the API base followed by /json/get_effect/.
        assertEquals(base + "/json/get_effect/", AppConfig.EFFECT_URL);
        assertEquals(base, ServerSelector.getCdnServer(context));
        assertEquals(base, ServerSelector.getNotifServer(context));
        assertEquals(base, ServerSelector.getPreference(context, "notif_server_pref"));
    }
}
