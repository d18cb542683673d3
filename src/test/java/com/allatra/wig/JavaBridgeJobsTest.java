/*
 * Exercises WIGActivity's javaBridge from the page side. Each test has the driver call a bridge
 * method with JSON arguments, then reads the JavaScript sent back to a numbered or named callback,
 * or inspects the intents, dialogs, cache files and preferences the call leaves behind. Network
 * replies come from MockWebServer, recognition and voice print replies from local servers on free
 * ports, and microphone input from a WAV file named in a system property. Asynchronous handlers
 * are awaited with the driver's idle calls, or by polling for an answer until a 15-second
 * deadline.
 */
package com.allatra.wig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.allatra.WIGActivity;
import com.allatra.baidupush.BaiduPushMessageReceiver;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.driver.AppDriver;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's calls on the javaBridge in WIGActivity, each answered to the page as its handler writes it. */
@RunWith(RobolectricTestRunner.class)
public class JavaBridgeJobsTest {
    /**
     * Rebuilt before every test method by start, so no activity state carries over between tests.
     */
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // The activity is launched with a PlayURL on the loopback address. skipScripts is called
        // before any bridge call, so later reads begin after the page's startup output.
        driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/lesson.html\"}");
        driver.skipScripts();
    }

    /** The microphone hears a 440 Hz tone for the given time (8 kHz samples), then silence. */
    private static void speak(int millis) throws java.io.IOException {
        // 16 bytes per millisecond: 8 samples at 8 kHz, 2 bytes each. For 500 ms that is 4000
        // samples, or 8000 bytes plus the 44 bytes ahead of them. Little-endian order matches WAV
        // sample order.
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 16 * millis).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The first 44 bytes, the size of a WAV header, are skipped and left unwritten; samples
        // start after them.
        wav.position(44);
        // A 440 Hz sine at amplitude 8000 out of 32767, about 18.2 samples per cycle at 8 kHz.
        for (int i = 0; i < 8 * millis; i++) wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        java.io.File voice = java.io.File.createTempFile("voice", ".wav");
        java.nio.file.Files.write(voice.toPath(), wav.array());
        // System properties are JVM-wide, so each test that sets this one clears it in a finally
        // block.
        System.setProperty("microphone", voice.getPath());
    }

    /** The answer script to the page's callback, or null. */
    private String answer(Object callback) {
        // Tests pass an int or a string, written as the callback appears in the answer script.
        return driver.answerTo(callback);
    }

    @Test
    public void theDeviceTheLanguageAndTheConnectionAreReported() throws Exception {
        // The GUID answer must be a one-element array holding a quoted string of at least 8 hex
        // digits or dashes.
        driver.callPage("javaBridge", "getGUID", "{\"callback\":1}");
        assertTrue(answer(1).matches(".*\\[\"[0-9a-f-]{8,}\"\\].*"));
        // The callback may be given as a JSON number or a JSON string; both are expected back
        // unquoted in the script.
        driver.callPage("javaBridge", "getSystemLanguage", "{\"resultCallback\":2}");
        assertEquals("NativeBridge.resultForCallback(2,[\"en_US\"])", answer(2));
        driver.callPage("javaBridge", "isConnected", "{\"resultCallback\":\"3\"}");
        assertTrue(answer(3).contains("[true]"));
    }

    @Test
    public void thePageQueriesTheDatabaseAndKeepsAlarms() throws Exception {
        // The page's SQL is run as given, and 6 * 7 must come back as 42 in the result.
        driver.callPage("javaBridge", "selectSQL", "{\"sql\":\"SELECT 6 * 7 AS answer\",\"resultCallback\":\"4\"}");
        assertTrue(answer(4).contains("42"));
        // The alarm is created disabled (enabled 0) for a future date; its answer echoes the
        // alarm's id.
        driver.callPage("javaBridge", "createAlarm", "{\"id\":\"a1\",\"enabled\":0,\"title\":\"Study\",\"text\":\"Lesson 3\",\"year\":2030,"
                + "\"month\":1,\"day\":2,\"hour\":8,\"minute\":0,\"resultCallback\":\"5\"}");
        assertTrue(answer(5).contains("\"id\":\"a1\""));
        driver.callPage("javaBridge", "getAllAlarms", "{\"resultCallback\":\"6\"}");
        assertTrue(answer(6).contains("Lesson 3"));
        // Adds a row before the database is mailed; no answer is read for it.
        driver.callPage("javaBridge", "updateOrInsert", "{\"table\":\"words\",\"values\":{\"word\":\"ni hao\"},\"resultCallback\":\"w\"}");
        // This handler takes a bare address string rather than JSON, and the mail intent only
        // appears after the driver idles.
        driver.callPage("javaBridge", "sendDatabaseEmail", "dev@example.com");
        driver.idle();
        // The started activity is a chooser whose EXTRA_INTENT is the mail, carrying the address
        // and a stream URI to the exported file. That file must not be empty.
        android.content.Intent mail = shadowOf(driver.controller.get()).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("dev@example.com", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertTrue(new java.io.File(((android.net.Uri) mail.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getPath()).length() > 0);
        driver.callPage("javaBridge", "removeAllAlarms", "{\"resultCallback\":\"7\"}");
        driver.callPage("javaBridge", "getAllAlarms", "{\"resultCallback\":\"8\"}");
        // After removeAllAlarms the list is answered as an empty object inside the array. This
        // handler writes a space after the comma, unlike most answers, so the exact string
        // matters.
        assertEquals("NativeBridge.resultForCallback(8, [{}])", answer(8));
    }

    @Test
    public void thePageFetchesJsonTextAndFiles() throws Exception {
        MockWebServer server = new MockWebServer();
        // Replies by method and path rather than by queue order. POST bodies are echoed inside a
        // saved object, paths ending in .json get a words object, and everything else gets plain
        // text.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("POST")) return new MockResponse().setBody("{\"saved\":" + request.getBody().readUtf8() + "}");
                return new MockResponse().setBody(request.getPath().endsWith(".json") ? "{\"words\":[\"ni hao\"]}" : "plain words");
            }
        });
        server.start();
        driver.callPage("javaBridge", "getJSON", "{\"url\":\"" + server.url("/lesson.json") + "\",\"resultCallback\":\"n1\"}");
        // The fetched JSON is spliced into the array unquoted, followed by 0.
        assertEquals("NativeBridge.resultForCallback(n1,[{\"words\":[\"ni hao\"]},0])", answer("n1"));
        driver.callPage("javaBridge", "networkGetString", "{\"url\":\"" + server.url("/note.txt") + "\",\"resultCallback\":\"n2\"}");
        assertTrue(answer("n2").contains("plain words"));
        // jsonToSend is a JSON string inside the JSON argument, hence the escaped quotes. The
        // echoed body in the answer shows it was posted as the unescaped object.
        driver.callPage("javaBridge", "sendJSON", "{\"url\":\"" + server.url("/score") + "\",\"jsonToSend\":\"{\\\"score\\\":9}\",\"resultCallback\":\"n3\"}");
        assertEquals("NativeBridge.resultForCallback(n3,[{\"saved\":{\"score\":9}},0])", answer("n3"));

        String url = server.url("/picture.png").toString();
        // getFile gives no callback, so the test idles until the cache file keyed by the hash of
        // the URL exists.
        driver.callPage("libCommonsBridge", "getFile", "{\"url\":\"" + url + "\"}");
        assertTrue(driver.idleUntil(() -> CacheUtils.getFileFromCache(RuntimeEnvironment.getApplication(), StrUtils.getHash(url)).file.exists()));
        // The same cached file is opened twice, first under a name with a parent-directory step,
        // then under a plain name. Exactly one activity may result, and it must carry the plain
        // name, so the first call is expected to start nothing.
        driver.callPage("javaBridge", "openCachedFile", "{\"url\":\"" + url + "\",\"fileName\":\"../picture.zip\",\"type\":\"zip\"}");
        driver.callPage("javaBridge", "openCachedFile", "{\"url\":\"" + url + "\",\"fileName\":\"picture.zip\",\"type\":\"zip\"}");
        android.content.Intent opened = shadowOf(driver.controller.get()).getNextStartedActivity();
        // The type zip must turn into the application/zip MIME type on the view intent.
        assertEquals("application/zip", opened.getType());
        assertEquals("picture.zip", opened.getData().getLastPathSegment());
        assertEquals(null, shadowOf(driver.controller.get()).getNextStartedActivity());
        server.shutdown();
    }

    @Test
    public void anAudioPlayerLoadsAndPlaysAClipOrASpeechRecordingToItsEnd() throws Exception {
        // 3200 bytes of 16-bit mono at 8000 Hz is 1600 samples, or 0.2 s. The samples stay zero,
        // so the clip is silence.
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 3200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A standard RIFF WAVE header: RIFF size 36 plus the data size, fmt length 16, PCM format
        // 1, one channel, 8000 Hz, byte rate 8000 × 2 = 16000, block align 2, 16 bits, then the
        // data chunk size.
        wav.put("RIFF".getBytes()).putInt(36 + 3200).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(3200);
        MockWebServer server = new MockWebServer();
        // Queued responses are served in request order whatever the path, so the loop must fetch
        // the .wav clip first and the .bv clip second.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(wav.array())));
        // A .bv recording goes through the BV decoder.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[4 + 600])));
        server.start();
        for (String clip : new String[] {"/word.wav", "/word.bv"}) {
            // createPlayer's return value is the player id. It is spliced unquoted into a JSON
            // fragment that loadPlayer and play both reuse.
            String id = "\"playerType\":\"AudioPlayer\",\"playerId\":" + driver.callPage("javaBridge", "createPlayer", "{\"playerType\":\"AudioPlayer\"}");
            // Idles before loading, so work posted by createPlayer has run.
            driver.idle();
            driver.callPage("javaBridge", "loadPlayer", "{" + id + ",\"url\":\"" + server.url(clip) + "\",\"loadFinishCallback\":11,\"finishCallback\":12}");
            // A successful load and playing to the end both report 0 to their callbacks.
            assertTrue(answer(11).contains("[0]"));
            driver.callPage("javaBridge", "play", "{" + id + "}");
            assertTrue(answer(12).contains("[0]"));
        }
        server.shutdown();
    }

    @Test
    public void aFileReplacesACachedItemWhichIsThenDeleted() throws Exception {
        // The source file holds the new content; deleteSource true asks for it to be removed once
        // it has replaced the cache entry.
        java.io.File source = java.io.File.createTempFile("words", ".txt");
        java.nio.file.Files.write(source.toPath(), "new words".getBytes());
        String url = "http://127.0.0.1:9/words.txt";
        driver.callPage("javaBridge", "replaceCachedFile", "{\"url\":\"" + url + "\",\"filePath\":\"" + source + "\",\"deleteSource\":true,\"resultCallback\":\"r1\"}");
        // The cache entry lives under the hash of the URL, and the answer names that file's path
        // followed by 0.
        java.io.File cached = CacheUtils.getFileFromCache(RuntimeEnvironment.getApplication(), StrUtils.getHash(url)).file;
        assertEquals("NativeBridge.resultForCallback(r1,[\"" + cached + "\",0])", answer("r1"));
        assertEquals("new words", new String(java.nio.file.Files.readAllBytes(cached.toPath())));
        assertTrue(!source.exists());
        // deleteCachedItem sends no answer, so the file's absence is the only check.
        driver.callPage("javaBridge", "deleteCachedItem", "{\"url\":\"" + url + "\"}");
        assertTrue(!cached.exists());
    }

    @Test
    public void aDrawingActionAnswersThePageOnTheDirectorsTick() throws Exception {
        // A 100 × 100 drawing area at the origin must exist before an action can run on it.
        driver.callPage("javaBridge", "createDrawingAPI", "{\"x\":0,\"y\":0,\"width\":100,\"height\":100}");
        // This call passes 0 ahead of the JSON. The CallFunc action names its callback as a
        // string, and that callback fires when the action runs.
        driver.callPage("javaBridge", "runAction", 0, "{\"apiId\":-1,\"targetId\":0,\"action\":{\"type\":\"CallFunc\",\"callback\":\"done\",\"id\":5}}");
        // The callback is looked up with its quotes, as it appears in the script, and the answer
        // carries an object naming it.
        assertTrue(answer("\"done\"").contains("{\"callback\":\"done\"}"));
    }

    @Test
    public void thePageAsksTheDeviceAndTheUser() throws Exception {
        // Declaring the camera feature on the package manager is what makes the Camera source type
        // report true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        driver.callPage("javaBridge", "isSourceTypeAvailable", "{\"sourceType\":\"Camera\",\"callback\":\"i1\"}");
        assertEquals("NativeBridge.resultForCallback(i1,[true])", answer("i1"));
        driver.callPage("javaBridge", "canShare", "{\"service\":\"WeChat\",\"resultCallback\":\"i2\"}");
        // The expected answer is written with a space after the comma, so the string is matched
        // exactly.
        assertEquals("NativeBridge.resultForCallback(i2, [false])", answer("i2"));
        driver.callPage("javaBridge", "displayMessageBox", "{\"title\":\"Well done\",\"message\":\"Lesson 3 passed\",\"resultCallback\":21}");
        driver.idle();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lesson 3 passed", shadowOf(box).getMessage().toString());
        // The box is answered through its neutral button, which calls back 21 with no arguments.
        // Here nextScript is compared without trimming.
        box.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("NativeBridge.resultForCallback(21)", driver.nextScript());
    }

    @Test
    public void theCocosSceneIsShownAndClosed() throws Exception {
        // Kept so the activity's own cocos display state can be checked before and after closing.
        WIGActivity screen = (WIGActivity) driver.controller.get();
        driver.callPage("javaBridge", "cocosStartActivity", "{\"scene\":\"quiz\",\"resultCallback\":9}");
        driver.idle();
        assertTrue(screen.isCocosDisplayed());
        // Closing passes the score back to the callback given when the scene started, and the
        // scene must no longer be displayed.
        driver.callPage("javaBridge", "cocosCloseActivity", "{\"score\":3}");
        assertTrue(answer(9).contains("\"score\":3"));
        assertTrue(!screen.isCocosDisplayed());
    }

    @Test
    public void aVideoPlayerLoadsAndPlaysToItsEnd() throws Exception {
        // A minimal MP4: a 116-byte moov box wrapping a 108-byte mvhd box (8 + 108 = 116).
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(116);
        // After the mvhd version and flags and the creation and modification times, timescale 1000
        // and duration 300 give 0.3 s. The rest of the box stays zero.
        mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(300);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(mp4.array())));
        server.start();
        // A VideoPlayer is also given a rectangle, a zOrder and a display mode.
        String player = driver.callPage("javaBridge", "createPlayer", "{\"playerType\":\"VideoPlayer\",\"left\":0,\"top\":0,\"width\":160,\"height\":90,\"zOrder\":1,\"displayMode\":\"pad\"}");
        driver.idle();
        String id = "\"playerType\":\"VideoPlayer\",\"playerId\":" + player;
        driver.callPage("javaBridge", "loadPlayer", "{" + id + ",\"url\":\"" + server.url("/clip.mp4") + "\",\"loadFinishCallback\":21,\"finishCallback\":22}");
        assertTrue(answer(21).contains("[0]"));
        driver.callPage("javaBridge", "play", "{" + id + "}");
        assertTrue(answer(22).contains("[0]"));
        server.shutdown();
    }

    @Test
    public void theBackKeyAndAPauseAreToldToThePage() throws Exception {
        // Both listeners are set and the driver idles before the events happen, so the page can be
        // told of them.
        driver.callPage("javaBridge", "setOnBackListener", "{\"callback\":31}");
        driver.callPage("javaBridge", "setOnPauseListener", "{\"pauseCallback\":32}");
        driver.idle();
        // With a back listener set, back is reported to the page and must not finish the activity.
        driver.controller.get().onBackPressed();
        assertTrue(answer(31) != null);
        assertTrue(!driver.controller.get().isFinishing());
        driver.controller.pause();
        String paused = null;
        // Other scripts may be queued during the pause, so the whole queue is drained and searched
        // for the pause callback.
        for (String script; (script = driver.nextScript()) != null; ) if (script.contains("resultForCallback(32)")) paused = script;
        assertTrue(paused != null);
    }

    @Test
    public void aPicturePickedFromTheGalleryOrTakenWithTheCameraIsCachedAndAnswered() throws Exception {
        // Registering an activity for ACTION_PICK on external images lets the pick intent resolve.
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        java.io.File picture = java.io.File.createTempFile("photo", ".png");
        // A 32 × 24 PNG is offered although 16 × 16 is asked for.
        android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        driver.callPage("javaBridge", "pickImage", "{\"callback\":41,\"width\":16,\"height\":16}");
        driver.idle();
        android.content.Intent pick = shadowOf(driver.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // The picked picture is handed back as a file URI in the result data.
        shadowOf(driver.controller.get()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        String picked = answer(41);
        // The answer must carry a content URI under the app's own authority; the answer itself is
        // the failure message.
        assertTrue(picked, picked != null && picked.contains("content://com.allatra.qoocotalk1001/"));
        // Takes the first content URI, stopping at a quote or a backslash.
        java.util.regex.Matcher cached = java.util.regex.Pattern.compile("content://[^\"\\\\]+").matcher(picked);
        assertTrue(cached.find());
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(android.net.Uri.parse(cached.group()))) {
            // Reading through the content resolver must yield as many bytes as the source file
            // holds.
            assertEquals(picture.length(), in.readAllBytes().length);
        }

        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        driver.callPage("javaBridge", "takePicture", "{\"callback\":42,\"width\":16,\"height\":16}");
        driver.idle();
        android.content.Intent shoot = shadowOf(driver.controller.get()).getNextStartedActivityForResult().intent;
        // The camera is expected to write where EXTRA_OUTPUT points, so the test puts the PNG in
        // the app's external pictures folder under the same file name.
        android.net.Uri output = shoot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment());
        java.nio.file.Files.copy(picture.toPath(), photo.toPath());
        // The result data is null, so the handler must rely on the output file rather than on the
        // intent.
        shadowOf(driver.controller.get()).receiveResult(shoot, android.app.Activity.RESULT_OK, null);
        String taken = answer(42);
        assertTrue(taken, taken != null && taken.contains("content://com.allatra.qoocotalk1001/"));
    }

    @Test
    public void anImageIsFetchedForThePageAndTheCacheIsCleared() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(png.toByteArray())));
        server.start();
        // A string callback, answered with a content URI followed by 0.
        driver.callPage("javaBridge", "getImage", "{\"url\":\"" + server.url("/photo.png") + "\",\"resultCallback\":\"i1\"}");
        String image = answer("i1");
        assertTrue(image, image != null && image.contains("content://com.allatra.qoocotalk1001/") && image.endsWith(",0])"));
        java.io.File cached = new java.io.File(image.substring(image.indexOf("content://com.allatra.qoocotalk1001") + 35, image.lastIndexOf('"')));
        assertTrue(cached.exists());

        driver.callPage("javaBridge", "clearCache", "{\"resultCallback\":\"i2\"}");
        String cleared = null;
        // clearCache answers with no arguments, possibly among other scripts, so the queue is
        // drained.
        for (String script; (script = driver.nextScript()) != null; ) if (script.contains("resultForCallback(i2)")) cleared = script;
        assertTrue(cleared != null);
        assertTrue(!cached.exists());
        server.shutdown();
    }

    @Test
    public void speechIsRecognizedThroughThePagesBridge() throws Exception {
        // Recording needs RECORD_AUDIO granted on the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // 500 ms of tone, which is 4000 samples.
        speak(500);
        // Port 0 lets the server choose a free port, which getPort then supplies for qasarHost.
        servers.RecognitionServer recognition = new servers.RecognitionServer(0);
        new Thread(recognition).start();
        try {
            driver.callPage("javaBridge", "init", "{\"resultCallback\":51,\"qasarId\":\"q1\",\"qasarHost\":\"127.0.0.1:" + recognition.getPort() + "\",\"language\":\"en\"}");
            assertTrue(answer(51) != null);
            // The grammar offers two alternatives separated by a bar, and the recognized answer
            // must contain the first.
            driver.callPage("javaBridge", "setGrammar", "{\"grammar\":\"hello|hi\"}");
            driver.callPage("javaBridge", "startRecognizing", "{\"finishCallback\":52}");
            String heard = null;
            // Polls for the finish answer until it appears or 15 seconds pass; a null result fails
            // with heard as the message.
            for (long end = System.currentTimeMillis() + 15_000; heard == null && System.currentTimeMillis() < end; ) heard = answer(52);
            assertTrue(heard, heard != null && heard.contains("hello"));
        } finally {
            System.clearProperty("microphone");
            recognition.close();
        }
    }

    @Test
    public void theDeviceDescribesItselfAsksForAChoiceAndOpensTheBrowser() throws Exception {
        driver.callPage("javaBridge", "getDeviceInfo", "{\"callback\":61}");
        // The device info answer must be an object with a model field.
        assertTrue(answer(61).contains("\"model\""));
        driver.callPage("javaBridge", "getDeviceId", "{\"callback\":62}");
        assertTrue(answer(62) != null);
        // The confirmation box names two buttons, each with its own callback.
        driver.callPage("javaBridge", "displayConfirmationBox", "{\"title\":\"Quit\",\"message\":\"Leave the lesson?\",\"button1_name\":\"No\","
                + "\"button1_callback\":63,\"button2_name\":\"Yes\",\"button2_callback\":64}");
        driver.idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the lesson?", shadowOf(choice).getMessage().toString());
        // Clicking the negative button must reach button1's callback 63, so button1 is the
        // negative button.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String chosen = null;
        // The match stops before a closing parenthesis, so the answer may carry arguments.
        for (String script; (script = driver.nextScript()) != null; ) if (script.contains("resultForCallback(63")) chosen = script;
        assertTrue(chosen != null);
        // Opens a view intent on the exact URL, with no callback.
        driver.callPage("javaBridge", "startBrowser", "{\"url\":\"http://127.0.0.1:9/help.html\"}");
        android.content.Intent browser = shadowOf(driver.controller.get()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:9/help.html", browser.getDataString());
    }

    @Test
    public void aVoiceIsRegisteredThroughThePagesBridge() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // 2000 ms of tone: 16000 samples, or 32044 bytes with the leading 44.
        speak(2000);
        servers.VoicePrintServer prints = new servers.VoicePrintServer(0);
        new Thread(prints).start();
        try {
            driver.callPage("javaBridge", "initVoicePrint", "{\"resultCallback\":71,\"voiceprintHost\":\"127.0.0.1:" + prints.getPort() + "\"}");
            // The init answer is skipped without being checked.
            driver.skipScripts();
            driver.callPage("javaBridge", "startVoicePrintRecording", "{\"type\":\"register\",\"userId\":\"ann\",\"finishCallback\":72}");
            // Lets the recording run before it is stopped and sent.
            driver.idle(600);
            driver.callPage("javaBridge", "stopAndSendToVoicePrint");
            String registered = null;
            for (long end = System.currentTimeMillis() + 15_000; registered == null && System.currentTimeMillis() < end; ) registered = answer(72);
            // The finish answer must contain OK followed by the registered user id.
            assertTrue(registered, registered != null && registered.contains("OK ann"));
        } finally {
            System.clearProperty("microphone");
            prints.close();
        }
    }

    @Test
    public void aWeChatLoginWithoutWeChatIsCancelledWhenTheLearnerComesBack() throws Exception {
        // Asks for a login through the service, and the pause and resume that follow act as the
        // learner leaving and coming back. An answer with errorCode is then expected within 15
        // seconds.
        driver.callPage("javaBridge", "authorize", "{\"service\":\"WeChat\",\"resultCallback\":73}");
        driver.idle();
        driver.controller.pause().resume();
        String login = null;
        for (long end = System.currentTimeMillis() + 15_000; login == null && System.currentTimeMillis() < end; ) login = answer(73);
        assertTrue(login, login != null && login.contains("errorCode"));
    }

    @Test
    public void aLaunchedLinkAnswersWhenItsAppComesBackAndThePageClearsCookiesAndExits() throws Exception {
        // launchUri starts a view intent on the given URI, and its answer is held back.
        driver.callPage("javaBridge", "launchUri", "{\"callback\":81,\"uri\":\"line://pay/payment/T1\"}");
        android.content.Intent link = shadowOf(driver.controller.get()).getNextStartedActivity();
        assertEquals("line://pay/payment/T1", link.getDataString());
        // A new WIGActivity created with a view intent on the app's own scheme is what completes
        // the pending launch, answering 81 with errorCode 0.
        org.robolectric.Robolectric.buildActivity(WIGActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("qoocotalk://line_confirm"))).create();
        String back = answer(81);
        assertTrue(back, back != null && back.contains("\"errorCode\":0"));

        // Clears cookies for one domain, and the answer has no arguments.
        driver.callPage("javaBridge", "clearCookie", "{\"callback\":82,\"domain\":\"127.0.0.1\"}");
        String cleared = null;
        for (String script; (script = driver.nextScript()) != null; ) if (script.contains("resultForCallback(82)")) cleared = script;
        assertTrue(cleared != null);
        // exitApplication must leave the activity finishing once the driver idles.
        driver.callPage("javaBridge", "exitApplication", "{}");
        driver.idle();
        assertTrue(driver.controller.get().isFinishing());
    }

    @Test
    public void thePageSendsMultipartDataWithAFilePart() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"stored\":2}"));
        server.start();
        // The form is a JSON string inside the JSON argument, so its quotes are escaped twice,
        // once for Java and once for the outer JSON. The second part has base64 encoding and a
        // filename, which makes it a file part.
        String form = "{\\\"boundary\\\":\\\"B1\\\",\\\"parts\\\":[{\\\"name\\\":\\\"note\\\",\\\"value\\\":\\\"hi\\\"},"
                + "{\\\"name\\\":\\\"voice\\\",\\\"value\\\":\\\"aGVsbG8=\\\",\\\"encoding\\\":\\\"base64\\\",\\\"filename\\\":\\\"v.txt\\\"}]}";
        driver.callPage("javaBridge", "sendMultipartData", "{\"url\":\"" + server.url("/upload") + "\",\"json\":\"" + form + "\",\"resultCallback\":\"m1\"}");
        String sent = answer("m1");
        assertTrue(sent, sent != null && sent.contains("{\"stored\":2}"));
        // takeRequest returns the single recorded upload.
        RecordedRequest upload = server.takeRequest();
        // The page's own boundary is used as given in the Content-Type header.
        assertEquals("multipart/form-data; boundary=B1", upload.getHeader("Content-Type"));
        String body = upload.getBody().readUtf8();
        // The text part's value must follow its headers after a blank line, and the file part must
        // carry its filename and arrive decoded. The body must end with the closing boundary and a
        // CRLF.
        assertTrue(body, body.contains("name=\"note\"\r\n\r\nhi") && body.contains("filename=\"v.txt\"") && body.contains("hello") && body.endsWith("--B1--\r\n"));
        server.shutdown();
    }

    @Test
    public void thePageTakesAScreenshotAndOpensTheAppsSettings() throws Exception {
        driver.callPage("javaBridge", "getScreenshot", "{\"callback\":91}");
        String shot = answer(91);
        assertTrue(shot, shot != null && shot.contains("[\"iVBOR"));
        // Takes no argument and must open the system details settings page.
        driver.callPage("javaBridge", "showAppSettings");
        driver.idle();
        android.content.Intent settings = shadowOf(driver.controller.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void aChildBrowserSharesThePagesBridgeAndClosesOnBackAndPermissionsAreAnswered() throws Exception {
        // The permission is granted beforehand, so the answer must map it to true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        driver.callPage("javaBridge", "requestPermissions", "{\"permissions\":[\"android.permission.RECORD_AUDIO\"],\"resultCallback\":\"onPermissions\"}");
        driver.idle();
        String granted = null;
        for (String script; (script = driver.nextScript()) != null; ) if (script.contains("onPermissions")) granted = script;
        assertTrue(granted, granted != null && granted.contains("RECORD_AUDIO\":true"));

        // A parent back listener is set first; the child's back must still produce cancel callback
        // 95 as the next script.
        driver.callPage("javaBridge", "setOnBackListener", "{\"callback\":96}");
        // Reused for both child browsers.
        String children = "{\"url\":\"http://127.0.0.1:9/terms.html\",\"loadCallback\":93,\"failCallback\":94,\"cancelCallback\":95}";
        driver.callPage("javaBridge", "openChildBrowser", children);
        android.content.Intent child = shadowOf(driver.controller.get()).getNextStartedActivity();
        // The child is started with inheritParentJavaBridge set, and its callbacks then reach the
        // parent's driver.
        assertTrue(child.getBooleanExtra("inheritParentJavaBridge", false));
        WIGActivity terms = org.robolectric.Robolectric.buildActivity(WIGActivity.class, child).setup().get();
        android.webkit.WebView page = terms.findViewById(com.allatra.libqoocotalk.R.id.webview);
        // Navigating the child to another page reports that page's URL to loadCallback 93.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/privacy.html");
        assertEquals("http://127.0.0.1:9/privacy.html", driver.answerObjectTo(93).getString("url"));
        terms.onBackPressed();
        driver.idle();
        assertTrue(terms.isFinishing());
        // Back must finish the child, and the cancel callback must be the very next script.
        assertEquals("NativeBridge.resultForCallback(95)", driver.nextScript());

        driver.callPage("javaBridge", "openChildBrowser", children);
        WIGActivity gone = org.robolectric.Robolectric.buildActivity(WIGActivity.class, shadowOf(driver.controller.get()).getNextStartedActivity()).setup().get();
        page = gone.findViewById(com.allatra.libqoocotalk.R.id.webview);
        // A load error of -2 in the second child answers failCallback 94 with that code and
        // finishes the child.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "No host", "http://127.0.0.1:9/gone.html");
        assertEquals(-2, driver.answerObjectTo(94).getInt("errorCode"));
        assertTrue(gone.isFinishing());
    }

    @Test
    public void pushesReachThePagesNotificationListenersAndAreStoredOnce() throws Exception {
        // All three listeners are registered before the receiver is driven directly.
        driver.callPage("javaBridge", "setOnNotificationArriveListener", "{\"callback\":40}");
        driver.callPage("javaBridge", "setOnNotificationOpenListener", "{\"callback\":41}");
        driver.callPage("javaBridge", "setOnNotificationIdReceiveListener", "{\"callback\":42}");
        BaiduPushMessageReceiver baidu = new BaiduPushMessageReceiver();
        // Binding reports the push id to callback 42, naming the push provider.
        baidu.onBind(RuntimeEnvironment.getApplication(), 0, "app", "u2", "c1", "r1");
        assertEquals("Baidu", driver.answerObjectTo(42).getString("pushProvider"));
        // The custom JSON's fields reach the arrive listener as fields of the answer object.
        baidu.onNotificationArrived(RuntimeEnvironment.getApplication(), "New words", "Five", "{\"lesson\":\"3\"}");
        assertEquals("3", driver.answerObjectTo(40).getString("lesson"));
        // The notification is stored under the key 0_pushNotificationList as a single entry keyed
        // 1, holding the custom fields plus title and text.
        assertEquals("{\"1\":{\"lesson\":\"3\",\"title\":\"New words\",\"text\":\"Five\"}}",
                android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("0_pushNotificationList", ""));
        // A click with empty custom content still answers the open listener with the
        // notification's text.
        baidu.onNotificationClicked(RuntimeEnvironment.getApplication(), "New words", "Five", "");
        assertEquals("Five", driver.answerObjectTo(41).getString("text"));
    }

    @Test
    public void anUpdateIsDownloadedForTheInstallerOrItsPageOpened() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 12-character body matches the fileSize of 12 passed below.
        server.enqueue(new MockResponse().setBody("PK apk bytes"));
        server.start();
        driver.callPage("javaBridge", "installApplicationUpdate", "{\"url\":\"" + server.url("/app-2.apk") + "\",\"fileSize\":12}");
        android.content.Intent[] install = new android.content.Intent[1];
        // The download finishes asynchronously, so the test idles until the application records a
        // started activity. The one-element array lets the lambda hand that intent out.
        assertTrue(driver.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download is saved as new_version.apk whatever the URL's file name.
        assertEquals("new_version.apk", install[0].getData().getLastPathSegment());
        // Without an apk URL or a file size, the URL is opened in a view intent instead.
        driver.callPage("javaBridge", "installApplicationUpdate", "{\"url\":\"https://example.com/update\"}");
        driver.idle();
        assertEquals("https://example.com/update", shadowOf(driver.controller.get()).getNextStartedActivity().getDataString());
        server.shutdown();
    }

    @Test
    public void theDeviceRunsAnAppShowsTheKeyboardTracksEventsAndChangesTheSpid() throws Exception {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        // callPage returns the handler's return value as a string: the app's own package can run
        // and an absent package cannot.
        assertEquals("true", driver.callPage("javaBridge", "canRunApplication", self));
        assertEquals("false", driver.callPage("javaBridge", "canRunApplication", "com.example.absent"));
        driver.callPage("javaBridge", "runApplication", self);
        driver.idle();
        // Running the app's own package must start AllatraActivity.
        assertEquals("com.allatra.activity.AllatraActivity", shadowOf(driver.controller.get()).getNextStartedActivity().getComponent().getClassName());

        driver.callPage("javaBridge", "showSoftKeyboard");
        driver.idle();
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        java.util.Map<String, String> tracked = new java.util.HashMap<>();
        // A dynamic proxy implements the tracker interface. It records trackEvent's name and
        // parameter map, and returns null for every call.
        com.allatra.commons.LibCommonsCore.getAnalyticsCore().registerTracker((com.allatra.commons.analytics.AnalyticsTracker)
                java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{com.allatra.commons.analytics.AnalyticsTracker.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("trackEvent")) { tracked.put("name", (String) args[0]); tracked.putAll((java.util.Map<String, String>) args[1]); }
                            return null;
                        }));
        driver.callPage("javaBridge", "trackEvent", "{\"name\":\"LessonDone\",\"params\":{\"lesson\":\"3\"}}");
        driver.idle();
        assertEquals("LessonDone", tracked.get("name"));
        assertEquals("3", tracked.get("lesson"));
        // Besides the page's parameters, the tracked event must also carry a spid entry.
        assertTrue(tracked.containsKey("spid"));

        // Changing the spid answers callback 31, found by draining the queue.
        driver.callPage("javaBridge", "changeApplicationSpid", "{\"spid\":\"1201\",\"callback\":31}");
        driver.idle();
        String changed = null;
        for (String script; (script = driver.nextScript()) != null; ) if (script.contains("resultForCallback(31)")) changed = script;
        assertTrue(changed != null);
    }

    @Test
    public void thePageReadsAndMailsTheLog() throws Exception {
        // Logged here so that both the returned log and the mailed log can be checked for this
        // line.
        android.util.Log.i("Lesson", "lesson three done");
        // getLogFile returns the log as base64 and also answers callback 50 with a single-quoted
        // argument.
        String log = driver.callPage("javaBridge", "getLogFile", "{\"callback\":50}");
        assertTrue(new String(android.util.Base64.decode(log, android.util.Base64.DEFAULT), "UTF-8").contains("I/Lesson: lesson three done"));
        assertTrue(answer(50).startsWith("NativeBridge.resultForCallback(50,['"));
        // The log is mailed through a chooser whose inner intent streams a file holding the same
        // line.
        driver.callPage("javaBridge", "sendLogEmail", "dev@example.com");
        driver.idle();
        android.content.Intent mail = shadowOf(driver.controller.get()).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        java.io.File logCat = new java.io.File(((android.net.Uri) mail.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(java.nio.file.Files.readAllBytes(logCat.toPath()), "UTF-8").contains("lesson three done"));
    }
}
