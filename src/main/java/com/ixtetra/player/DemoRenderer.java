/*
 * Hosts a native video player inside a GL surface renderer. Surface size changes go to
 * nativeResize. Each onDrawFrame posts the player's load-finished callback to parent's thread,
 * registers the native callbacks, initializes the player, and runs nativePlayerMain on
 * Globals.fileName with the tuning fields below. When that call returns, it calls
 * nativePlayerExit. The playback controls forward to native methods, and bPaused decides whether
 * play() resumes or restarts from position 0. Both posted callbacks dereference parent and player,
 * so the constructor must receive non-null values.
 */
package com.ixtetra.player;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.allatra.platformapi.VideoPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer extends GLSurfaceView_SDL.Renderer {

    /**
     * Set only by pause() and cleared only by stop(); play() reads it but never changes it.
     */
    private boolean bPaused = false;

    /**
     * Set by exitApp just before nativeDone; nothing in this class reads it.
     */
    public boolean usergeneratedexitApp = false;

    //player variables
    private int loopselected = 2;
    private static int skipFrames = 0;
    private static int rgb565 = 1;// 0 is 32 bit, 1 is 16 bit
    private static int yuvRgbAsm = 0;
    private static int skipBidirFrames = 0;
    /**
     * These queue limits are byte counts passed unchanged to nativePlayerMain; for example, 50 *
     * 1024 = 51,200 and 3000 * 1024 = 3,072,000.
     */
    private static int queueSizeMin = 50 * 1024;  // 50 Kb
    private static int queueSizeAudio = 512 *1024;
    private static int queueSizeMax = 3000 * 1024; // 3000 Kb
    private static int queueSizeTotal = 25000 * 1024; // ~25 Mb
    public static int fastMode = 0;
    public static int debugMode = 1;
    /**
     * The default 0 equals AV_SYNC_TYPE_AUDIO below.
     */
    public static int syncType = 0;
    public static int debugVideoMode = 1;
    public static int seekDuration = 0;
    /**
     * The literal 2 matches AV_FFMPEG_SWS_FAST_BILINEAR; the literal, not the constant, is what
     * reaches nativePlayerMain.
     */
    public static int ffmpegFlags = 0x00000002; //Fast Bilinear

    /* App Values*/
    public boolean fileInfoUpdated = false;
    private GLSurfaceView parent = null;
    private VideoPlayer player = null;

    private static final int AV_SYNC_TYPE_AUDIO = 0;
    private static final int AV_SYNC_TYPE_VIDEO = 1;
    private static final int AV_SYNC_TYPE_EXTERNAL = 2;

    private static final int AV_FFMPEG_SWS_BICUBIC = 0x00000000;
    private static final int AV_FFMPEG_SWS_BILINEAR = 0x00000001;
    private static final int AV_FFMPEG_SWS_FAST_BILINEAR = 0x00000002;



    /**
     * The Surface was created.
     */
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
    {
        System.out.println("Surface Created");
    }


    private static int[] queueSizeTable = {
            50, 100, 150, 200, 256, 380, 500, 620, 750, 870, 1024, 1500, 2048, 3000, 4000, 5000, 8000, 10000, 12000, 14000, 15000, 20000
    };

    /**
     * The Surface was resized; passes the new size to the native player.
     */
    public void onSurfaceChanged(final GL10 gl, final int width, final int height)
    {
        System.out.println("OnSurfaceChanged");
        nativeResize(width, height);
    }

    public void onDrawFrame(final GL10 gl)
    {

            System.out.println("Inside on DrawFrame");

        // post queues the Runnable on the thread that owns parent, so raiseLoadFinishCallback runs
        // there rather than on this rendering thread.
        parent.post(new Runnable() {

            @Override
            public void run() {

                System.out.println("load finish callback");
                    player.raiseLoadFinishCallback(0);
                }
            });

            // Each draw runs a full cycle in a fixed order: register callbacks, init, main, exit.
            // The rendering thread stays inside nativePlayerMain for as long as that call runs.
            nativeInitJavaCallbacks();
            nativePlayerInit(Globals.dbSubtitleFont, 1, 11, Globals.dbSubtitleEncoding, rgb565);
        System.out.println("Player Filename:"+Globals.fileName);
            // seekPos is fixed at 0, so every run starts at the beginning of the file. The
            // arguments are positional and must follow the nativePlayerMain declaration exactly.
            int NativePlayerMainValue =  nativePlayerMain(Globals.fileName, loopselected, 0, skipFrames, rgb565,yuvRgbAsm, skipBidirFrames, queueSizeMin,queueSizeMax,queueSizeTotal,queueSizeAudio,fastMode,debugMode,syncType,seekDuration,ffmpegFlags);
            System.out.println("Returned from NativePlayerMainValue: "+NativePlayerMainValue);
            nativePlayerExit();


    }

    /**
     * Converts the boolean result of SwapBuffers to 1 or 0.
     */
    public int swapBuffers()
    {
        return super.SwapBuffers() ? 1 : 0;
    }


    /**
     * Unlike exit(), this marks the shutdown as user-requested before calling nativeDone.
     */
    public void exitApp()
    {
        System.out.println("Calling nativeDone");
        this.usergeneratedexitApp = true;
        nativeDone();
    }


    /**
     * Has no effect beyond logging and always reports 1.
     */
    public int exitFromNativePlayerView()
    {
        System.out.println("Inside exitFromNativePlayerView()");
        return 1;
    }


    public native int nativePlayerPlay();
    public native int nativePlayerPause();

    public native int nativePlayerRewind();
    public native int nativePlayerForward();

    public native int nativePlayerNext();
    public native int nativePlayerPrev();

    public native int nativePlayerSetAspectRatio(int widht);

    public native int nativePlayerSeek(int seekPos);
    public native int nativePlayerDuration();
    public native int nativePlayerTotalDuration();

    /**
     * When not paused, this seeks to 0 first, so playback restarts. Because play() leaves bPaused
     * set, every play() after a pause resumes without seeking until stop() runs.
     */
    public void play() {
        Log.d("DemoRenderer", "play");
        if(!bPaused) {
            nativePlayerSeek(0);
            nativePlayerPlay();
        }else {
            nativePlayerPlay();
        }
    }

    /**
     * Pauses and clears bPaused, so the next play() seeks back to 0.
     */
    public void stop() {
        nativePlayerPause();
        bPaused = false;

    }
    /**
     * Marks the pause so that the next play() continues from the current position.
     */
    public void pause() {
        nativePlayerPause();
        bPaused = true;

    }

    /**
     * Ends native playback without setting usergeneratedexitApp.
     */
    public void exit() {
        nativeDone();

    }


    private native int nativePlayerInit(String subtitlePath,int language, int decoderType, int bufferSize,int format);
    private native int nativePlayerMain(String fileName, int loopselect, int seekPos, int skipFrames, int rgb565, int yuvRgbAsm, int skipBidirFrames, int queueSizeMin, int queueSizeMax, int queueSizeTotal, int queueSizeAudio, int fastMode,  int debugMode, int syncType, int seekDuration, int ffmpeg_flags);
    private native int nativePlayerExit();
    private native void nativeDone();
    private native void nativeResize(int w, int h);
    private native void nativeInitJavaCallbacks();



    /**
     * Replaces the view that both posted callbacks run on.
     */
    public void setSurfaceView (GLSurfaceView parent) {
        this.parent = parent;
    }

    /**
     * Posts the finish callback and returns 1 at once, before that callback has run.
     */
    public int nativePlayerEndPlaying() {

        System.out.println("Inside nativePlayerEndPlaying");
        parent.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("finish playing callback");
                                            player.raiseFinishCallback(0);
                                        }
                                    });

        return 1;
    }

    public DemoRenderer (GLSurfaceView parent, VideoPlayer player) {
        System.out.println("DemoRenderer instance created:");
        this.parent = parent;
        this.player = player;
    }
}
