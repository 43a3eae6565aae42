/*
 * Exercises HttpClient and UrlPinger against a local MockWebServer under Robolectric, with a fresh
 * server per test and refusedUrl supplying an address where nothing should listen. The client must
 * return non-2xx statuses as responses and throw IOException when the connection is refused. The
 * pinger must report real status codes, 404 for a refused address, and NOT_CONNECTED_CODE when no
 * network is active.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.ping.UrlPinger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private MockWebServer server;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private static String refusedUrl() throws IOException {
        // The socket is closed by try-with-resources before the URL is returned, so the port has
        // no listener unless another process takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void executeReturnsEveryStatusAndThrowsOnIoFailure() throws Exception {
        // Responses are served in enqueue order: the first request gets 200, the second 404.
        server.enqueue(new MockResponse().setResponseCode(200).setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));

        DefaultHttpResponse ok = HttpClient.execute(DefaultHttpRequest.newBuilder()
                .setUrl(server.url("/post").url()).setMethod("POST").addHeader("X-Test", "1")
                .setBody("{\"a\":1}").build(), DefaultHttpResponse.class);
        assertTrue(ok.isSuccessful());
        assertEquals("hello", ok.getBody());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("1", recorded.getHeader("X-Test"));
        assertEquals("{\"a\":1}", recorded.getBody().readUtf8());

        DefaultHttpResponse missing = HttpClient.execute(DefaultHttpRequest.newBuilder()
                .setUrl(server.url("/missing").url()).setMethod("GET").build(), DefaultHttpResponse.class);
        // A 404 does not throw; it arrives as an unsuccessful response with its code and body.
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.getCode());
        assertEquals("missing", missing.getBody());

        try {
            HttpClient.execute(DefaultHttpRequest.newBuilder().setUrl(refusedUrl()).setMethod("GET").build(),
                    DefaultHttpResponse.class);
            // fail throws AssertionError, which the IOException catch does not swallow.
            fail("a refused connection must throw");
        } catch (IOException expected) {
        }
    }

    @Test
    public void pingerReportsStatusOr404OrNotConnected() throws Exception {
        // One response is enough: the second URL is refused and never reaches the server.
        server.enqueue(new MockResponse().setResponseCode(204));
        Context context = RuntimeEnvironment.getApplication();
        List<UrlPinger.PingResult> results = ping(context, server.url("/").toString(), refusedUrl());
        assertEquals(204, results.get(0).getStatusCode());
        assertEquals(404, results.get(1).getStatusCode());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the pinger must report NOT_CONNECTED_CODE for the URL.
        shadowOf(manager).setActiveNetworkInfo(null);
        results = ping(context, refusedUrl());
        assertEquals(UrlPinger.NOT_CONNECTED_CODE, results.get(0).getStatusCode());
    }

    private static List<UrlPinger.PingResult> ping(Context context, String... urls) throws InterruptedException {
        // CopyOnWriteArrayList because results may be added from threads other than the test's.
        final List<UrlPinger.PingResult> results = new CopyOnWriteArrayList<>();
        // One count per URL, so await returns true only after every result arrives; the 20 second
        // limit keeps a stuck ping from hanging the test.
        final CountDownLatch latch = new CountDownLatch(urls.length);
        new UrlPinger(context, new UrlPinger.PingListener() {
            @Override
            public void onResult(UrlPinger.PingResult ping) {
                results.add(ping);
                latch.countDown();
            }
        }).ping(Arrays.asList(urls));
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        return results;
    }
}
