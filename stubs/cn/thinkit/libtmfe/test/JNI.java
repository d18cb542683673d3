/* Stand-in for the native speech front end (voice detection and the speech codec, library "tmfe30"),
   which no registry serves: its JNI class in plain Java, with the methods the project calls, each
   doing the simplest form of its work. Audio is 8 kHz 16-bit mono in frames of 16 ms (128 samples);
   a frame whose RMS passes a fixed level is speech. The codec keeps one byte for each 4 samples (their
   mean's high byte), so a decoded frame encodes back to the same bytes. Its native library,
   stubs/native/tmfe30.c, is a placeholder that lets the callers' System.loadLibrary("tmfe30") succeed. */
package cn.thinkit.libtmfe.test;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class JNI {
    private static final int FRAME = 128;
    private static final int SPEECH_RMS = 1000;
    private static final int PARAM_SILENCE_FRAMES = 3;
    /** A speech end is 50 silent frames (800 ms) unless param 3 says otherwise. */
    private static final int DEFAULT_SILENCE_FRAMES = 50;

    private final Map<Integer, Integer> params = new HashMap<>();
    private final short[] frame = new short[FRAME];
    private final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
    private int framePosition;
    private int frames;
    private int startFrame = -1;
    private int endFrame = -1;
    private int silentFrames;

    public int mfeInit(int sampleRate, int mode) {
        return 0;
    }

    public int mfeExit() {
        return 0;
    }

    public int mfeOpen() {
        return 0;
    }

    public int mfeClose() {
        return 0;
    }

    /** A new task: no speech found yet, nothing encoded. */
    public int mfeStart() {
        framePosition = 0;
        frames = 0;
        startFrame = -1;
        endFrame = -1;
        silentFrames = 0;
        encoded.reset();
        return 0;
    }

    public int mfeStop() {
        return 0;
    }

    public int mfeSetParam(int type, int value) {
        params.put(type, value);
        return 0;
    }

    public int mfeGetParam(int type) {
        return params.getOrDefault(type, 0);
    }

    public int mfeEnableNoiseDetection(boolean enable) {
        return 0;
    }

    /** Takes samples in whole frames; from the start of speech on, each frame is encoded. */
    public int mfeSendData(short[] data, int count) {
        for (int i = 0; i < count; i++) {
            frame[framePosition++] = data[i];
            if (framePosition == FRAME) {
                detect();
                framePosition = 0;
                frames++;
            }
        }
        return 0;
    }

    private void detect() {
        double sum = 0;
        for (short sample : frame) sum += sample * sample;
        boolean speech = Math.sqrt(sum / FRAME) >= SPEECH_RMS;
        if (startFrame < 0 && speech) startFrame = frames;
        if (startFrame < 0 || endFrame >= 0) return;
        silentFrames = speech ? 0 : silentFrames + 1;
        int timeout = mfeGetParam(PARAM_SILENCE_FRAMES) > 0 ? mfeGetParam(PARAM_SILENCE_FRAMES) : DEFAULT_SILENCE_FRAMES;
        if (silentFrames >= timeout) endFrame = frames - silentFrames + 1;
        for (int i = 0; i < FRAME; i += 4) {
            encoded.write((frame[i] + frame[i + 1] + frame[i + 2] + frame[i + 3]) / 4 >> 8);
        }
    }

    /** 0 before speech, 1 during it, 2 once it has ended. */
    public int mfeDetect() {
        return startFrame < 0 ? 0 : endFrame < 0 ? 1 : 2;
    }

    /** Hands over what has been encoded since the last call, up to length bytes. */
    public int mfeGetCallbackData(byte[] data, int length) {
        byte[] bytes = encoded.toByteArray();
        int count = Math.min(length, bytes.length);
        System.arraycopy(bytes, 0, data, 0, count);
        encoded.reset();
        encoded.write(bytes, count, bytes.length - count);
        return count;
    }

    public int mfeGetStartFrame() {
        return Math.max(startFrame, 0);
    }

    public int mfeGetEndFrame() {
        return endFrame < 0 ? frames : endFrame;
    }

    public String mfeGetVersion() {
        return "stand-in";
    }

    public int mfeDecStart(int mode) {
        return 0;
    }

    /** Each byte gives 4 samples of its value in the high byte. */
    public int mfeDecRun(byte[] encoded, short[] decoded, int mode) {
        for (int i = 0; i < encoded.length && 4 * i + 3 < decoded.length; i++) {
            for (int j = 0; j < 4; j++) decoded[4 * i + j] = (short) (encoded[i] << 8);
        }
        return encoded.length * 4;
    }

    public int mfeDecStop(int mode) {
        return 0;
    }
}
