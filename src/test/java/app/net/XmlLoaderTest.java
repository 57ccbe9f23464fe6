/*
 * Checks that XmlLoader falls back to its cached copy when a fetch fails. A first fetch with a TTL
 * of 60000 fills the cache. With the server stopped, a TTL of 0 forces a refetch that fails, and
 * the stale copy comes back. A URL never fetched yields null.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class XmlLoaderTest {
    @Test
    public void servesItsCacheWhenTheServerIsDown() throws Exception {
        StandInServer server = StandInServer.start(0);
        String url = server.baseUrl() + "/json/modif/1";
        XmlLoader loader = new XmlLoader(RuntimeEnvironment.getApplication());
        String fresh = loader.getXmlWithTtl(url, null, 60000);
        assertTrue(fresh.startsWith("{\"data\":["));
        server.stop();
        // Expired (ttl 0) and the server gone: the stale copy is served.
        assertEquals(fresh, loader.getXmlWithTtl(url, null, 0));
        // Nothing cached for a page never fetched.
        assertNull(loader.getXmlWithTtl(server.baseUrl() + "/json/modif/2", null, 0));
    }
}
