/*
 * Runs the JDK's HttpServer on a free local port before each test. Its single /post handler stores
 * the last request's Content-Type and body and answers 201 "ok". Each test then checks what
 * HttpUtils.postForm or postFormProgress sent.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** HttpUtils' form and multipart POSTs, against a local server that records what arrives. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsPostTest {
    private HttpServer server;
    private String url;
    private String contentType;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // Read as ISO-8859-1 so each byte maps to one char, which lets the binary file part be
            // searched as text.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formPostEncodesFieldsAndSkipsNullValues() {
        HttpResponse response = HttpUtils.postForm(url, Arrays.asList(
                new NameValue("effid", "12"), new NameValue("title", "a b&c"), new NameValue("none", null)));
        assertEquals(201, response.getStatusCode());
        assertEquals("ok", response.getBody());
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        // A space is encoded as %20 rather than +, and & as %26, so "a b&c" becomes a%20b%26c.
        assertEquals("effid=12&title=a%20b%26c", body);
    }

    @Test
    public void multipartPostSendsTheImageAsAFilePartWithProgress() throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4096-byte file of zeros gives the multipart upload content to report progress on.
            out.write(new byte[4096]);
        }
        final List<Float> progress = new ArrayList<>();
        HttpResponse response = HttpUtils.postFormProgress(url, Arrays.asList(
                new NameValue("image", image.getAbsolutePath()), new NameValue("effid", "7")),
                new ProgressCallback() {
                    public void onProgress(float p, boolean updateUi) { progress.add(p); }
                    public void onStart() {}
                    public void onChunk(int value) {}
                });
        assertEquals(201, response.getStatusCode());
        assertTrue(contentType.startsWith("multipart/form-data"));
        // The image field goes as a file part whose filename is the full path given. The plain
        // field effid carries a Content-Length of 1 for its value "7".
        assertTrue(body.contains("name=\"image\"; filename=\"" + image.getAbsolutePath() + "\""));
        assertTrue(body.contains("Content-Type: image/*"));
        assertTrue(body.contains("name=\"effid\"\r\nContent-Length: 1\r\n\r\n7"));
        // The last progress report must be 100, so progress is counted in percent and ends
        // complete.
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
    }
}
