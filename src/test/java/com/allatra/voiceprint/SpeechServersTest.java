/*
 * Runs the recognition and voice print bridges against local servers. The microphone is fed from a
 * WAV that speak writes and names in the "microphone" system property. Permissions are granted in
 * start and the property is cleared in stop. Tests wait up to 15 s for an answer script by
 * callback name, since answers come from server round trips.
 */
package com.allatra.voiceprint;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import servers.RecognitionServer;
import servers.VoicePrintServer;

/** Recognition and voice print, recording from the host's microphone or a file and talking to their local servers. */
@RunWith(RobolectricTestRunner.class)
public class SpeechServersTest {
    private AppDriver driver;

    /** Files are fetched over https: the JVM trusts the local server's certificate before the app builds its client. */
    @BeforeClass
    public static void trustTheLocalServer() throws Exception {
        // The server is built only for the trust it sets up and is shut down at once; the test
        // asks LocalHttps for a server again when it serves a file.
        LocalHttps.server().shutdown();
    }

    /** The microphone hears a 440 Hz tone for the given time, then silence; returns the WAV. */
    private static byte[] speak(int millis) throws Exception {
        // Eight samples per millisecond is an 8000 Hz rate; 500 ms gives 4000 samples, or 8000
        // bytes after the 44-byte header.
        int samples = 8 * millis;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The 44 header bytes stay zero, and the samples start after them.
        wav.position(44);
        // Each 16-bit little-endian sample takes 8000 times a 440 Hz sine, well inside the short
        // range.
        for (int i = 0; i < samples; i++) wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        File file = File.createTempFile("voice", ".wav");
        Files.write(file.toPath(), wav.array());
        // The property names the file as the microphone input.
        System.setProperty("microphone", file.getPath());
        // The bytes are returned so the same sound can also be served as a file.
        return wav.array();
    }

    /** The script that answers the callback, within 15 s, skipping the others. */
    private String answer(String callback) {
        // A wall-clock deadline; nextScript may give null, and the loop keeps asking until time
        // runs out.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            String script = driver.nextScript();
            // Matching on "(" + callback + "," keeps, for example, "read" from matching the script
            // for "ready".
            if (script != null && script.contains("(" + callback + ",")) return script;
        }
        // null means no answer for that callback came in time.
        return null;
    }

    @Before
    public void start() throws Exception {
        // Internet and audio recording are granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO);
        driver = AppDriver.page("lesson.html");
        driver.skipScripts();
    }

    @After
    public void stop() {
        System.clearProperty("microphone");
        driver.close();
    }

    @Test
    public void recognitionRecordsUntilSpeechEndsAndAnswersTheServersResult() throws Exception {
        // Port 0 is passed, and the actual port is read back with getPort for the host string.
        RecognitionServer server = new RecognitionServer(0);
        new Thread(server).start();
        byte[] voice = speak(500);
        driver.callPage("QasarLegacyBridge", "init", "{\"resultCallback\":\"ready\",\"qasarId\":\"q1\",\"qasarHost\":\"127.0.0.1:" + server.getPort()
                + "\",\"language\":\"en\"}");
        // init answers "ready" with 0.
        assertEquals("NativeBridge.resultForCallback(ready,[0])", answer("ready"));
        driver.callPage("QasarLegacyBridge", "setGrammar", "{\"grammar\":\"hello|hi\"}");
        driver.callPage("QasarLegacyBridge", "startRecognizing", "{\"finishCallback\":\"heard\",\"volumeCallback\":\"loud\"}");
        // The volume callback must be answered while recording, before the result arrives.
        assertTrue("the volume is heard while recording", answer("loud") != null);
        String result = answer("heard");
        // The result must contain the grammar word and the recognizer's qasarId.
        assertTrue(result, result != null && result.contains("hello") && result.contains("q1"));

        MockWebServer files = LocalHttps.server();
        // The same WAV is served over https for the second run.
        files.enqueue(new MockResponse().setBody(new Buffer().write(voice)));
        // The second run reads the served file at the given URL.
        driver.callPage("QasarLegacyBridge", "setMicTestParams", "{\"bufferSize\":1024,\"fileURL\":\"" + files.url("/voice.wav") + "\",\"language\":\"en\"}");
        driver.callPage("QasarLegacyBridge", "startRecognizing", "{\"finishCallback\":\"read\"}");
        result = answer("read");
        assertTrue(result, result != null && result.contains("hello"));
        files.shutdown();
        server.close();
    }

    @Test
    public void aVoiceIsRegisteredValidatedIdentifiedAndDeleted() throws Exception {
        VoicePrintServer server = new VoicePrintServer(0);
        new Thread(server).start();
        // A 2 s tone gives each recording enough sound.
        speak(2000);
        driver.callPage("VoicePrintLegacyBridge", "initVoicePrint", "{\"resultCallback\":\"vp\",\"voiceprintHost\":\"127.0.0.1:" + server.getPort() + "\"}");
        // The answer to initVoicePrint is skipped.
        driver.skipScripts();
        // Each type records for 600 ms and is then stopped and sent; the server must answer "OK
        // ann" for each one.
        for (String type : new String[] {"register", "validate", "identify"}) {
            driver.callPage("VoicePrintLegacyBridge", "startVoicePrintRecording", "{\"type\":\"" + type + "\",\"userId\":\"ann\",\"finishCallback\":\"" + type + "\"}");
            driver.idle(600);
            driver.callPage("VoicePrintLegacyBridge", "stopAndSendToVoicePrint");
            String answer = answer(type);
            assertTrue(type + ": " + answer, answer != null && answer.contains("\"OK ann"));
        }
        driver.callPage("VoicePrintLegacyBridge", "deleteVoicePrint", "{\"userId\":\"ann\",\"resultCallback\":\"gone\"}");
        // Deleting answers "gone" with the same "OK ann" result.
        assertEquals("NativeBridge.resultForCallback(gone,[\"OK ann\"])", answer("gone"));
        server.close();
    }
}
