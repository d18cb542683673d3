package com.allatra.qasarlegacy;

import android.util.Log;

import cn.thinkit.libtmfe.test.JNI;

public class BV32Encoder {
    /**
     * A single engine is shared by every BV32Encoder instance. It is created once in the static
     * block below.
     */
    private static JNI mVREngine;
    private final int DEF_BV32_BUF_SIZE = 1024;
    int detectFlag;

    public int getDetectFlag() {
        return detectFlag;
    }

    /**
     * Detect start time
     *
     * @return start frame multiplied by 16
     */
    public int getStartTime() {
        return mVREngine.mfeGetStartFrame() * 16;
    }

    /**
     * Detect end time
     *
     * @return end frame multiplied by 16
     */
    public int getEndTime() {
        return mVREngine.mfeGetEndFrame() * 16;
    }

    /**
     * Set microphone timeout value
     *
     * @param time timeout, passed to the engine in units of 16
     */
    public void setMicTimeout(int time) {
        // Integer division, e.g. 1200 -> 75; any value below 16 becomes 0.
        mVREngine.mfeSetParam(3, time / 16);
    }

    /**
     * BV32 Codec Initialize.First you should instantiate BV32Encoder object
     * before execute this method.
     */
    public void init() {
        mVREngine.mfeEnableNoiseDetection(false);
        mVREngine.mfeSetParam(44, 0);
        mVREngine.mfeInit(8000, 0);
        mVREngine.mfeSetParam(10, 0);
        mVREngine.mfeSetParam(2, 1000);
        // release() undoes this by calling mfeClose and then mfeExit.
        mVREngine.mfeOpen();

    }

    /**
     * Codec library release.Please execute this method in your program exit.
     */
    public void release() {
        mVREngine.mfeClose();
        mVREngine.mfeExit();
    }

    /**
     * Let the decoder prepare a new decoding task
     */
    public void start() {
        // Cleared so a flag from the previous task is not read before the first encode.
        detectFlag = 0;
        if (mVREngine.mfeStart() != 0) mVREngine.mfeStop();
    }

    /**
     * @param input  Raw Data input buffer
     * @param count  Data length
     * @param output Encoded Data output buffer
     * @param outlen Buffer size
     * @return Encoded Data length
     */
    public int encode(short[] input, int count, byte[] output, int outlen) {
        mVREngine.mfeSendData(input, count);
        detectFlag = mVREngine.mfeDetect();
        Log.d("Allatra BV32", "Detect flag source " + detectFlag);
        if (detectFlag >= 0) {
            // Keeps the remainder modulo 16, e.g. 35 -> 3. Negative flags pass through unchanged.
            detectFlag = detectFlag - (detectFlag / 16) * 16;
        }
        return mVREngine.mfeGetCallbackData(output, outlen);

    }

    public void stop() {
        mVREngine.mfeStop();
    }

    public int calculateVolumeIntValue(short[] pcm, int count) {
        double volume = calculateVolumeEx(pcm, count);
        // Rounds half up from the 0..100 scale to an int of 0..10000, e.g. 42.345 -> 4235.
        return (int) (volume * 100 + 0.5);
    }
    private double calculateVolume(short[] pcm, int count) {
        double volume = 0;
        int sum = 0;
        short value;
        if (count == 0) count = 1;
        for (int i = 0; i < count; i++) {
            value = pcm[i];
            sum += (value * value) / count;
        }
        volume = 20 * Math.log10(sum / Short.MAX_VALUE);
        if (volume < 0) volume = 0;
        if (volume > 100) volume = 100;
        return volume;
    }
    private double calculateVolumeEx(short[] pcm, int count) {
        double volume = 0;
        double sum = 0;
        short value;
        // Empty input returns 0 without dividing by zero.
        if (count == 0) return volume;
        for (int i = 0; i < count; i++) {
            value = pcm[i];
            sum += value * value;
        }
        // RMS amplitude of the samples.
        double amplitude = Math.sqrt(sum / count);
        // Level in dB relative to full scale. Silence gives log10(0) = -Infinity, which the clamp
        // below turns into 0.
        volume = 20 * Math.log10(amplitude / Short.MAX_VALUE);
        // Maps -50..0 dB onto 0..100, e.g. -20 dB -> (30) * 2 = 60.
        volume += 50;//[-50 + 50] --> [0 100]
        volume *= 2;
        if (volume < 0) volume = 0;
        if (volume > 100) volume = 100;
        return volume;

    }

    public int getBufferSize() {
        return DEF_BV32_BUF_SIZE;
    }

    static {
        // Runs once, when the class is loaded, before any instance method can reach the engine.
        System.loadLibrary("tmfe30");
        mVREngine = new JNI();
        Log.d("Allatra BV32", "BV32 version: " + mVREngine.mfeGetVersion());
        mVREngine.mfeSetParam(8, mVREngine.mfeGetParam(8) + 1);

    }
}
