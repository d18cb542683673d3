package com.allatra.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allatra.driver.AppDriver;
import com.allatra.driver.LocalHttps;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** Network failures answer their callers; downloads resume, keep their URL and run synchronously. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFaultsTest {
    /** Downloads go over https: the JVM trusts the local server's certificate before the app builds its client. */
    @BeforeClass
    public static void trustTheLocalServer() throws Exception {
        LocalHttps.server().shutdown();
    }

    @Test
    public void failuresAnswerTheirCallersAndTextIsQuotedForScript() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/missing.json")) return new MockResponse().setResponseCode(404);
                return new MockResponse().setBody(request.getPath().equals("/text") ? "Hello, world's \"best\"\n day" : "cached");
            }
        });
        server.start();
        AppDriver driver = AppDriver.launcher();
        String missing = server.url("/missing.json").toString();
        assertEquals("[\"\\\"" + missing + "\\\"\",\"1\",\"null\"]", driver.call("getJSON", "{\"url\":\"" + missing + "\",\"retries\":1}"));
        assertEquals("[\"\\u0027Hello, world\\\\\\u0027s \\\"best\\\" day\\u0027\",\"0\",\"null\"]",
                driver.call("networkGetString", "{\"url\":\"" + server.url("/text") + "\",\"retries\":1}"));
        assertEquals("[\"null\"]", driver.call("getPathIfExist", "{\"url\":\"" + missing + "\"}"));

        String cached = "{\"url\":\"" + server.url("/cached") + "\",\"retries\":1}";
        driver.call("getJSON", cached);
        driver.call("getJSON", cached);
        String reports = driver.call("getNetworkReports", "{}");
        assertFalse(reports, reports.contains("creation\\\":-"));
        driver.close();
        server.shutdown();
    }

    @Test
    public void anInterruptedDownloadResumesIntoTheWholeFileFoundByItsUrl() throws Exception {
        byte[] content = new byte[200_000];
        new Random(7).nextBytes(content);
        MockWebServer server = LocalHttps.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    return new MockResponse().setHeader("ETag", "v1").setBody(new Buffer().write(content))
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                return new MockResponse().setResponseCode(206).setHeader("ETag", "v1")
                        .setHeader("Content-Range", "bytes " + from + "-199999/200000")
                        .setBody(new Buffer().write(Arrays.copyOfRange(content, from, content.length)));
            }
        });
        server.start();
        AppDriver driver = AppDriver.launcher();
        String url = server.url("/words.bin").toString().replace("https:", "http:");
        assertEquals("[\"\\\"" + url + "\\\"\",\"0\",\"null\"]",
                driver.call("getFile", "{\"url\":\"" + url + "\",\"retries\":2,\"displayFileName\":\"Words.bin\"}"));
        String path = driver.call("getPathIfExist", "{\"url\":\"" + url + "\"}");
        assertTrue(path, path.startsWith("[\"\\u0027/"));
        assertArrayEquals(content, Files.readAllBytes(new File(path.substring(8, path.length() - 8)).toPath()));
        driver.close();
        server.shutdown();
    }

    @Test
    public void theSyncCallsDownloadAndAnOffsetUploadSendsTheRest() throws Exception {
        MockWebServer tls = LocalHttps.server();
        tls.enqueue(new MockResponse().setBody("RIFF recording"));
        tls.start();
        MockWebServer plain = new MockWebServer();
        plain.enqueue(new MockResponse().setBody("{\"batch\":1}"));
        plain.enqueue(new MockResponse().setBody("uploaded"));
        plain.start();
        AppDriver driver = AppDriver.launcher();
        String recording = NetworkCore.INSTANCE.getAsFileSync(tls.url("/take.wav").toString().replace("https:", "http:"));
        assertEquals("RIFF recording", new String(Files.readAllBytes(new File(recording).toPath())));
        assertEquals("{\"batch\":1}", NetworkCore.INSTANCE.getDynamicApi().getSync(plain.url("/batch.json").toString()).body().string());

        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "0123456789".getBytes());
        String answer = driver.call("postFileMultipart", "{\"url\":\"" + plain.url("/upload") + "\",\"contentType\":\"text/plain\","
                + "\"headers\":{},\"filePath\":\"" + file.getPath() + "\",\"offset\":4}");
        assertTrue(answer, answer.contains("uploaded"));
        plain.takeRequest();
        assertTrue(plain.takeRequest().getBody().readUtf8().contains("\r\n456789\r\n"));
        driver.close();
        tls.shutdown();
        plain.shutdown();
    }
}
