package com.allatra.platformapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.allatra.driver.AppDriver;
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

import java.util.HashMap;
import java.util.Map;

import servers.TutoringServer;

/** Live tutoring: VoipAPI's calls through the Live SDK, its service and the local tutoring server. */
@RunWith(RobolectricTestRunner.class)
public class VoipTest {
    private final Map<Integer, JSONObject> answers = new HashMap<>();
    private TutoringServer server;
    private AppDriver driver;
    private VoipAPI voip;
    private int callbacks;

    @Before
    public void start() throws Exception {
        server = new TutoringServer(8383, "YOUR_DEVELOPMENT_CLIENT_ID", "YOUR_DEVELOPMENT_CLIENT_SECRET");
        driver = AppDriver.page("lesson.html");
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject answer = (JSONObject) msg.obj;
                answers.put(answer.optInt("callback"), answer);
            }
        };
        voip = new VoipAPI(driver.activity(), handler);
        assertEquals(0, call(json -> voip.initialize(driver.activity(), json), "{\"LiveSDKTarget\":\"sandbox\"}").getInt("errorCode"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private interface Call {
        void run(String json);
    }

    /** Calls with a new resultCallback and returns its answer. */
    private JSONObject call(Call call, String json) throws Exception {
        int callback = ++callbacks;
        call.run(new JSONObject(json).put("resultCallback", callback).toString());
        assertTrue("no answer to " + json, driver.idleUntil(() -> answers.containsKey(callback)));
        return answers.get(callback);
    }

    private JSONObject book(long startAt) throws Exception {
        return call(voip::createSessionRequest, "{\"userId\":\"mia\",\"userName\":\"Mia\",\"lessonId\":\"7\",\"sessionStartAt\":" + startAt
                + ",\"learnerPhotoUrl\":\"\"}");
    }

    private static String lessonUrl(ActivityController<LiveSessionActivity> screen) {
        WebView lesson = screen.get().findViewById(R.id.contentWebview);
        return lesson == null ? null : shadowOf(lesson).getLastLoadedUrl();
    }

    @Test
    public void aLearnerIsAuthorizedOnceAndDeauthorized() throws Exception {
        assertEquals(0, call(voip::authorize, "{\"userId\":\"mia\"}").getInt("errorCode"));
        assertEquals(2, call(voip::authorize, "{\"userId\":\"mia\"}").getInt("errorCode"));
        JSONArray times = call(voip::getNextAvailableTimes, "{}").getJSONArray("result");
        assertEquals(6, times.length());
        assertTrue(times.getLong(0) > System.currentTimeMillis());

        assertEquals(0, call(voip::deauthorize, "{}").getInt("errorCode"));
        assertEquals(1, call(voip::getNextAvailableTimes, "{}").getInt("errorCode"));
    }

    @Test
    public void aSessionRequestIsBookedReadRatedAndCancelled() throws Exception {
        call(voip::authorize, "{\"userId\":\"mia\"}");
        long startAt = call(voip::getNextAvailableTimes, "{}").getJSONArray("result").getLong(0);
        JSONObject booked = book(startAt).getJSONObject("sessionRequest");
        assertEquals(20 * 60 * 1000, booked.getLong("sessionEndAt") - booked.getLong("sessionStartAt"));
        assertTrue(Math.abs(booked.getLong("sessionStartAt") - startAt) < 1000);
        // The first teacher is taken at that time, so a second booking gets the other one; a third fails.
        String secondTeacher = book(startAt).getJSONObject("sessionRequest").getJSONObject("teacher").getString("name");
        assertTrue(!secondTeacher.equals(booked.getJSONObject("teacher").getString("name")));
        assertEquals(1, book(startAt).getInt("errorCode"));

        String id = "{\"sessionRequestId\":\"" + booked.getString("sessionRequestId") + "\"";
        assertEquals(booked.getString("sessionRequestId"), call(voip::getSessionRequest, id + "}").getJSONObject("sessionRequest").getString("sessionRequestId"));
        assertEquals(0, call(voip::sendSessionFeedback, id + ",\"callQuality\":\"poor\",\"teacherWasUnderstandable\":true,\"teacherHelpfulness\":\"okay\"}").getInt("errorCode"));
        assertEquals(0, call(voip::cancelSessionRequest, id + "}").getInt("errorCode"));
        assertEquals(1, call(voip::cancelSessionRequest, id + "}").getInt("errorCode"));
        assertEquals(1, call(voip::getSessionRequest, "{\"sessionRequestId\":\"unknown\"}").getInt("errorCode"));
    }

    @Test
    public void aStartedSessionShowsTheMeetingAndTheLessonUntilTheLearnerLeaves() throws Exception {
        call(voip::authorize, "{\"userId\":\"mia\"}");
        String id = book(call(voip::getNextAvailableTimes, "{}").getJSONArray("result").getLong(0))
                .getJSONObject("sessionRequest").getString("sessionRequestId");
        voip.startSession("{\"sessionRequestId\":\"" + id + "\",\"lessonLocale\":\"en\",\"onSessionStartsCallback\":101,\"onSessionEndsCallback\":102}");
        assertTrue(driver.idleUntil(() -> answers.containsKey(101)));
        assertEquals(0, answers.get(101).getInt("errorCode"));

        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LiveSessionActivity> screen = Robolectric.buildActivity(LiveSessionActivity.class, meeting).setup();
        assertTrue(driver.idleUntil(() -> lessonUrl(screen) != null));
        String url = lessonUrl(screen);
        assertTrue(url, url.startsWith("http://127.0.0.1:8383/v1/lessons/7?authToken=") && url.endsWith("&locale=en"));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.mutedVideoMessage).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.mutedAudioMessage).getVisibility());

        screen.get().onBackPressed();
        assertTrue(driver.idleUntil(() -> answers.containsKey(102)));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void theAudioVideoTestStartsATestSession() throws Exception {
        call(voip::authorize, "{\"userId\":\"mia\"}");
        voip.startAudioVideoTest(driver.activity(), "{\"callback\":201}");
        Intent test = shadowOf(driver.activity()).getNextStartedActivity();
        ActivityController<LiveTestBaseActivity> screen = Robolectric.buildActivity(LiveTestBaseActivity.class, test).setup();
        screen.get().findViewById(R.id.startTestSessionB).performClick();
        assertTrue(driver.idleUntil(() -> screen.get().findViewById(R.id.testBaseResultSuccess).getVisibility() == View.VISIBLE));

        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LiveSessionActivity> session = Robolectric.buildActivity(LiveSessionActivity.class, meeting).setup();
        assertTrue(driver.idleUntil(() -> session.get().findViewById(R.id.testingViewContent).getVisibility() == View.VISIBLE));
        assertTrue(driver.idleUntil(() -> session.get().findViewById(R.id.micLevelBarSegment1) != null));
        session.get().findViewById(R.id.endCallB).performClick();
        assertTrue(session.get().isFinishing());
    }
}
