/*
 * Drives NotificationRegistrar against the test server and waits until "IS_REGISTERED_CONFIRMATED"
 * in the app's own preferences reads "yes". The first case goes through a full app launch. The
 * second points the LB server preference at the server and calls init and registerDevice itself.
 * reset stops the server and puts AppConfig's static load-balancer settings back to "get_lb" and
 * unforced, so one case's changes do not reach the next.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.installations.FirebaseInstallations;
import com.zalrotix.StandInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.net.ServerSelector;
import app.util.AppConfig;
import stubserver.StandInServer;

/** A start, and a new messaging token, register the device with the notification server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRegistrarTest {
    private StandInServer server;

    @After
    public void reset() {
        server.stop();
        AppConfig.GET_LB_ACTION = "get_lb";
        AppConfig.lbForced = false;
    }

    @Test
    public void theStartRegistersTheDeviceWithItsInstallationId() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StandInApp.launchToHome(server);
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Polls up to 100 times. Each round idles the main looper 50 ms and sleeps 50 ms, so both
        // main-thread and background work can finish, for at most about 5 seconds of real time.
        for (int i = 0; i < 100 && !"yes".equals(prefs.getString("IS_REGISTERED_CONFIRMATED", "no")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("yes", prefs.getString("IS_REGISTERED_CONFIRMATED", "no"));
        // On a plain start, the stored registration id is the Firebase installation id.
        assertEquals(FirebaseInstallations.getInstance().getId().getResult(), prefs.getString(NotificationRegistrar.PROPERTY_REG_ID, ""));
    }

    @Test
    public void aNewTokenRegistersTheDevice() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_lb_pref", server.baseUrl()).commit();
        // Loads the saved LB preference as the current server, so registration talks to the test
        // server.
        ServerSelector.restoreServer(app, "server_lb_pref", "LB", "get_lb");

        NotificationRegistrar.init(app);
        // With an explicit token, that token becomes the stored registration id.
        NotificationRegistrar.registerDevice(app, "fcm-token-1");
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        for (int i = 0; i < 100 && !"yes".equals(prefs.getString("IS_REGISTERED_CONFIRMATED", "no")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("yes", prefs.getString("IS_REGISTERED_CONFIRMATED", "no"));
        // Registration also records an app-in-device id and the URL of the notification server it
        // used.
        assertEquals("1", NotificationRegistrar.getAppInDeviceId(app));
        assertEquals("fcm-token-1", prefs.getString(NotificationRegistrar.PROPERTY_REG_ID, ""));
        assertEquals(server.baseUrl(), ServerSelector.getPreference(app, "notif_server_pref"));
    }
}
