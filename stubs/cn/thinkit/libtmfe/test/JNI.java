/* Stand-in for the native speech front end (voice detection and BV32 codec, library "tmfe30"), which no
   registry serves: the Java side of its JNI with the methods the project calls. The native library is
   not part of this build, so the callers' System.loadLibrary("tmfe30") fails as on a device without it. */
package cn.thinkit.libtmfe.test;

public class JNI {
    public native int mfeInit(int sampleRate, int mode);

    public native int mfeExit();

    public native int mfeOpen();

    public native int mfeClose();

    public native int mfeStart();

    public native int mfeStop();

    public native int mfeSetParam(int type, int value);

    public native int mfeGetParam(int type);

    public native int mfeEnableNoiseDetection(boolean enable);

    public native int mfeSendData(short[] data, int count);

    public native int mfeDetect();

    public native int mfeGetCallbackData(byte[] data, int length);

    public native int mfeGetStartFrame();

    public native int mfeGetEndFrame();

    public native String mfeGetVersion();

    public native int mfeDecStart(int mode);

    public native int mfeDecRun(byte[] encoded, short[] decoded, int mode);

    public native int mfeDecStop(int mode);
}
