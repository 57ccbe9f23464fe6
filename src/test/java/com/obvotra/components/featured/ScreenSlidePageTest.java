package com.obvotra.components.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.creations.CreationsAdapter;
import app.resources.ViewIds;
import com.zalrotix.StandInApp;
import stubserver.StandInServer;

/** The creations preview pager fills from a page of the creations feed. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSlidePageTest {
    private StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        server = StandInServer.start(0);
        // The assets server's fixed host (AppConfig.ASSETS_URL) reaches the stand-in as HTTP proxy.
        StandInApp.forgetDiscoveredServers();
        StandInApp.proxyThrough(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void thePagerShowsTheFirstPageOfCreations() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlidePage.class).putExtra("id", 0);
        ScreenSlidePage page = Robolectric.buildActivity(ScreenSlidePage.class, intent).setup().get();
        ViewPager pager = page.findViewById(ViewIds.pager);
        assertEquals(0, pager.getAdapter().getCount());

        // What the creations grid does when its last row is bound: the shared adapter loads a page.
        CreationsAdapter.getInstance(page, null, false).loadNextPage();
        StandInApp.runUntil(() -> pager.getAdapter().getCount() >= 12, 15000);
        assertEquals(12, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // newest first: the feed's last creation is the first page
        TextView title = pager.findViewById(ViewIds.usercreationpreview_creationtitle);
        assertEquals("Street", title.getText().toString());

        // Once the creation's image is shown, its progress wheel is gone.
        ImageView image = pager.findViewById(ViewIds.usercreation_imageview);
        StandInApp.runUntil(() -> image.getDrawable() != null, 15000);
        assertEquals(View.GONE, pager.findViewById(ViewIds.usercreationpreview_progress).getVisibility());
    }
}
