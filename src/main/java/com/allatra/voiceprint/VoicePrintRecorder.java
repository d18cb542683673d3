/*
 * Records microphone audio as 8 kHz mono 16-bit PCM on a worker thread until another thread clears
 * the recording flag, reporting through a Handler. Each 2048-byte read is scaled by the microphone
 * gain, turned into a 0..10000 volume that is posted as a notification, and appended in memory.
 * When the loop ends the audio device is released. Then either the bytes are stored for
 * getRecordedAudio and a success message is posted, or an error message says whether recording
 * failed, was cancelled or captured nothing. setRecording(true) must precede run, or the loop
 * exits at once.
 */
package com.allatra.voiceprint;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VoicePrintRecorder implements Runnable {
    private static final String TAG = "VoicePrintRecorder";

    public static final int RECORDER_RESULT_MSG = 1003;
    public static final int RECORDER_ERROR_MSG = 1002;
    public static final int VOLUME_NOTIFY_MSG = 1001;

    private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private static final int frequency = 8000;

    /**
     * Volatile because stopRecording writes these flags from the caller's thread while run polls
     * them.
     */
    private volatile boolean isRecording = false;
    private volatile boolean isCancelled = false;

    private AudioRecord recordInstance = null;
    /**
     * Last computed level, 0..10000; the API handler reads this field directly.
     */
    public volatile int volume = 0;

    private int mMicVolume = 100;

    private byte[] recordedAudio = null;

    private Handler mHandler;

    public VoicePrintRecorder(Handler handler) {
        mHandler = handler;
    }

    private void SendMessage(int msg, String result) {
        Message m = mHandler.obtainMessage(msg, result);
        mHandler.sendMessage(m);
    }

    public void setMicVolume(int volume) {
        mMicVolume = volume;
    }

    public void setRecording(boolean status) {
        if (status) {
            isCancelled = false;
        }
        isRecording = status;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Acts only while recording, so a stop that arrives after the take has ended leaves the cancel
     * flag unchanged.
     */
    public void stopRecording(boolean cancelled) {
        if (isRecording()) {
            isCancelled = cancelled;
            setRecording(false);
        }
    }

    public byte[] getRecordedAudio() {
        return recordedAudio;
    }

    /**
     * Stops only an active recording but always releases; each step swallows runtime errors so the
     * release is still tried, and clearing the field makes a repeat call do nothing.
     */
    public void TerminateRecording() {
        if (null != recordInstance) {
            try {
                if (recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recordInstance.stop();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (recordInstance != null) {
                try {
                    recordInstance.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            recordInstance = null;
        }
    }

    private void volumeNotify(byte[] buffer, int audioLength) {

        calculateVolume(buffer, audioLength);

        Message m = mHandler.obtainMessage(VOLUME_NOTIFY_MSG, null);
        m.arg1 = volume;
        mHandler.sendMessage(m);
    }

    /**
     * Takes the mean square of the samples, scales it and rounds. Example: 1024 samples all equal
     * to 1000 each add 976 after truncation, so v is 999424, which scales to 691.27 and gives 691.
     * Dividing by the sample count keeps v near the mean square, at most 32768 squared, within int
     * range.
     */
    private int calculateVolume(byte[] buffer, int readSize) {
        int v = 0;
        if (readSize == 0)
            readSize = 1;
        byte[] tempBuffer = new byte[2];
        short angle = 0;
        for (int i = 0; i < readSize; i += 2) {
            tempBuffer[0] = buffer[i];
            tempBuffer[1] = buffer[i + 1];
            try {
                angle = ByteArrayToInt(tempBuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The compound assignment truncates the running sum to int at each step.
            v += (double) angle * (double) angle / (readSize / 2.0);
        }
        double vsqrt = (double) v * 0.25 / 10 * 0.166 / (double) 6;
        volume = (int) vsqrt;
        // Rounds up only when the fraction exceeds one half.
        if (vsqrt - (double) volume > 0.5) {
            volume++;
        }
        if (volume > 10000) volume = 10000;
        if (volume < 0) volume = 0;

        return volume;
    }

    // Little-endian: b[0] is the low byte, b[1] the high byte
    public static short ByteArrayToInt(byte[] b) throws Exception {
        short arrayToInt = 0;
        int k = 1;
        for (int i = 0; i < 2; i++) {
            arrayToInt += (b[k - i] & 0xff) << (8 * (k - i));
        }
        return arrayToInt;
    }

    private void changeVolume(byte[] buffer, int legnth) {

        // 100 means unity gain. Any other value scales each little-endian 16-bit sample by
        // mMicVolume percent, clipped to the 16-bit range.
        if (mMicVolume == 100) {
            return;
        }

        for (int i = 0; i + 1 < legnth; i += 2) {
            // Example: gain 150 turns sample 30000 into 45000, which is clipped to 32767.
            long sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8)) * (long) mMicVolume / 100;
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            buffer[i] = (byte) sample;
            buffer[i + 1] = (byte) (sample >> 8);
        }
    }

    private void closeOutputStream(ByteArrayOutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        boolean isError = false;

        ByteArrayOutputStream rawOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();


        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {

            int minSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
            int bufferSize = 8192;
            // The device buffer is 8192 bytes unless the platform requires more.
            if (minSize > bufferSize) bufferSize = minSize;
            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                    channelConfiguration, audioEncoding, bufferSize);

            byte[] buffer = new byte[2048];

            recordInstance.startRecording();

            // The flag is checked once per chunk, so a stop takes effect after the current read
            // returns.
            while (isRecording) {
                int len = recordInstance.read(buffer, 0, buffer.length);

                changeVolume(buffer, len);

                volumeNotify(buffer, len);

                // A negative length is an AudioRecord error code: gain skips it, the posted volume
                // is 0, and the loop ends without setting isError, so the outcome depends on what
                // was already captured.
                if (len < 0) {
                    break;
                }
                rawOutputStream.write(buffer, 0, len);
            }

        } catch (IllegalArgumentException e) {
            isError = true;
            e.printStackTrace();
            e.toString();
        } catch (IllegalStateException e) {
            isError = true;
            e.printStackTrace();
            e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            isError = true;
        } finally {
            // Runs on every path, so the microphone is released even after an exception.
            TerminateRecording();
        }

        // Error outranks cancel, and cancel outranks an empty capture. setRecording(false) also
        // clears the flag when an exception ended the loop, so startVoice can begin a new take.
        if (isError || isCancelled || rawOutputStream.size() == 0) {
            closeOutputStream(rawOutputStream);
            closeOutputStream(bufferOutputStream);
            setRecording(false);

            if (isError) {
                SendMessage(RECORDER_ERROR_MSG, "RECORDING_ERROR");
            } else {
                String errorMessage = (isCancelled ? "RECORDING_CANCELLED" : "NO_SPEECH");
                SendMessage(RECORDER_ERROR_MSG, errorMessage);
            }
        } else {

            // Stored before the success message is posted, so the handler's getRecordedAudio call
            // gets this take's bytes.
            recordedAudio = rawOutputStream.toByteArray();

            closeOutputStream(rawOutputStream);
            closeOutputStream(bufferOutputStream);
            setRecording(false);
            SendMessage(RECORDER_RESULT_MSG, "RECORDING_SUCCESS");

            Log.v(TAG, "Exit from the recording thread");

        }
    }
}
