/*
 * Runs getJSON twice and sendJSON once through the launcher, against a MockWebServer holding three
 * queued responses. The recorded requests then show which call met which response.
 */
package com.allatra.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.driver.AppDriver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network bridge against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeTest {

    @Test
    public void getsCachesAndPostsThroughTheFlowSteps() throws Exception {
        MockWebServer server = new MockWebServer();
        // Served in this order: the JSON for the first GET, then a 500, then "saved".
        server.enqueue(new MockResponse().setBody("{\"words\":[\"cat\"]}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("saved"));
        server.start();
        AppDriver driver = AppDriver.launcher();
        String url = server.url("/words.json").toString();

        String get = "{\"url\":\"" + url + "\",\"skipCached\":false,\"progressCallback\":\"p\",\"retries\":1}";
        // Each answer carries the response body first, followed by "0" and "null".
        assertEquals("[\"{\\\"words\\\":[\\\"cat\\\"]}\",\"0\",\"null\"]", driver.call("getJSON", get));
        // The second answer comes from the cache: the server, which would fail now, is not asked.
        assertEquals("[\"{\\\"words\\\":[\\\"cat\\\"]}\",\"0\",\"null\"]", driver.call("getJSON", get));
        assertEquals(1, server.getRequestCount());

        String post = "{\"url\":\"" + server.url("/progress") + "\",\"body\":\"lesson=3\",\"retries\":2}";
        // The POST meets the queued 500 first. It is allowed 2 retries, so it is sent again and
        // gets "saved".
        assertEquals("[\"saved\",\"0\",\"null\"]", driver.call("sendJSON", post));
        // Skips the recorded GET.
        server.takeRequest();
        RecordedRequest retried = server.takeRequest();
        RecordedRequest posted = server.takeRequest();
        assertEquals("POST", retried.getMethod());
        assertEquals("lesson=3", posted.getBody().readUtf8());
        // The body is sent form-encoded rather than as JSON.
        assertTrue(posted.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        driver.close();
        server.shutdown();
    }
}
