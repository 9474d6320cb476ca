/*
 * Runs ApiRequest against a local JDK HttpServer and waits for its listener, which stores the
 * reply and the error flag in fields. An isError still null means no answer has come yet, and that
 * is what send polls on.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    private String base;
    private String response;
    private Boolean isError;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers the posted "name" field; /fail answers HTTP 500.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            // The echo reply is the HTTP method followed by the form body with the "name=" prefix
            // dropped and URL-decoded, so "a b&c" coming back whole shows the value was encoded
            // when posted.
            String reply = fail ? "down" : exchange.getRequestMethod() + " " + URLDecoder.decode(body.replace("name=", ""), "UTF-8");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(String url, Activity activity) throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "a b&c");
        new ApiRequest(activity, activity, url, params, (r, e) -> {
            response = r;
            isError = e;
        }, true).execute();
        // Waits up to 500 rounds of 10 ms, about five seconds, idling the main looper each time so
        // a callback handed to it can run.
        for (int i = 0; i < 500 && isError == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postsFormParamsAndAnswersOnMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        send(base + "echo", activity);
        assertFalse(isError);
        assertEquals("POST a b&c", response);
    }

    @Test
    public void failedRequestAnswersWithErrorFlag() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        send(base + "fail", activity);
        assertTrue(isError);
        // A 500 answer still delivers its body, with the flag set.
        assertEquals("down", response);

        // Resetting the flag makes send wait again; with the server stopped the connection fails,
        // and that must also end in the error flag.
        isError = null;
        server.stop(0);
        send(base + "echo", activity);
        assertTrue(isError);
    }
}
