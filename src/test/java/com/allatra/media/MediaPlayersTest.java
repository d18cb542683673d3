/*
 * Robolectric tests that create media players through a page's MediaLegacyBridge, or through the
 * launcher's createPlayer call, with the media served from a local https MockWebServer. load
 * queues a file as the server's next response and creates a player whose ready, progress and end
 * callbacks are named ready, moved and ended. Each test then reads those callbacks back with
 * nextScript in the order they fired. The audio and video bodies are built byte by byte so their
 * length is known in advance, and each test plays to that length by advancing time with idle.
 */
package com.allatra.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.allatra.driver.AppDriver;
import com.allatra.driver.LocalHttps;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Players loaded from a local server, played by the host's media as on a device. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {
    /**
     * A fresh server for each test, started in start and shut down in stop after the driver is
     * closed.
     */
    private MockWebServer server;
    private AppDriver driver;

    /** Downloads go over https: the JVM trusts the local server's certificate before the app builds its client. */
    @BeforeClass
    public static void trustTheLocalServer() throws Exception {
        // Only the side effect of making the server is needed here; each test then makes its own
        // in start.
        LocalHttps.server().shutdown();
    }

    @Before
    public void start() throws Exception {
        // Grants the application the INTERNET permission before the page starts, since the players
        // download their files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        server = LocalHttps.server();
        server.start();
        driver = AppDriver.page("lesson.html");
        // Clears the page's startup scripts so that nextScript returns only what the players send.
        driver.skipScripts();
    }

    @After
    public void stop() throws Exception {
        driver.close();
        server.shutdown();
    }

    private String load(String type, String file, byte[] content) throws Exception {
        // Each load serves exactly one response, so a test that needs two files calls load twice.
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        // The returned answer is used as the playerId as it stands, and progress is asked for
        // every 100 ms.
        return driver.callPage("MediaLegacyBridge", "createPlayer", "{\"playerType\":\"" + type + "\",\"url\":\"" + server.url(file)
                + "\",\"loadFinishCallback\":\"ready\",\"progressCallback\":\"moved\",\"progressInterval\":100,\"finishCallback\":\"ended\"}");
    }

    /** A silent MP4 whose movie header gives the length. */
    private static byte[] mp4(int millis) {
        // 116 bytes in all: a moov box of that size holding a 108-byte mvhd box. After the
        // version, the flags and two zero times, a timescale of 1000 per second makes the duration
        // field equal to millis. The remaining bytes stay zero.
        ByteBuffer mp4 = ByteBuffer.allocate(116);
        mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
        return mp4.array();
    }

    /** Plays the player on from where it is and checks that the last script is its end. */
    private void playsToItsEnd(String player, int millis) throws Exception {
        driver.callPage("MediaLegacyBridge", "play", player);
        driver.idle(millis);
        String last = null;
        // Drains every queued script and keeps the last, so a progress report sent after the end
        // would fail the check.
        for (String script; (script = driver.nextScript()) != null; ) last = script;
        assertEquals("NativeBridge.resultForCallback(ended,[0])", last);
    }

    @Test
    public void anAudioPlayerIsReadyReportsProgressPausesResumesAndEnds() throws Exception {
        // 600 ms of 16-bit mono samples at 8000 Hz: 8000 × 2 bytes per second × 0.6 s = 9600
        // bytes.
        int data = 8 * 600 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte WAV header: PCM format 1, one channel, 8000 Hz, 16000 bytes per second, 2-byte
        // frames of 16 bits, then the data size.
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        String player = "{\"playerType\":\"AudioPlayer\",\"playerId\":" + load("AudioPlayer", "/lesson.wav", wav.array()) + "}";
        assertEquals("NativeBridge.resultForCallback(ready,[0])", driver.nextScript());

        driver.callPage("MediaLegacyBridge", "play", player);
        driver.idle(250);
        driver.callPage("MediaLegacyBridge", "pause", player);
        String progress = driver.nextScript();
        // Only the last argument is fixed: it is the file's 600 ms length, while the position
        // before it depends on timing.
        assertTrue(progress, progress.startsWith("NativeBridge.resultForCallback(moved,[") && progress.endsWith(",600])"));
        // Drops the other reports from before the pause, so the next check sees only what arrives
        // while paused.
        driver.skipScripts();
        driver.idle(500);
        assertNull("no progress while paused", driver.nextScript());
        // The part left after the pause plays out within another 600 ms.
        playsToItsEnd(player, 600);
    }

    @Test
    public void aVideoPlayerIsReadyAndEnds() throws Exception {
        String player = "{\"playerType\":\"VideoPlayer\",\"playerId\":" + load("VideoPlayer", "/clip.mp4", mp4(300)) + "}";
        assertEquals("NativeBridge.resultForCallback(ready,[0])", driver.nextScript());
        playsToItsEnd(player, 600);
    }

    @Test
    public void speechRecordingsOfBothTypesPlayToTheirEnd() throws Exception {
        // Both recordings start with a 4-byte prefix; they differ only in its first byte and in
        // the body length, 4800 bytes against 600.
        byte[] pcm = new byte[4 + 4800];
        pcm[0] = 1;
        byte[] encoded = new byte[4 + 600];
        for (byte[] recording : new byte[][] {pcm, encoded}) {
            // The URL carries the array length, so the two loads ask for different paths.
            String player = "{\"playerType\":\"AudioPlayer\",\"playerId\":" + load("AudioPlayer", "/word" + recording.length + ".bv", recording) + "}";
            assertEquals("NativeBridge.resultForCallback(ready,[0])", driver.nextScript());
            playsToItsEnd(player, 700);
        }
    }

    @Test
    public void aVideosEndAnswersTheDartAppsPlayAndItsRangesEndItsPlaySeek() throws Exception {
        // This test drives the launcher, not a page; the replacement driver is the one that stop
        // closes.
        driver.close();
        driver = AppDriver.launcher();
        server.enqueue(new MockResponse().setBody(new Buffer().write(mp4(1500))));
        String id = driver.call("createPlayer", "{\"playerType\":\"VideoPlayer\",\"url\":\"" + server.url("/clip.mp4") + "\"}");
        // Allows a second for the download and load before play.
        driver.idle(1000);
        // Keeping only the digits of createPlayer's answer gives the bare player id.
        AppDriver.Answer played = driver.callAsync("play", "{\"playerType\":\"VideoPlayer\",\"playerId\":" + id.replaceAll("\\D", "") + "}");
        // play answers only when the 1500 ms video ends, so it is still open right after the call.
        assertFalse("answered before the video's end", played.isAnswered());
        assertEquals("[\"{\\\"code\\\":0}\"]", played.await());
        // playSeek answers once playback reaches the 800 ms end of its range.
        AppDriver.Answer range = driver.callAsync("playSeek", "{\"playerType\":\"VideoPlayer\",\"playerId\":" + id.replaceAll("\\D", "") + ",\"start\":0,\"end\":800}");
        assertFalse("answered before the range's end", range.isAnswered());
        assertEquals("[\"{\\\"code\\\":0}\"]", range.await());
    }
}
