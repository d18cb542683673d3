/*
 * Hosts the meeting screen of the meeting SDK's MeetingActivity next to a lesson content area, and
 * switches between a timed audio/video test session and a real lesson session. On creation it
 * wires the buttons and builds a LiveSessionController, which binds to the service and later calls
 * back onFetchedShouldOpenTestSession and onUpdatedLocale on this activity. The chosen mode
 * decides which fragment is added to the lesson container and whether a countdown runs that ends
 * the call. Each orientation change lays the meeting video and the bottom content side by side in
 * landscape or stacks them in portrait.
 */
package com.telvolor.android.livesdk;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import us.zoom.sdk.MeetingActivity;

public class LiveSessionActivity extends MeetingActivity implements LiveSessionController.Listener {

    private static final String WEB_FRAGMENT = "webFragment";
    private static final String AUDIO_TEST_FRAGMENT = "audioTestFragment";
    private static final int VIDEO_HEIGHT_PORTRAIT = 250;
    private static final int VIDEO_WIDTH_LANDSCAPE = 400;
    private static final int FILL_LINEAR_LAYOUT_PARENT = 0;
    /**
     * One minute, 1 * 60 * 1000 = 60000 ms: how long a test session lasts before the countdown
     * ends the call.
     */
    static private final long TIME_TO_END_TEST = 1 * 60 * 1000;

    private LinearLayout parentLayout;
    private FrameLayout meetingLayout;
    private LinearLayout bottomContent, testingViewContent;
    /**
     * Set only by the controller callback; until it arrives the value is false, so pausing or
     * pressing the end button does not end the call.
     */
    private boolean isTestSession;
    private Button unmuteAudioB, unmuteVideoB;
    private Button endCallB;
    private TextView countdownTestSessionEndTv;
    private LiveSessionController controller;

    @Override
    protected int getLayout() {
        return R.layout.activity_live_session;
    }

    private CountDownTimer countdownTimer;

    private LiveWebFragment webFragment;
    private LiveAudioTestFragment audioTestFragment;

    /**
     * Called on the main thread from the controller's result receiver once the service answers; a
     * service failure arrives here as false, so the real session layout is the fallback.
     */
    @Override
    public void onFetchedShouldOpenTestSession(boolean shouldOpenTestSession) {
        if (shouldOpenTestSession) {
            isTestSession = true;
            layoutAsTestSession();
        } else {
            isTestSession = false;
            layoutAsRealSession();
        }
    }

    /**
     * Re-reads the string resources after the controller has applied the new locale, so the
     * buttons and the audio test fragment show the new language; audioTestFragment is null in a
     * real session, hence the check.
     */
    @Override
    public void onUpdatedLocale(Locale locale) {
        if (endCallB != null)
            endCallB.setText(R.string.end_session_test);
        if (unmuteAudioB != null)
            unmuteAudioB.setText(R.string.zm_btn_unmute_audio);
        if (unmuteVideoB != null)
            unmuteVideoB.setText(R.string.zm_btn_start_video);
        if (audioTestFragment != null)
            audioTestFragment.resetTextViewText();
    }

    /**
     * Reuses a fragment restored from saved state and adds it only if it is not already attached,
     * so a recreated activity does not stack two copies. The countdown targets 60000 ms from now,
     * and setupCountdown ignores the call while a timer already runs.
     */
    private void layoutAsTestSession() {
        testingViewContent.setVisibility(View.VISIBLE);
        if (audioTestFragment == null)
            audioTestFragment = LiveAudioTestFragment.newInstance();
        if (!audioTestFragment.isAdded())
            getSupportFragmentManager().beginTransaction().add(R.id.lessonContent, audioTestFragment).commit();
        updateLayout(getResources().getConfiguration().orientation);
        setupCountdown(new Date(new Date().getTime() + TIME_TO_END_TEST));
    }

    /**
     * Same reuse and add-once logic as the test layout, but it hides the testing view and starts
     * no countdown.
     */
    private void layoutAsRealSession() {
        testingViewContent.setVisibility(View.GONE);
        if (webFragment == null)
            webFragment = LiveWebFragment.newInstance();
        if (!webFragment.isAdded())
            getSupportFragmentManager().beginTransaction().add(R.id.lessonContent, webFragment).commit();
        updateLayout(getResources().getConfiguration().orientation);
    }

    /**
     * The layout is set for the current orientation here, before the controller reports the
     * session type; the mode-specific fragment is added only when that callback arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setNunitoFont(this);
        super.onCreate(savedInstanceState);
        this.controller = new LiveSessionController(this, this);
        parentLayout = findViewById(R.id.parentLayout);
        meetingLayout = findViewById(R.id.meetingContent);
        bottomContent = findViewById(R.id.bottomContent);
        testingViewContent = findViewById(R.id.testingViewContent);
        countdownTestSessionEndTv = findViewById(R.id.countdownTestSessionEndTv);

        unmuteAudioB = findViewById(R.id.mutedAudioMessage);
        unmuteAudioB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteAudio(false);
            }
        });
        unmuteVideoB = findViewById(R.id.mutedVideoMessage);
        unmuteVideoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteVideo(false);
            }
        });

        endCallB = findViewById(R.id.endCallB);
        endCallB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end button acts only in a test session; in a real session its clicks are
                // ignored.
                if (isTestSession)
                    endCall();
            }
        });

        // Restores the fragment references, so layoutAsTestSession and layoutAsRealSession find
        // them already added instead of creating new ones.
        if (savedInstanceState != null) {
            webFragment = (LiveWebFragment) getSupportFragmentManager().getFragment(savedInstanceState, WEB_FRAGMENT);
            audioTestFragment = (LiveAudioTestFragment) getSupportFragmentManager().getFragment(savedInstanceState, AUDIO_TEST_FRAGMENT);
        }

        updateLayout(getResources().getConfiguration().orientation);
    }

    @Override
    protected boolean isAlwaysFullScreen() {
        // The meeting screen shares space with the lesson content, so it is never forced to full screen
        return false;
    }

    @Override
    protected void onPause() {
        // A test session does not outlive the activity being paused: the call is ended first.
        if (isTestSession)
            endCall();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so that onFinish cannot call endCall after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig.orientation);
    }

    /**
     * The parent orientation is set first, then each child's params are changed in place; because
     * the params objects are mutated rather than reassigned, requestLayout is what makes the
     * change take effect.
     */
    private void updateLayout(int orientation) {

        updateParentLayout(orientation);
        updateMeetingLayout(orientation);
        updateExerciseLayout(orientation);
        updateVideoDimensions(orientation);
        parentLayout.requestLayout();
    }

    /**
     * Sizes the video view the same way as the meeting container: landscape gives full height and
     * 400 dp of width converted to pixels, portrait gives full width and 250 dp of height. Any
     * other orientation value leaves the params untouched.
     */
    private void updateVideoDimensions(int orientation) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.confView).getLayoutParams();
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = Utils.dpToPixels(VIDEO_WIDTH_LANDSCAPE, LiveSessionActivity.this);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = Utils.dpToPixels(VIDEO_HEIGHT_PORTRAIT, LiveSessionActivity.this);
                break;
        }
    }

    private void updateParentLayout(int orientation) {

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                parentLayout.setOrientation(LinearLayout.VERTICAL);
                break;
        }
    }

    private void updateMeetingLayout(int orientation) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) meetingLayout.getLayoutParams();
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.width = Utils.dpToPixels(VIDEO_WIDTH_LANDSCAPE, LiveSessionActivity.this);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = Utils.dpToPixels(VIDEO_HEIGHT_PORTRAIT, LiveSessionActivity.this);
                break;
        }
    }

    /**
     * Gives the bottom content 0 along the parent's layout axis (width in landscape, height in
     * portrait) and full extent across it. With the meeting container fixed at 400 dp or 250 dp,
     * the content's size along that axis is left to the layout rather than set by these params.
     */
    private void updateExerciseLayout(int orientation) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomContent.getLayoutParams();
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.width = FILL_LINEAR_LAYOUT_PARENT;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = FILL_LINEAR_LAYOUT_PARENT;
                break;
        }
    }

    /**
     * On connect, a muted microphone is unmuted once, then both unmute buttons are set from the
     * current state.
     */
    @Override
    protected void onMeetingConnected() {
        super.onMeetingConnected();
        if (isAudioMuted()) {
            muteAudio(false);
        }
        updateUnmuteAudioButtonVisibility();
        updateUnmuteVideoButtonVisibility();
    }

    @Override
    protected void onAudioStatusChanged() {
        super.onAudioStatusChanged();
        updateUnmuteAudioButtonVisibility();
    }

    /**
     * Visible only while audio is muted; tapping it calls muteAudio(false).
     */
    private void updateUnmuteAudioButtonVisibility() {
        if (isAudioMuted()) {
            unmuteAudioB.setVisibility(View.VISIBLE);
        } else {
            unmuteAudioB.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMyVideoStatusChanged() {
        super.onMyVideoStatusChanged();
        updateUnmuteVideoButtonVisibility();
    }

    /**
     * Shown while the user's own video is not started; tapping it calls muteVideo(false).
     */
    private void updateUnmuteVideoButtonVisibility() {
        if (!getIsVideoStarted()) {
            unmuteVideoB.setVisibility(View.VISIBLE);
        } else {
            unmuteVideoB.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the fragments under the fixed keys that onCreate reads back; only fragments that were
     * created are stored, which matches the null results onCreate tolerates.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webFragment != null)
            getSupportFragmentManager().putFragment(outState, WEB_FRAGMENT, webFragment);
        if (audioTestFragment != null)
            getSupportFragmentManager().putFragment(outState, AUDIO_TEST_FRAGMENT, audioTestFragment);
    }

    /**
     * Back goes through the meeting's leave handling instead of closing the activity directly.
     */
    @Override
    public void onBackPressed() {
        onClickLeave();
    }

    /**
     * Tells the web fragment that the session was left before the superclass finishes; in a test
     * session there is no web fragment, so nothing is notified.
     */
    @Override
    public void finish(boolean modal) {
        if (webFragment != null)
            webFragment.onSessionLeft();
        super.finish(modal);
    }


    /**
     * A null end date or an already running timer makes this a no-op, so a running countdown is
     * never restarted. The duration is end minus now, about 60000 ms for a test session, ticking
     * each second.
     */
    void setupCountdown(@Nullable Date end) {
        if (end == null) return;
        if (countdownTimer != null) return;

        long startTime = end.getTime() - new Date().getTime();

        countdownTimer = new CountDownTimer(startTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left through integer division, e.g. 59400 ms gives 59.
                countdownTestSessionEndTv.setText(getString(R.string.test_session_will_end_in) + (int) (millisUntilFinished / 1000) + "s" + getString(R.string.test_session_will_end_in_post));
            }

            @Override
            public void onFinish() {
                // Cleared before endCall so the field no longer refers to a finished timer and
                // onDestroy has nothing to cancel.
                countdownTimer = null;
                endCall();
            }
        };
        countdownTimer.start();
    }
}
