/*
 * Tests live tutoring from WIGActivity's javaBridge: authorization, booking and managing session
 * requests, starting a session and running the audio and video test, against a TutoringServer on
 * this machine. start runs the server on fixed port 8383, opens the activity through AppDriver
 * with a PlayURL on port 1 and initializes the SDK in sandbox, asserting errorCode 0; stop
 * releases the port for the next test. call gives each request a new resultCallback from the
 * shared counter and returns the answer sent to it, while calls with their own callback numbers
 * are read through answer. Session and test screens are built from the intents the SDK starts,
 * then polled with the driver's idleUntil until their views settle.
 */
package com.allatra.platformapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.allatra.driver.AppDriver;
import com.telvolor.android.livesdk.LiveSDK;
import com.telvolor.android.livesdk.LiveSessionActivity;
import com.telvolor.android.livesdk.LiveTestBaseActivity;
import com.telvolor.android.livesdk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servers.TutoringServer;

/** Live tutoring: the page's voip calls on the javaBridge, through the Live SDK, its service and the local tutoring server. */
@RunWith(RobolectricTestRunner.class)
public class VoipTest {
    private TutoringServer server;
    private AppDriver driver;
    private int callbacks;

    @Before
    public void start() throws Exception {
        // The port is fixed because the lesson URL checked later must be on 8383; stop must run
        // after every test or the next one cannot bind it.
        server = new TutoringServer(8383, "YOUR_DEVELOPMENT_CLIENT_ID", "YOUR_DEVELOPMENT_CLIENT_SECRET");
        driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:1/lesson.html\"}");
        driver.skipScripts();
        // Every test depends on this initialization succeeding, so it is checked here once.
        assertEquals(0, call("voipInitialize", "{\"LiveSDKTarget\":\"sandbox\"}").getInt("errorCode"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The page's call with a new resultCallback; returns the answer the page gets. */
    private JSONObject call(String method, String json) throws Exception {
        int callback = ++callbacks;
        // The JSON is parsed and the callback added to it, so callers pass only the method's own
        // fields.
        driver.callPage("javaBridge", method, new JSONObject(json).put("resultCallback", callback).toString());
        return answer(callback);
    }

    private JSONObject answer(int callback) throws Exception {
        return driver.answerObjectTo(callback);
    }

    private JSONObject book(long startAt) throws Exception {
        // lessonId 7 is the lesson later opened in the session's web view; leaving it out makes
        // the booking fail with errorCode 1.
        return call("voipCreateSessionRequest", "{\"userId\":\"mia\",\"userName\":\"Mia\",\"lessonId\":\"7\",\"sessionStartAt\":" + startAt
                + ",\"learnerPhotoUrl\":\"\"}");
    }

    private static String lessonUrl(ActivityController<LiveSessionActivity> screen) {
        WebView lesson = screen.get().findViewById(R.id.contentWebview);
        // Null until the web view is in the layout, so the polling below waits instead of failing
        // early.
        return lesson == null ? null : shadowOf(lesson).getLastLoadedUrl();
    }

    @Test
    public void aLearnerIsAuthorizedOnceAndDeauthorized() throws Exception {
        assertEquals(false, call("voipIsAuthorized", "{}").getBoolean("result"));
        // Without a userId authorize answers -1, the first with one answers 0 and a repeat answers
        // 2.
        assertEquals(-1, call("voipAuthorize", "{}").getInt("errorCode"));
        assertEquals(0, call("voipAuthorize", "{\"userId\":\"mia\"}").getInt("errorCode"));
        assertEquals(2, call("voipAuthorize", "{\"userId\":\"mia\"}").getInt("errorCode"));
        assertEquals(true, call("voipIsAuthorized", "{}").getBoolean("result"));
        JSONArray times = call("voipGetNextAvailableTimes", "{}").getJSONArray("result");
        // Six offered start times, the first one after the current clock.
        assertEquals(6, times.length());
        assertTrue(times.getLong(0) > System.currentTimeMillis());

        assertEquals(0, call("voipDeauthorize", "{}").getInt("errorCode"));
        // Once deauthorized, asking for times answers errorCode 1.
        assertEquals(1, call("voipGetNextAvailableTimes", "{}").getInt("errorCode"));
    }

    @Test
    public void aSessionRequestIsBookedReadRatedAndCancelled() throws Exception {
        call("voipAuthorize", "{\"userId\":\"mia\"}");
        long startAt = call("voipGetNextAvailableTimes", "{}").getJSONArray("result").getLong(0);
        assertEquals("no lesson", 1, call("voipCreateSessionRequest", "{\"userId\":\"mia\",\"userName\":\"Mia\",\"sessionStartAt\":" + startAt
                + ",\"learnerPhotoUrl\":\"\"}").getInt("errorCode"));
        JSONObject booked = book(startAt).getJSONObject("sessionRequest");
        // A session lasts 20 minutes, 20 × 60 × 1000 = 1,200,000 ms, and starts within a second of
        // the time asked for.
        assertEquals(20 * 60 * 1000, booked.getLong("sessionEndAt") - booked.getLong("sessionStartAt"));
        assertTrue(Math.abs(booked.getLong("sessionStartAt") - startAt) < 1000);
        // The first teacher is taken at that time, so a second booking gets the other one; a third fails.
        String secondTeacher = book(startAt).getJSONObject("sessionRequest").getJSONObject("teacher").getString("name");
        assertTrue(!secondTeacher.equals(booked.getJSONObject("teacher").getString("name")));
        assertEquals(1, book(startAt).getInt("errorCode"));

        // The brace is left open so each call can append its own fields before closing it.
        String id = "{\"sessionRequestId\":\"" + booked.getString("sessionRequestId") + "\"";
        assertEquals(booked.getString("sessionRequestId"), call("voipGetSessionRequest", id + "}").getJSONObject("sessionRequest").getString("sessionRequestId"));
        assertEquals(0, call("voipSendSessionFeedback", id + ",\"callQuality\":\"poor\",\"teacherWasUnderstandable\":true,\"teacherHelpfulness\":\"okay\"}").getInt("errorCode"));
        assertEquals(0, call("voipCancelSessionRequest", id + "}").getInt("errorCode"));
        // The second cancel of the same request answers 1, as does reading an unknown id.
        assertEquals(1, call("voipCancelSessionRequest", id + "}").getInt("errorCode"));
        assertEquals(1, call("voipGetSessionRequest", "{\"sessionRequestId\":\"unknown\"}").getInt("errorCode"));
    }

    @Test
    public void aStartedSessionShowsTheMeetingAndTheLessonUntilTheLearnerLeaves() throws Exception {
        call("voipAuthorize", "{\"userId\":\"mia\"}");
        String id = book(call("voipGetNextAvailableTimes", "{}").getJSONArray("result").getLong(0))
                .getJSONObject("sessionRequest").getString("sessionRequestId");
        // The session gets two callbacks: 101 answers as it starts, 102 only when the learner
        // leaves.
        driver.callPage("javaBridge", "voipStartSession", "{\"sessionRequestId\":\"" + id + "\",\"lessonLocale\":\"en\",\"onSessionStartsCallback\":101,\"onSessionEndsCallback\":102}");
        assertEquals(0, answer(101).getInt("errorCode"));

        // The meeting screen is started from the application, and is built here from that intent.
        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LiveSessionActivity> screen = Robolectric.buildActivity(LiveSessionActivity.class, meeting).setup();
        assertTrue(driver.idleUntil(() -> lessonUrl(screen) != null));
        String url = lessonUrl(screen);
        // The lesson URL uses the server's port 8383, lesson 7 from the booking, an authToken, and
        // the requested locale as its last parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:8383/v1/lessons/7?authToken=") && url.endsWith("&locale=en"));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.mutedVideoMessage).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.mutedAudioMessage).getVisibility());

        // Going back ends the session: 102 is answered and the screen finishes.
        screen.get().onBackPressed();
        assertEquals(0, answer(102).getInt("errorCode"));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // After the screen is destroyed, none of the application's bound service connections is
        // the lesson web controller's.
        assertTrue("the lesson page lets go of the service", shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .noneMatch(connection -> connection.getClass().getName().startsWith("com.telvolor.android.livesdk.LiveWebController")));
    }

    @Test
    public void theAudioVideoTestStartsATestSession() throws Exception {
        call("voipAuthorize", "{\"userId\":\"mia\"}");
        // The audio and video test answers on callback 201 and starts the test screen from the
        // driver's activity, not from the application.
        driver.callPage("javaBridge", "voipStartAudioVideoTest", "{\"callback\":201}");
        assertEquals(0, answer(201).getInt("errorCode"));
        Intent test = shadowOf(driver.controller.get()).getNextStartedActivity();
        ActivityController<LiveTestBaseActivity> screen = Robolectric.buildActivity(LiveTestBaseActivity.class, test).setup();
        // Starting the test session shows a success result with the elapsed time in whole
        // milliseconds, and starts a meeting screen from the application.
        screen.get().findViewById(R.id.startTestSessionB).performClick();
        assertTrue(driver.idleUntil(() -> screen.get().findViewById(R.id.testBaseResultSuccess).getVisibility() == View.VISIBLE));
        String elapsed = ((TextView) screen.get().findViewById(R.id.timeElapsedMsTv)).getText().toString();
        assertTrue(elapsed, elapsed.matches("Time elapsed: \\d+ms"));

        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LiveSessionActivity> session = Robolectric.buildActivity(LiveSessionActivity.class, meeting).setup();
        // The test session's views appear in steps, so each is polled: the testing view, the
        // microphone level bar, then the countdown text.
        assertTrue(driver.idleUntil(() -> session.get().findViewById(R.id.testingViewContent).getVisibility() == View.VISIBLE));
        assertTrue(driver.idleUntil(() -> session.get().findViewById(R.id.micLevelBarSegment1) != null));
        TextView countdown = session.get().findViewById(R.id.countdownTestSessionEndTv);
        assertTrue(driver.idleUntil(() -> countdown.getText().toString().matches("The test session will end in \\d+s\\.")));
        // Ending the call finishes the meeting screen.
        session.get().findViewById(R.id.endCallB).performClick();
        assertTrue(session.get().isFinishing());
    }

    @Test
    public void aTestSessionThatAnswersAfterTheLearnerLeftChangesNothing() throws Exception {
        call("voipAuthorize", "{\"userId\":\"mia\"}");
        driver.callPage("javaBridge", "voipStartAudioVideoTest", "{\"callback\":201}");
        answer(201);
        Intent test = shadowOf(driver.controller.get()).getNextStartedActivity();
        ActivityController<LiveTestBaseActivity> screen = Robolectric.buildActivity(LiveTestBaseActivity.class, test).setup();
        screen.get().findViewById(R.id.startTestSessionB).performClick();
        // The learner leaves right after starting the test and the screen is destroyed; the SDK
        // must still stop starting a session and change nothing else.
        screen.get().findViewById(R.id.exitB).performClick();
        screen.pause().stop().destroy();
        assertTrue(driver.idleUntil(() -> !LiveSDK.getInstance().isStartingSession()));
    }
}
