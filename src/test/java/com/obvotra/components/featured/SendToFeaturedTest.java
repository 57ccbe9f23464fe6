/*
 * Robolectric test of sending a picture to the creations page. Each test starts its own
 * `StandInServer`. Setup routes the assets host through it as an HTTP proxy, writes it into the
 * `server_render_pref` preference and applies that with `ServerSelector.restoreServer`.
 * `AppConfig.GET_RENDER_ACTION` is saved first; `stop` restores it and clears `renderForced`, so
 * these statics do not carry into later tests. The test starts `SendToFeatured` on a small JPEG
 * and polls for the activity it opens. It then checks that the URL carries the uploaded image's
 * address on the server, the app name and effid 101, and that the screen finishes.
 */
package com.obvotra.components.featured;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ServerSelector;
import app.util.AppConfig;
import com.zalrotix.StandInApp;
import stubserver.StandInServer;

/** A picture is uploaded to the render server and its download URL is sent to the creations page. */
@RunWith(RobolectricTestRunner.class)
public class SendToFeaturedTest {
    private StandInServer server;
    private String renderAction;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        // Port 0 lets the server take any free port, read back later through `baseUrl()`.
        server = StandInServer.start(0);
        // The assets server's fixed host (AppConfig.ASSETS_URL) reaches the stand-in as HTTP proxy.
        StandInApp.forgetDiscoveredServers();
        StandInApp.proxyThrough(server);
        renderAction = AppConfig.GET_RENDER_ACTION;
        Context context = RuntimeEnvironment.getApplication();
        // The debug render-server setting, restored as the app does at start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_render_pref", server.baseUrl()).commit();
        ServerSelector.restoreServer(context, "server_render_pref", "RENDER", "get_render");
    }

    @After
    public void stop() {
        server.stop();
        AppConfig.GET_RENDER_ACTION = renderAction;
        AppConfig.renderForced = false;
    }

    @Test
    public void anUploadedPictureOpensTheNewCreationPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "work.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(context, SendToFeatured.class)
                .putExtra("upload", true).putExtra("selected_work", photo.getAbsolutePath()).putExtra("effid", "101");
        SendToFeatured screen = Robolectric.buildActivity(SendToFeatured.class, intent).setup().get();

        Intent browser = null;
        // The loop gives up after 15000 ms of wall time, leaving `browser` null so the assertion
        // below fails.
        long end = System.currentTimeMillis() + 15000;
        while (browser == null && System.currentTimeMillis() < end) {
            // `idleFor` runs main-looper tasks due within 50 ms, and the sleep gives background
            // threads real time for the upload. Neither alone is enough, because the reply arrives
            // off the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            browser = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(browser);
        String base = server.baseUrl();
        String link = browser.getDataString();
        // the upload reply's body "<root>&<prefix>&<prefix>" gives <root>tmp/0_<prefix>_0.jpg
        assertTrue(link, link.matches(java.util.regex.Pattern.quote(AppConfig.ASSETS_URL + "/creations/new?url=" + base + "/tmp/0_")
                + "[^&]+_0\\.jpg&app=zalrotix&.*&effid=101.*"));
        // The screen closes itself once it has handed the link on.
        assertTrue(screen.isFinishing());
    }
}
