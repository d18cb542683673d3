/*
 * Embeds a video view into a FrameLayout and reports results to page script by loading
 * "javascript:NativeBridge.resultForCallback(...)" URLs into the WebView. The constructor reads
 * the box geometry and display mode from JSON, then load starts a NetworkTask whose listener
 * receives the video path string. USE_FFMPEG decides whether that path drives a native SDL surface
 * with a GL renderer or a MeasuredVideoView. computeSize builds pixel layout params,
 * setLayoutParams adds the view, and on the VideoView path initPlayer attaches the prepare and
 * completion listeners and sets mState. Playback commands check mState and report failures through
 * the finish callback; system pause/resume save and restore state, and release/onDestroy tear down
 * pending work through shutdown.
 */
package com.allatra.platformapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixtetra.player.AudioThread;
import com.ixtetra.player.DemoRenderer;
import com.ixtetra.player.GLSurfaceView_SDL;
import com.ixtetra.player.Globals;
import com.allatra.helper.Utils;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsFactory;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer {
    private Context mContext;
    private FrameLayout mLayout;
    private WebView mWebView;
    private String url;
    /**
     * Set once in the constructor; every playback, visibility and shutdown method branches on it
     * to pick the native surface path or the VideoView path.
     */
    public boolean USE_FFMPEG = false;

    private AudioThread mAudioThread;
    private GLSurfaceView_SDL mSurfaceView;
    private DemoRenderer glRenderer;

    /**
     * Zero means no progress reporting: a CheckPositionTask is created only when this is nonzero,
     * and only when the VideoView is first created.
     */
    private int progressCallback = 0;
    private VideoPlayer.CheckPositionTask progressTask;
    /**
     * Shared by the progress task and the seek poller, so both run on the thread that first
     * created it.
     */
    private Handler mHandler;
    private Handler bridgeHandler;
    /**
     * The latest playSeek poller, kept so a new seek or shutdown can remove it before it pauses
     * the player.
     */
    private Runnable mSeekRunnable;

    /**
     * One-shot gates: load and play set them true, and the matching listener clears them when
     * raising a callback, so each load or play reports at most once.
     */
    private boolean loadFinishCallbackAllowed = true;
    private boolean finishCallbackAllowed = true;

    /**
     * Passed to initPlayer as isOldAPI; the calls in this class pass ANY_API, so the pad resize in
     * onPrepared is skipped.
     */
    public static final boolean IS_OLD_API = true;
    public static final boolean IS_NEW_API = false;

    /**
     * Milliseconds between progress checks; 1000 unless load gets "progressInterval".
     */
    private int intervalReportTime = 1000;
    public static final boolean ANY_API = false;
    /**
     * Script callback ids put into the resultForCallback URL; they stay 0 until load reads them.
     */
    private int loadFinishCallback;
    private int finishCallback;

    /**
     * Pixel box the video is placed in; computeSize and computePadParams read these.
     */
    private String displayMode;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Zero or less inserts the view behind existing children; positive brings it to the front.
     */
    private int zOrder;

    private MeasuredVideoView mPlayer;
    /**
     * True once setVideoPath succeeded or the native surface was set up; onSystemResume only
     * restarts playback when it is set.
     */
    private boolean mIsLoaded;
    /**
     * Makes the next play rewind to position 0, so stop behaves as a rewind rather than a plain
     * pause.
     */
    private boolean mIsStopped;
    /**
     * Moves from UNINITIALIZED to PRE_READY in load, to READY or PAUSED in initPlayer, and between
     * PAUSED and READY through system pause and resume.
     */
    private int mState = STATE_UNINITIALIZED;
    public static final int STATE_UNINITIALIZED = 1000;
    public static final int STATE_PRE_READY = 1001;
    public static final int STATE_READY = 1002;
    public static final int STATE_PAUSED = 1003;
    public static final int STATE_KILL = 1004;
    /**
     * The fetch in flight; a new load or shutdown cancels it, and initPlayer clears it once the
     * path is handed to the player.
     */
    private NetworkTask mCurrentVideoTask;

    /**
     * Reads geometry before loading; a missing key throws at that key, so the fields after it keep
     * their defaults (0, or null for displayMode) while load still runs.
     */
    public VideoPlayer(Context context, FrameLayout layout, WebView webView, JSONObject params, Handler mExecuteCmdHandler) {
        mContext = context;
        mLayout = layout;
        mWebView = webView;
        bridgeHandler = mExecuteCmdHandler;
        // Only the SPID string "1015" selects the native renderer path; any other value uses
        // VideoView.
        USE_FFMPEG = Settings.getSPID(mContext).equals("1015");
        try {
            left = params.getInt("left");
            top = params.getInt("top");
            width = params.getInt("width");
            height = params.getInt("height");
            zOrder = params.getInt("zOrder");

            displayMode = params.getString("displayMode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        load(params);
    }

    /**
     * Requires "url", "loadFinishCallback" and "finishCallback"; if one is missing the
     * JSONException ends in load error 100, sent with whatever loadFinishCallback held before.
     */
    public void load(JSONObject params) {
        boolean error = false;

        // Re-armed so this load can report completion once, even if a previous load already
        // reported.
        loadFinishCallbackAllowed = true;

        try {
            url = params.getString("url");
            if (params.has("progressInterval")) {
                intervalReportTime = params.getInt("progressInterval");
            }
            loadFinishCallback = params.getInt("loadFinishCallback");
            finishCallback = params.getInt("finishCallback");
            if (params.has("progressCallback")) {
                progressCallback = params.getInt("progressCallback");
            } else {
                Log.i("VIDEO", "No progress callback was given");
            }

            // Set before the fetch starts, so an onSystemPause during the download still records
            // the player as active.
            mState = STATE_PRE_READY;
            mIsLoaded = false;
            // Cancels the earlier fetch before a new one starts.
            if (mCurrentVideoTask != null) {
                mCurrentVideoTask.cancel(true);
            }
            Utils.NetworkResultListener mNetworkResultListener = new Utils.NetworkResultListener() {
                @Override
                public void onDataLoaded(Context context, String videoUri) {
                    final String videoPath = videoUri;
                    Log.v("Allatra", "Set Video URI: " + videoPath.toString());
                    boolean error = false;
                    try {
                        // Globals.fileName is set before any renderer setup. The first load builds
                        // the SDL stack; a reload exits the old renderer, swaps in a new surface
                        // and reattaches the same renderer before re-adding it.
                        if (USE_FFMPEG) {
                            Globals.fileName = videoPath;
                            if (mSurfaceView == null) {
                                initSDL();
                                computeSize(videoPath);
                            } else {
                                glRenderer.exit();
                                mLayout.removeView(mSurfaceView);
                                mSurfaceView = new GLSurfaceView_SDL(mContext);
                                mSurfaceView.setRenderer(glRenderer);
                                glRenderer.setSurfaceView(mSurfaceView);
                                computeSize(videoPath);
                            }
                            // The renderer plays the file once its surface is drawn.
                            mIsLoaded = true;

                        } else {
                            // The first load creates the view and the optional progress task, then
                            // computeSize adds it and calls initPlayer; a reload stops the current
                            // video and reuses the view in place, keeping its layout.
                            if (mPlayer == null) {
                                mPlayer = new MeasuredVideoView(mContext);

                                if (progressCallback != 0) {
                                    mHandler = new Handler();
                                    progressTask = new VideoPlayer.CheckPositionTask(mHandler, progressCallback, intervalReportTime, JavaBridge.PROGRESS_VIDEO_CALLBACK);
                                }
                                computeSize(videoPath);
                            } else {
                                mPlayer.stopPlayback();
                                initPlayer(videoPath, ANY_API);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = true;
                    }
                    // Any exception in this listener, including from computeSize or initSDL,
                    // reaches the page as load error 100.
                    if (error) {
                        reportLoadErrorResult(100);
                    }

                }

                @Override
                public void onError(int errorCode, long networkStatus) {
                    reportLoadErrorResult(errorCode);
                }

                @Override
                public void onProgressChanged(int progress) {

                }
            };
            // The NetworkTask performs the download and calls the listener above with the result
            // or an error code.
            mCurrentVideoTask = new NetworkTask(mContext, url, 152,
                    "", "", mNetworkResultListener, 0, null);
            mCurrentVideoTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
            error = true;
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        if (error) {
            reportLoadErrorResult(100);
        }
    }

    /**
     * Sizes the view to width x height px, then displayMode picks the placement:
     * "center_horizontal" uses only the top margin with horizontal gravity, "center_vertical" only
     * the left margin with vertical gravity, "pad" swaps in aspect-fit params from
     * computeVideoSize, and any other value uses both margins. Each branch ends in
     * setLayoutParams, which adds the view, so getCurrentView must already be non-null.
     */
    private void computeSize(String videoPath) {
        PercentParams params = PercentParamsFactory.create(mLayout , getCurrentView());
        params.percent().percent_width = new DimensionUnit(width, "px");
        params.percent().percent_height = new DimensionUnit(height, "px");
        if (displayMode.equals("center_horizontal")) {
            params.percent().margin_top = new DimensionUnit(top, "px");
            params.percent().gravity = Gravity.CENTER_HORIZONTAL;
            setLayoutParams(videoPath, params, ANY_API);
        } else if (displayMode.equals("center_vertical")) {
            params.percent().margin_left = new DimensionUnit(left, "px");;
            params.percent().gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(videoPath, params, ANY_API);
        } else if (displayMode.equals("pad")) {
            setLayoutParams(videoPath, computeVideoSize(videoPath), ANY_API);
        } else {
            params.percent().margin_top = new DimensionUnit(top, "px");
            params.percent().margin_left = new DimensionUnit(left, "px");
            setLayoutParams(videoPath, params, ANY_API);
        }
    }

    /**
     * Native libraries are loaded before the audio thread and surface are built. mContext must be
     * an Activity for the cast, and the renderer gets this player as its back reference.
     */
    private void initSDL() {

        //Load libraries
        Globals.LoadNativeLibraries();

        System.out.println("native libraries loaded");

        mAudioThread = new AudioThread((Activity) mContext);

        System.out.println("Audio thread initialized");

        mSurfaceView = new GLSurfaceView_SDL(mContext);
        glRenderer = new DemoRenderer(mSurfaceView, this);
        mSurfaceView.setRenderer(glRenderer);

        System.out.println("Set the surface view renderer");

        mSurfaceView.setFocusable(true);
        mSurfaceView.requestFocus();
    }

    /**
     * With loadFinishCallback 7 and code 100 this loads
     * "javascript:NativeBridge.resultForCallback(7,[100])".
     */
    private void reportLoadErrorResult(int errorCode) {
        String javaScriptCode = String.format("javascript:NativeBridge.resultForCallback(%s,[%s])",
                loadFinishCallback, errorCode);
        Log.d("Allatra", "_VIDEO load error callBack " + javaScriptCode);
        mWebView.loadUrl(javaScriptCode);
    }

    /**
     * Same URL format as the load error, but addressed to finishCallback, so playback failures
     * reach the page's finish handler.
     */
    private void reportPlaybackErrorResult(int errorCode) {
        String javaScriptCode = String.format("javascript:NativeBridge.resultForCallback(%s,[%s])",
                finishCallback, errorCode);
        Log.d("Allatra", "_VIDEO playback error callBack " + javaScriptCode);
        mWebView.loadUrl(javaScriptCode);
    }

    /**
     * On the VideoView path and only in STATE_READY, this seeks, starts, and polls every 50 ms
     * until the position lies within 50 ms of interval, then pauses and raises the finish callback
     * once. For example, desiredPosition 10000 and interval 15000 stop at a position between 14950
     * and 15050. In STATE_PAUSED nothing happens and no error is sent; the native path does
     * nothing.
     */
    public void playSeek(final int desiredPosition, final int interval) {
        finishCallbackAllowed = true;
        boolean error = false;
        try {
            if (USE_FFMPEG) {
            } else {
                if (mPlayer == null || mState == STATE_PRE_READY || mState == STATE_UNINITIALIZED) {
                    error = true;
                } else {
                    if (mState == STATE_READY) {
                        mPlayer.seekTo(desiredPosition);
                        mIsStopped = false;
                        mPlayer.start();

                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                if (Math.abs(mPlayer.getCurrentPosition() - interval) <= 50) {
                                    try {
                                        if (mPlayer != null) {
                                            mPlayer.pause();
                                            // This branch does not repost, so removing any queued
                                            // copy ends the polling loop.
                                            mHandler.removeCallbacks(this);
                                            if (finishCallbackAllowed) {
                                                finishCallbackAllowed = false;
                                                raiseFinishCallback(0);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mHandler.removeCallbacks(this);
                                    }
                                } else {
                                    mHandler.postDelayed(this, 50);
                                }
                            }
                        };
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }
                        // Removing the old poller first keeps one seek target at a time, so an
                        // earlier seek cannot pause the player at its own end point.
                        if (mSeekRunnable != null) {
                            mHandler.removeCallbacks(mSeekRunnable);
                        }
                        mSeekRunnable = r;
                        mHandler.postDelayed(r, 50);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        if (error) {
            reportPlaybackErrorResult(101);
        }

    }

    /**
     * Re-arms the finish gate so completion of this run is reported. In STATE_PAUSED the VideoView
     * is not started and no error is sent, because onSystemResume calls play again.
     */
    public void play() {
        finishCallbackAllowed = true;
        boolean error = false;
        try {
            if (USE_FFMPEG) {
                glRenderer.play();
            } else {
                if (mPlayer == null || mState == STATE_PRE_READY || mState == STATE_UNINITIALIZED) {
                    error = true;
                } else {
                    if (mState == STATE_READY) {
                        // After stop the video restarts from the beginning rather than where it
                        // was paused.
                        if (mIsStopped) {
                            mPlayer.seekTo(0);
                        }
                        mIsStopped = false;
                        mPlayer.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        if (error) {
            reportPlaybackErrorResult(101);
        }
    }

    /**
     * Leaves mState unchanged and sends no callback, even when the call fails.
     */
    public void pause() {
        try {
            if (USE_FFMPEG) {
                glRenderer.pause();
            } else {
                if (mPlayer != null) {
                    mPlayer.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the VideoView path stop only pauses and sets mIsStopped; the rewind happens on the next
     * play.
     */
    public void stop() {
        try {
            if (USE_FFMPEG) {
                glRenderer.stop();
            } else {
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                mIsStopped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE also removes the view from layout, while playback state is left as it is.
     */
    public void hide() {
        try {
            if (USE_FFMPEG) {
                if (mSurfaceView != null) {
                    mSurfaceView.setVisibility(View.GONE);
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values outside 0..100 are ignored. MeasuredVideoView.setVolume uses the MediaPlayer captured
     * in onPrepared.
     */
    public void setVolume(int volume) {
        if (mPlayer != null && volume >= 0 && volume <= 100)
            mPlayer.setVolume(volume);
    }

    public void unhide() {
        try {
            if (USE_FFMPEG) {
                if (mSurfaceView != null) {
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is recorded when the player is idle, so the matching resume does nothing in that
     * case.
     */
    public void onSystemPause() {
        // A load still in progress also counts as active, so that onSystemResume can restore it.
        // initPlayer later replaces STATE_PAUSED with the global pause state. A loaded FFMPEG
        // renderer counts as playing.
        if ((mPlayer != null && mPlayer.isPlaying()) || (mState == STATE_PRE_READY) || (USE_FFMPEG && mIsLoaded)) {
            mState = STATE_PAUSED;
            pause();
        }
    }

    /**
     * Only a pause recorded by onSystemPause is undone here.
     */
    public void onSystemResume() {
        if (mState == STATE_PAUSED) {
            mState = STATE_READY;
            // Resumes playback only if setVideoPath already succeeded, or the FFMPEG renderer was
            // set up. Otherwise initPlayer sets the state when loading completes.
            if (mIsLoaded)
                play();
        }
    }

    /**
     * Stops progress reporting first, then shuts down and also removes the VideoView from the
     * layout.
     */
    public void release() {
        if (progressTask != null) {
            progressTask.stop();
        }
        shutdown(true);
    }

    /**
     * Same as release, except that the VideoView is left in the layout.
     */
    public void onDestroy() {
        if (progressTask != null) {
            progressTask.stop();
        }
        shutdown(false);
    }

    /**
     * Stops the seek poller and cancels the fetch before stopping playback, so neither can act on
     * the player afterwards. The native path always removes its surface, whatever removeFromParent
     * is. Any exception raised here, such as a renderer that was never created, is caught and
     * printed.
     */
    private void shutdown(boolean removeFromParent) {
        try {
            if (mHandler != null && mSeekRunnable != null) {
                mHandler.removeCallbacks(mSeekRunnable);
            }
            if (mCurrentVideoTask != null) {
                mCurrentVideoTask.cancel(true);
            }
            if (USE_FFMPEG) {
                glRenderer.exitApp();
                mLayout.removeView(mSurfaceView);
            } else {
                if (mPlayer != null) {
                    mPlayer.stopPlayback();
                    if (mLayout != null && removeFromParent) {
                        mLayout.removeView(mPlayer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting starts in the constructor. Each tick sends a message to bridgeHandler whose what is
     * callbackType and whose object is {position, duration, callback}, but only while playing and
     * only when the position changed. It reposts until stop is called.
     */
    protected class CheckPositionTask {

        private Handler handler;
        private int callback;
        private int callbackType;
        private int interval;
        private int prevPos;

        public CheckPositionTask(Handler targetHandler, int jsCallback, int repeatInterval, int cbType) {
            handler = targetHandler;
            callback = jsCallback;
            interval = repeatInterval;
            // Starting at -1 makes the first observed position, even 0, count as a change.
            prevPos = -1;
            callbackType = cbType;
            handler.postDelayed(update, interval);
        }

        public void stop() {
            handler.removeCallbacks(update);
        }

        private Runnable update = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPlayer.isPlaying()) {
                        int currPos = mPlayer.getCurrentPosition();
                        // A paused or stalled video keeps the same position, so with interval 1000
                        // two reads of 5000 send only one message.
                        if (currPos != prevPos) {
                            prevPos = currPos;
                            int duration = mPlayer.getDuration();
                            JSONObject params = new JSONObject();
                            params.put("position", currPos);
                            params.put("duration", duration);
                            params.put("callback", callback);
                            bridgeHandler.sendMessage(bridgeHandler.obtainMessage(
                                    callbackType, params));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduled outside the try, so an exception from the player does not end the
                // loop.
                handler.postDelayed(this, interval);
            }
        };
    }


    /**
     * Reads a frame through MediaMetadataRetriever to learn the real video size, using 640x480
     * when no frame or a zero dimension comes back. An exception from setDataSource propagates
     * after the retriever is released, and the load listener reports it as error 100.
     */
    @SuppressLint("NewApi")
    public PercentParams computeVideoSize(String videoPath) {
        int realWidth = 0;
        int realHeight = 0;

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoPath);
            Bitmap src = metaRetriever.getFrameAtTime();
            if (src != null) {
                realHeight = src.getHeight();
                realWidth = src.getWidth();
            }
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (realWidth == 0 || realHeight == 0) {
            realWidth = 640;
            realHeight = 480;
        }
        return computePadParams(realWidth, realHeight);
    }

    /**
     * Aspect-fits the video inside the width x height box and centres it. For a 1280x720 box and
     * 1440x1080 video the video is narrower, so adjustedWidth = 1440*720/1080 = 960 and
     * margin_left = left + 160. For a 1920x800 video it is wider, so adjustedHeight =
     * 800*1280/1920 = 533 (integer division) and margin_top = top + 93.
     */
    public PercentParams computePadParams(int videoWidth, int videoHeight) {
        double videoRatio = (double) width / (double) height;
        PercentParams params = PercentParamsFactory.create(mLayout , getCurrentView());
        params.percent().percent_width = new DimensionUnit(videoWidth, "px");
        params.percent().percent_height = new DimensionUnit(videoHeight, "px");

        if ((double) videoWidth / videoHeight > videoRatio) {
            int adjustedHeight = videoHeight * width / videoWidth;
            params.percent().percent_height = new DimensionUnit(adjustedHeight, "px");

            params.percent().percent_width = new DimensionUnit(width, "px");

            params.percent().margin_left = new DimensionUnit(left, "px");
            params.percent().margin_top = new DimensionUnit(top + (height - adjustedHeight) / 2, "px");
        } else {
            int adjustedWidth = videoWidth * height / videoHeight;
            params.percent().percent_width = new DimensionUnit(adjustedWidth, "px");

            params.percent().percent_height = new DimensionUnit(height, "px");

            params.percent().margin_left = new DimensionUnit(left + (width - adjustedWidth) / 2, "px");
            params.percent().margin_top = new DimensionUnit(top, "px");
        }
        return params;
    }

    /**
     * Index 0 places the view behind children already in the layout; otherwise it is appended and
     * raised. Only the VideoView path goes on to initPlayer, since the native surface plays
     * through its renderer.
     */
    public void setLayoutParams(String videoPath, PercentParams layoutParams, boolean isOldAPI) {
        View currentView = getCurrentView();
        if (zOrder <= 0)
            mLayout.addView(currentView, 0, (ViewGroup.LayoutParams) layoutParams);
        else {
            mLayout.addView(currentView, (ViewGroup.LayoutParams) layoutParams);
            mLayout.bringChildToFront(currentView);
        }
        if (!USE_FFMPEG) {
            initPlayer(videoPath, isOldAPI);
        }
    }

    /**
     * Returns null until the view for the active path has been created.
     */
    public View getCurrentView() {
        if (USE_FFMPEG) {
            return mSurfaceView;
        } else
            return mPlayer;
    }

    /**
     * Code 0 reports a successful load; onPrepared passes 100 when the pad resize failed.
     */
    public void raiseLoadFinishCallback(final int errorCode) {
        String javaScriptCode = String.format("javascript:NativeBridge.resultForCallback(%s,[%s])",
                loadFinishCallback, errorCode);
        Log.d("Allatra", "_VIDEO load finish callBack" + javaScriptCode);
        mWebView.loadUrl(javaScriptCode);
    }

    /**
     * Raised with 0 by completion and by the playSeek end point, each guarded by
     * finishCallbackAllowed.
     */
    public void raiseFinishCallback(final int errorCode) {
        String javaScriptCode = String.format("javascript:NativeBridge.resultForCallback(%s,[%s])",
                finishCallback, errorCode);
        Log.d("Allatra", "_VIDEO finish callBack " + javaScriptCode);
        mWebView.loadUrl(javaScriptCode);
    }

    /**
     * onMeasure takes the size from the measure spec rather than the video's aspect ratio, so the
     * view fills exactly the pixel box set in its layout params.
     */
    public class MeasuredVideoView extends VideoView {

        /**
         * Captured in onPrepared; stays null until the video has been prepared.
         */
        private MediaPlayer mediaPlayer;
        private boolean muted = false;

        public MeasuredVideoView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);

            setMeasuredDimension(width, height);
        }

        public boolean isMuted() {
            return muted;

        }

        /**
         * Maps 0..100 to a logarithmic gain: 1 - ln(100 - v)/ln(100). v=100 and v=99 give 1.0 (ln
         * 1 = 0), v=90 gives 1 - ln10/ln100 = 0.5, v=50 about 0.15, and v=0 gives 0.
         */
        public void setVolume(int volume) {
            volume = 100 - volume;
            double log = volume > 0 ? Math.log((double) volume) : 0;
            double denominator = Math.log(100);
            final float vol = (float) (1 - (log/denominator));
            mediaPlayer.setVolume(vol, vol);
        }

    }

    /**
     * Listeners are attached before setVideoPath so they catch this video's prepare and completion
     * events. onPrepared stores the MediaPlayer, optionally resizes, rewinds and reports load
     * success once; onCompletion reports finish once per play.
     */
    public void initPlayer(String videoPath, boolean isOldAPI) {
        Log.d("Allatra", "_VIDEO initPlayer videoPath=" + videoPath + " isOldAPI=" + isOldAPI);
        boolean error = false;
        try {
            if (mPlayer != null) {
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.mediaPlayer = mp;
                        Log.d("Allatra", "_VIDEO onPrepared called, allowed=" + loadFinishCallbackAllowed);
                        boolean error = false;

                        try {
                            if (isOldAPI) {
                                final PercentParams layoutParams = computePadParams(mp.getVideoWidth(), mp.getVideoHeight());
                                mPlayer.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            error = true;
                        }
                        // Rewinds to the start so playback begins from position 0.
                        mPlayer.seekTo(0);
                        if (loadFinishCallbackAllowed) {
                            loadFinishCallbackAllowed = false;
                            raiseLoadFinishCallback(error ? 100 : 0);

                        }
                    }
                });

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("Allatra", "_VIDEO onCompletion called, allowed=" + finishCallbackAllowed);
                        if (finishCallbackAllowed) {
                            finishCallbackAllowed = false;
                            raiseFinishCallback(0);
                        }
                    }
                });
            }
            try {
                mPlayer.setVideoPath(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            // Under a global pause the state becomes PAUSED, so play does nothing until
            // onSystemResume sets READY and, with mIsLoaded set, calls play.
            if (!error && mPlayer != null) {
                boolean paused = JavaBridge.isGlobalPaused();

                mState = paused ? STATE_PAUSED : STATE_READY;
                mIsLoaded = true;
                mPlayer.requestFocus();
            }
            // Dropping the reference means a later load or shutdown will not cancel a fetch that
            // has already finished.
            mCurrentVideoTask = null;
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }
        if (error) {
            reportLoadErrorResult(100);

        }
    }
}
