/* Stand-in for the Zoom meeting SDK: see ZoomSDK. The meeting screen a subclass lays out (its layout holds
   the conference view, id confView): the meeting connects once the screen is up, with the learner's
   audio muted and video off; leaving ends the meeting and finishes the screen. */
package us.zoom.sdk;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

public abstract class MeetingActivity extends FragmentActivity {
    private boolean audioMuted = true;
    private boolean videoStarted;

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        MeetingService.current = this;
        new Handler().post(this::onMeetingConnected);
    }

    protected boolean isAlwaysFullScreen() {
        return true;
    }

    protected void onMeetingConnected() {
    }

    protected void onAudioStatusChanged() {
    }

    protected void onMyVideoStatusChanged() {
    }

    protected boolean isAudioMuted() {
        return audioMuted;
    }

    protected boolean getIsVideoStarted() {
        return videoStarted;
    }

    protected void muteAudio(boolean mute) {
        audioMuted = mute;
        onAudioStatusChanged();
    }

    protected void muteVideo(boolean mute) {
        videoStarted = !mute;
        onMyVideoStatusChanged();
    }

    /** Ends the meeting for everyone. */
    protected void endCall() {
        finish(true);
    }

    /** The leave button: the learner leaves the meeting. */
    protected void onClickLeave() {
        leaveCall();
    }

    public void leaveCall() {
        finish(false);
    }

    public void finish(boolean modal) {
        if (MeetingService.current == this) MeetingService.current = null;
        finish();
    }
}
