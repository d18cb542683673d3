/*
 * Drives one native speech front-end engine, held in a static field and shared by every instance,
 * to take 16-bit sample buffers, report a detection flag and copy out the bytes the engine
 * produces; separately it turns raw samples into a 0–100 volume level. Callers run init, then
 * start, then encode for each buffer, then stop, and release at the end.
 */
package com.allatra.qasar;

import android.util.Log;

import cn.thinkit.libtmfe.test.JNI;

public class BV32Encoder {
    private static JNI mVREngine;
    private final int DEF_BV32_BUF_SIZE = 1024;
    int detectFlag;

    static {
        System.loadLibrary("tmfe30");
        mVREngine = new JNI();
        // Engine parameter 8 is read and written back incremented by one
        int time_out = mVREngine.mfeGetParam(8);
        time_out ++;
        mVREngine.mfeSetParam(8, time_out);

    }

    public int getDetectFlag() {
        return detectFlag;
    }

    /**
     * Engine frame indices become times by multiplying by 16, so frame 10 gives 160; setMicTimeout
     * divides by the same 16.
     */
    public int getStartTime() {
        return (int) mVREngine.mfeGetStartFrame() * 16;
    }

    public int getEndTime() {
        return (int) mVREngine.mfeGetEndFrame() * 16;
    }

    /**
     * The timeout is turned into frames by integer division, so 5000 becomes 312 and anything
     * under 16 becomes 0.
     */
    public void setMicTimeout(int timeout) {
        mVREngine.mfeSetParam(3, (int) timeout / 16);
    }

    public void init() {
        mVREngine.mfeEnableNoiseDetection(false);
        mVREngine.mfeSetParam(44, 0);
        mVREngine.mfeInit(8000, 0);
        mVREngine.mfeSetParam(10, 0);
        mVREngine.mfeSetParam(2, 1000);
        mVREngine.mfeOpen();
    }

    public void release() {
        mVREngine.mfeClose();
        mVREngine.mfeExit();
    }

    public void start() {
        detectFlag = 0;
        // A non-zero result from mfeStart counts as failure and the engine is stopped again,
        // leaving detectFlag at 0.
        if (0 != mVREngine.mfeStart()) {
            mVREngine.mfeStop();
        }
    }

    public int encode(short[] buffer, int buflen, byte[] output, int start_pos) {
        mVREngine.mfeSendData(buffer, buflen);
        detectFlag = (int) mVREngine.mfeDetect();
        Log.d("Allatra BV32", "Detect flag source " + detectFlag);

        if (detectFlag >= 0) {
            // keep only the low four bits of a non-negative flag
            detectFlag -= detectFlag - (detectFlag & 0x0F);
        }
        return (int) mVREngine.mfeGetCallbackData(output, start_pos);
    }

    public void stop() {
        mVREngine.mfeStop();
    }

    public int calculateVolumeIntValue(short[] buffer, int buflen) {
        // Scales the 0–100 level by 100 and rounds half up, so 60.0 becomes 6000 and the result
        // stays within 0–10000.
        return (int) (calculateVolumeEx(buffer, buflen) * 100.0 + 0.5);
    }

    private double calculateVolume(short[] buffer, int buflen) {
        if (buflen == 0)
            buflen = 1;

        int sum = 0;
        for (int i = 0; i < buflen; i++) {
            sum += buffer[i] * buffer[i] / buflen;
        }
        sum /= 32767;
        double vol = 20 * Math.log10(sum);
        vol = (vol < (double) 0) ? (double) 0 : vol;
        vol = (vol > (double) 100) ? (double) 100 : vol;
        return (double) vol;
    }

    private double calculateVolumeEx(short[] buffer, int buflen) {
        if (buflen == 0)
            return 0.0;

        double sum = 0.0;
        for (int i = 0; i < buflen; i++) {
            sum += buffer[i] * buffer[i];
        }

        // RMS in dB relative to 32767, shifted by 50 and doubled before clamping: RMS 3277 gives
        // -20 dB, then 30, then 60; full scale gives 100; silence gives negative infinity and
        // clamps to 0.
        double vol = Math.sqrt(sum / buflen);
        vol = 50 + 20 * Math.log10(vol / 32767);
        vol *= 2;
        vol = (vol < (double) 0) ? (double) 0 : vol;
        vol = (vol > (double) 100) ? (double) 100 : vol;
        return (double) vol;
    }

    public int getBufferSize() {
        return DEF_BV32_BUF_SIZE;
    }
}
