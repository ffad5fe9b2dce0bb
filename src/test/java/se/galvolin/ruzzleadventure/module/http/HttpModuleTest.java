/*
 * Checks how HttpModule's execute turns an HTTP exchange into an HttpResult. A local HttpServer
 * answers every path with "payload" and a status taken from the path, so url(404) yields a 404
 * response with a body. A 200 carries the payload. Any other status is an error with that code and
 * a message. A request that cannot be made is an error with code -998.
 */
package se.galvolin.ruzzleadventure.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import engine.Jni;

import java.net.InetSocketAddress;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.galvolin.ruzzleadventure.AndroidBridge;
import se.galvolin.ruzzleadventure.DataSource;
import se.galvolin.ruzzleadventure.Module;

@RunWith(RobolectricTestRunner.class)
public class HttpModuleTest {
    private HttpServer server;
    private Module http;

    /** The server answers "/404" with status 404, and so on. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "payload".getBytes("UTF-8");
            // For "/404", substring(1) gives "404", parsed as the status. The body's length is
            // declared up front, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the response so the client stops reading.
            exchange.close();
        });
        server.start();
        // Each test takes its module from a new bridge, so nothing carries over between tests.
        http = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource()).getModule("Http");
    }

    @After
    public void tearDown() {
        // Stops at once, freeing the port for the next test.
        server.stop(0);
    }

    private HttpResult execute(String uri) throws Throwable {
        HttpResult result = new HttpResult();
        // execute fills the result it is given rather than returning one.
        Jni.call(http, "execute", new HttpGet(uri), result);
        return result;
    }

    private String url(int status) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + status;
    }

    @Test
    public void successCarriesThePayload() throws Throwable {
        HttpResult result = execute(url(200));
        assertFalse(result.isError());
        assertEquals("payload", new String(result.getResultPayload(), "UTF-8"));
    }

    /** An error status leaves the module's client usable: the next success carries its payload. */
    @Test
    public void otherCodeIsAnErrorWithThatCode() throws Throwable {
        HttpResult result = execute(url(404));
        assertTrue(result.isError());
        assertEquals(404, result.getErrorCode());
        assertEquals("Server returned 404.", result.getErrorMessage());
        HttpResult next = execute(url(200));
        assertFalse(next.isError());
        assertEquals("payload", new String(next.getResultPayload(), "UTF-8"));
    }

    @Test
    public void failureIsErrorUnknown() throws Throwable {
        // "/no-host" has no scheme or host, so the request fails before any server is reached.
        HttpResult result = execute("/no-host");
        assertTrue(result.isError());
        assertEquals(-998, result.getErrorCode());
    }
}
