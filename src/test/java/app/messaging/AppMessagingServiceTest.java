/*
 * Feeds ZalroTixFirebaseMessagingService one data message per type and checks the single
 * notification each one posts: its channel, its text, its picture and the intent it opens. Before
 * each test, start launches the server, allows notifications and puts the app in the background;
 * stop shuts the server down after.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.obvotra.components.activities.MLApplication;
import com.zalrotix.Main;
import com.zalrotix.ZalroTixFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StandInServer;

/** A data message of each type becomes its notification, with the picture from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppMessagingServiceTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Only server.baseUrl() is used afterwards, so the test does not depend on a fixed port.
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the service's notifications are not held back by a missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Marks the app as not visible, the state in which each message is expected to post a
        // notification.
        MLApplication.setActivityVisible(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachMessageTypePostsItsNotification() {
        ZalroTixFirebaseMessagingService service =
                Robolectric.buildService(ZalroTixFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadowNm = shadowOf(nm);
        // A comment by owner 5 on creation 7. The expected link carries the trackable_id as
        // comment=7.
        String community = "{\"key\":\"comment.create\",\"owner_id\":5,\"recipient_id\":7,"
                + "\"trackable_type\":\"Creation\",\"trackable_id\":7}";
        // type, extra key, extra value, channel, expected data URI of the intent (null: opens Main)
        String[][] cases = {
                {"market", "url", "com.other.app", "apps_channel", "market://details?id=com.other.app"},
                {"effid", "effid", "123", "effect_channel", "com.zentevan.zalrotix://effid=123"},
                {"job", "prefix", "job_42", "effect_channel", null},
                {"url", "url", "http://example.org/news", "apps_channel", "http://example.org/news"},
                {"community", "activity", community, "community_channel", "com.zentevan.zalrotix://community?comment=7"},
                {"open", "x", "y", "info_channel", null},
        };
        for (String[] c : cases) {
            // Cleared before each case so the size check of 1 sees only that case's notification.
            nm.cancelAll();
            Map<String, String> data = new HashMap<>();
            data.put("type", c[0]);
            data.put("message", "hello " + c[0]);
            // Every message points its image at the test server, and each case asserts that a
            // picture was attached.
            data.put("image", server.baseUrl() + "/cdn/images/modify_previews/12.jpg");
            data.put(c[1], c[2]);
            service.onMessageReceived(new RemoteMessage("sender", data));

            assertEquals(c[0], 1, shadowNm.getAllNotifications().size());
            Notification n = shadowNm.getAllNotifications().get(0);
            assertEquals(c[0], c[3], n.getChannelId());
            assertEquals("hello " + c[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(c[0], n.extras.get(Notification.EXTRA_PICTURE));
            Intent target = shadowOf(n.contentIntent).getSavedIntent();
            // Cases with a URI check the intent's data. The rest, job and open, must open Main.
            if (c[4] != null) {
                assertEquals(c[4], target.getDataString());
            } else {
                assertEquals(Main.class.getName(), target.getComponent().getClassName());
            }
        }
        // job: the part of the prefix after the first underscore goes to Main
        nm.cancelAll();
        // The same job case as in the loop, now also carrying a url, checked here for its prefix
        // extra.
        Map<String, String> job = new HashMap<>();
        job.put("type", "job");
        job.put("message", "done");
        job.put("url", "http://render.example/");
        job.put("prefix", "job_42");
        service.onMessageReceived(new RemoteMessage("sender", job));
        assertEquals("42", shadowOf(shadowNm.getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("prefix"));
    }
}
