/*
 * Tests the microphone in a fragment. While the fragment is resumed, it records 16-bit mono PCM at
 * 8000 Hz, and every 50 ms a Handler tick reads a buffer, computes the RMS amplitude, and sets a
 * four-segment level meter. The passed view is shown once any reading exceeds 50. onResume starts
 * the recorder and the tick loop, onPause cancels the loop before stopping the recorder, and
 * onDestroy releases the recorder. The ticks use views found in onViewCreated and
 * onActivityCreated, so the loop must not run before those.
 */
package com.telvolor.android.livesdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LiveAudioTestFragment extends Fragment {

    private static final int SAMPLE_RATE = 8000;
    private static final int UPDATE_INTERVAL = 50;
    private static final int AMPLITUDE_THRESHOLD = 50;
    private static final int THRESHOLD_1 = 100;
    private static final int THRESHOLD_2 = 200;
    private static final int THRESHOLD_3 = 400;
    private static final int THRESHOLD_4 = 2000;
    private static final float ALPHA_HIDDEN_SEGMENT = 0.3f;
    private static final float ALPHA_VISIBLE_SEGMENT = 1.0f;

    /**
     * This is the minimum size in bytes for this format; the tick reuses it as a count of shorts.
     */
    private final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    private final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
            bufferSize);

    private View testPassedView;
    private View micLevelSegment1, micLevelSegment2, micLevelSegment3, micLevelSegment4;
    private TextView cameraTitleTv, micTitleTv, cameraDescTv,micSuccessTv;

    /**
     * Reposts itself after each run, forming a loop that lasts until removeCallbacks cancels it.
     */
    private Runnable updateAudio =  new Runnable() {
        @Override
        public void run() {
            // A stopped recorder ends the loop without reposting, which covers a tick that was
            // already queued or running when stop was called.
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                return;
            }

            short[] buffer = new short[bufferSize];
            // read returns the number of shorts read or a negative error code; only a positive
            // count updates the meter.
            int audioStatus = recorder.read(buffer, 0, buffer.length);
            double sum = 0;
            for (int i = 0; i < audioStatus; i++) {
                // The product is an int; the largest square, 32768 * 32768 = 1,073,741,824, still
                // fits.
                sum += buffer[i] * buffer[i];
            }
            if (audioStatus > 0) {
                // RMS amplitude of the samples read
                long amplitude = Math.round(Math.sqrt(sum / audioStatus));
                // Example: the samples 60, -60, 60, -60 give a sum of 14,400; 14,400 / 4 = 3,600,
                // whose square root is 60, and 60 > 50 passes. Once set, testPassed stays true for
                // the fragment's life.
                if (amplitude > AMPLITUDE_THRESHOLD && !testPassed) {
                    testPassed = true;
                }
                updateMicLevel(amplitude);
                if (testPassed) {
                    testPassedView.setVisibility(View.VISIBLE);
                }
            }
            // The tick is reposted even when read returned no samples.
            handler.postDelayed(updateAudio, UPDATE_INTERVAL);
        }
    };

    /**
     * Bound to the Looper of the thread that constructs the fragment; the ticks run there and
     * touch views.
     */
    private Handler handler = new Handler();
    private boolean testPassed = false;

    public LiveAudioTestFragment() {
    }

    /**
     * Recording starts before the first tick is posted, so that tick does not see the STOPPED
     * state.
     */
    public void onBecomeActive() {
        recorder.startRecording();
        handler.postDelayed(updateAudio, UPDATE_INTERVAL);
    }

    /**
     * The queued tick is removed before stopping; a tick already running then sees STOPPED and
     * does not repost.
     */
    public void onBecomeInactive() {
        handler.removeCallbacks(updateAudio);
        recorder.stop();
    }

    /**
     * Every threshold uses a strict greater-than. For example, 250 lights segments 1–2 and dims
     * 3–4 to 0.3, while exactly 100 lights none.
     */
    private void updateMicLevel(long amplitude) {
        if (amplitude > THRESHOLD_4) {
            micLevelSegment1.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment2.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment3.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment4.setAlpha(ALPHA_VISIBLE_SEGMENT);
        } else if (amplitude > THRESHOLD_3) {
            micLevelSegment1.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment2.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment3.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment4.setAlpha(ALPHA_HIDDEN_SEGMENT);
        } else if (amplitude > THRESHOLD_2) {
            micLevelSegment1.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment2.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment3.setAlpha(ALPHA_HIDDEN_SEGMENT);
            micLevelSegment4.setAlpha(ALPHA_HIDDEN_SEGMENT);
        } else if (amplitude > THRESHOLD_1) {
            micLevelSegment1.setAlpha(ALPHA_VISIBLE_SEGMENT);
            micLevelSegment2.setAlpha(ALPHA_HIDDEN_SEGMENT);
            micLevelSegment3.setAlpha(ALPHA_HIDDEN_SEGMENT);
            micLevelSegment4.setAlpha(ALPHA_HIDDEN_SEGMENT);
        } else {
            micLevelSegment1.setAlpha(ALPHA_HIDDEN_SEGMENT);
            micLevelSegment2.setAlpha(ALPHA_HIDDEN_SEGMENT);
            micLevelSegment3.setAlpha(ALPHA_HIDDEN_SEGMENT);
            micLevelSegment4.setAlpha(ALPHA_HIDDEN_SEGMENT);
        }
    }

    public static LiveAudioTestFragment newInstance() {
        return new LiveAudioTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_audio_test, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cameraTitleTv = (TextView) view.findViewById(R.id.cameraTitleTv);
        cameraDescTv = (TextView) view.findViewById(R.id.cameraDescTv);
        micTitleTv = (TextView) view.findViewById(R.id.micTitleTv);
        micSuccessTv = (TextView)view.findViewById(R.id.micSuccessTv);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has already returned the inflated layout.
        testPassedView = getView().findViewById(R.id.testPassed);
        micLevelSegment1 = getView().findViewById(R.id.micLevelBarSegment1);
        micLevelSegment2 = getView().findViewById(R.id.micLevelBarSegment2);
        micLevelSegment3 = getView().findViewById(R.id.micLevelBarSegment3);
        micLevelSegment4 = getView().findViewById(R.id.micLevelBarSegment4);
    }

    @Override
    public void onResume() {
        super.onResume();

        onBecomeActive();
    }

    @Override
    public void onPause() {
        onBecomeInactive();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        recorder.release();
        super.onDestroy();
    }

    /**
     * Requires onViewCreated to have run, since it sets text on the views found there.
     */
    void resetTextViewText(){
        cameraTitleTv.setText(R.string.camera);
        cameraDescTv.setText(R.string.make_sure_that_you_can_see_yourself_properly);
        micTitleTv.setText(R.string.microphone);
        micSuccessTv.setText(R.string.your_mic_works_and_we_can_hear_you);
    }
}
