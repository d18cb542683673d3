/*
 * Plays one audio clip for a JavaBridge script and reports load, finish and progress back as
 * numbered bridge callbacks. The constructor passes a JSON config to load, which resolves the url
 * against the caller's path. It then either downloads the clip through a NetworkTask (loadRemote)
 * or opens a bundled asset, and continueLoad prepares the MediaPlayer or relies on an already
 * decoded BVPlayer for a downloaded .bv file. The useBV32 flag decides which of the two players
 * every control method talks to, and mState gates play so that only a ready clip starts. System
 * pause and resume move mState between READY and PAUSED, while a CheckPositionTask polls the
 * active player on mHandler to send positions.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Action2;

public class AudioPlayer implements com.allatra.commons.audio.AudioPlayer {

    /**
     * BVPlayer sends this code to mHandler when its track reaches the end, and the handler turns
     * it into finishCallback with code 0.
     */
    public static final int BV32_AUDIO_FINISH_MSG = 1;

    /**
     * load sets PRE_READY, continueLoad sets READY unless the clip is paused, and onSystemPause
     * and onSystemResume switch between PAUSED and READY.
     */
    public static final int STATE_PRE_READY = 1000, STATE_READY = 1001, STATE_PAUSED = 1002, STATE_KILL = 1003;

    private int mState;
    private Handler mHandler;
    private final Context mContext;
    private final JavaBridge mBridge;
    private MediaPlayer mPlayer;
    private String url;

    private int loadFinishCallback;

    private NetworkTask currentAudioTask;
    private boolean mIsLoaded;

    private int finishCallback;
    /**
     * Bridge callback ids go to mBridge.performCallback. A progressCallback of 0 means progress
     * reaches only progressListener and never the bridge.
     */
    private int progressCallback = 0;
    /**
     * Milliseconds between progress polls. The default is 100, and the config's progressInterval
     * overrides it.
     */
    private int intervalReportTime = 100;

    private CheckPositionTask progressTask = null;
    private Handler bridgeHandler;

    private boolean useBV32 = false;
    private BVPlayer bvPlayer = null;

    private Action2<Integer, Integer> progressListener;



    static {
        // Runs once, when the class is first used and before any instance exists.
        System.loadLibrary("tmfe30");

        Log.d("Allatra BV32","tmfe30 library loaded");
    }

    public AudioPlayer(Context context, JavaBridge bridge, JSONObject json, String relativePath, Handler bridgeHandler) {
        mContext = context;
        mBridge = bridge;
        mPlayer = new MediaPlayer();

        // The no-argument Handler binds to the constructing thread's looper, so BVPlayer's finish
        // message and the progress polling both run on that thread.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                Log.i("Audio", "message received");

                if(msg.what == BV32_AUDIO_FINISH_MSG) {
                    reportResult(finishCallback, 0);
                }

            }
        };

        this.bridgeHandler = bridgeHandler;

        Log.i("Audio", "Audio player created with url: " + relativePath);

        load(json, relativePath);
    }

    public void load(JSONObject json, String relativePath) {

        boolean bError = false;

        try {
            // The old polling task is stopped first, so a reload never leaves two tasks posting to
            // mHandler.
            if (progressTask != null) {
                progressTask.stop();
                progressTask = null;
            }

            // Without a url, load returns before the player is reset, so the previous source and
            // callbacks stay in place while progress polling is already stopped.
            if (!json.has("url")) {
                return;
            }

            url = json.getString("url");

            if(json.has("progressInterval"))
                intervalReportTime = json.getInt("progressInterval");

            // getInt throws when the key is absent. The catch below then skips the remaining keys,
            // but loading still goes on with whatever the fields already held.
            loadFinishCallback = json.getInt("loadFinishCallback");

            finishCallback = json.getInt("finishCallback");

            if (json.has("progressCallback")) {
                progressCallback = json.getInt("progressCallback");
            }else{
                Log.i("AUDIO","No progress callback was given");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new task starts polling at once, but it only reports while a player is actually
        // playing.
        progressTask = new CheckPositionTask(mHandler, progressCallback, intervalReportTime, JavaBridge.PROGRESS_AUDIO_CALLBACK);

        mState = STATE_PRE_READY;
        mIsLoaded = false;
        // reset returns the MediaPlayer to its idle state, which setDataSource requires on a
        // reload.
        mPlayer.reset();

        if(currentAudioTask!=null){
            // An earlier download started by loadRemote is cancelled before a new source is
            // chosen.
            currentAudioTask.cancel(true);
        }

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                reportResult(loadFinishCallback, 0);
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                reportResult(finishCallback, 0);
            }
        });

        if (url.startsWith("http:")
                || url.startsWith("https:")) {
            loadRemote(url);
        } else if (relativePath.startsWith("http:")
                || relativePath.startsWith("https:")) {
            try {
                URL base = new URL(relativePath);
                URL abs = new URL(base, url);
                loadRemote(abs.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
                bError = true;
            }
        } else {
            relativePath = createRelativePath(relativePath, url);
            if (relativePath.startsWith("file:///android_asset/")) {
                try {
                    String path = relativePath.replaceFirst("file:///android_asset/", "");
                    useBV32 = false;
                    AssetFileDescriptor afd = mContext.getAssets().openFd(path);
                    afd.getFileDescriptor();
                    try {
                        // The offset and length are needed because the asset descriptor points
                        // into the package file rather than at a standalone file.
                        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        bError = true;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        bError = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        bError = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        bError = true;
                    }

                    // MediaPlayer no longer needs the descriptor once setDataSource has returned,
                    // so it can be closed here.
                    afd.close();

                    if (!bError) {
                        continueLoad();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    bError = true;
                }
            } else {
                bError = true;
            }
        }

        // Every local failure reaches the script as code 100 on loadFinishCallback.
        if (bError) {
            reportResult(loadFinishCallback, 100);
        }
    }

    private void loadRemote(final String remoteUrl) {
        Utils.NetworkResultListener listener = new Utils.NetworkResultListener() {
            @Override
            public void onDataLoaded(Context ctx, String uri) {
                boolean bError = false;
                Log.v("Allatra", "Set Audio URI: " + uri.toString());
                try {
                    if (mPlayer != null) {

                        File file;
                        file = new File(uri);

                        // A .bv download goes to a fresh BVPlayer after any previous one is
                        // stopped and released. Its decoding happens synchronously inside
                        // loadFile, so completion is reported right away instead of through
                        // onPrepared.
                        if(remoteUrl.endsWith(".bv"))
                        {
                            if (bvPlayer != null) {
                                if (bvPlayer.isPlaying())
                                    bvPlayer.stop();
                                bvPlayer.release();
                            }
                            useBV32 = true;
                            bvPlayer = new BVPlayer(AudioPlayer.this.mContext,mHandler);
                            bvPlayer.loadFile(file);
                            reportResult(loadFinishCallback, 0);

                        }else{
                            useBV32 = false;
                            FileInputStream file1 = new FileInputStream(file);
                            try {
                                mPlayer.setDataSource(file1.getFD());
                            } finally {
                                file1.close();
                            }
                        }

                        // Both paths continue here. For BV32, continueLoad only updates the state,
                        // since prepareAsync is skipped.
                        continueLoad();
                    } else {
                        bError = true;
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    bError = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    bError = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    bError = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    bError = true;
                }

                if (bError) {
                    reportResult(loadFinishCallback, 100);
                }
            }

            @Override
            public void onError(int code, long contentLength) {
                // Download failures forward the NetworkTask's own code instead of 100.
                reportResult(loadFinishCallback, code);
            }

            @Override
            public void onProgressChanged(int nPos) {

            }
        };
        currentAudioTask = new NetworkTask(mContext, remoteUrl, 152, "", "", listener, 0, null);
        currentAudioTask.execute();
    }

    /**
     * For MediaPlayer, load completion is reported later by the onPrepared listener set in load,
     * not by this method.
     */
    public void continueLoad() {
        boolean bError = false;
        try {
            if (!useBV32)
                mPlayer.prepareAsync();

            // A clip that finishes loading during a global pause, or after onSystemPause has
            // already set PAUSED, stays PAUSED until onSystemResume.
            if (JavaBridge.isGlobalPaused())
                mState = STATE_PAUSED;

            if (mState != STATE_PAUSED)
                mState = STATE_READY;

            mIsLoaded = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            bError = true;
        }

        if (bError) {
            reportResult(loadFinishCallback, 100);
        }
    }

    /**
     * The code is sent as a string. Success paths use 0, load failures use 100 or the download's
     * code, and a refused play uses 101.
     */
    public void reportResult(int callback, int err_code) {
        mBridge.performCallback(callback, String.valueOf(err_code));
    }

    @Override
    public void loadFile(String url) {

    }

    @Override
    public void loadAsset(String url) {

    }

    @Override
    public void play() {
        // reported as an error unless playback actually starts
        boolean bError = true;
        // Playback starts only from READY. Resetting the task lets positions be reported again
        // from the start after a rewind.
        try {
            Log.d("Allatra","Play started");
            if (mState == STATE_READY) {
                if (progressTask != null)
                    progressTask.reset();
                if(useBV32)
                    bvPlayer.play();
                else
                    mPlayer.start();
                bError = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bError = true;
        }

        if (bError) {
            // A play call outside READY, or one that throws, reports 101 on finishCallback.
            reportResult(finishCallback, 101);
        }
    }

    @Override
    public void setOnFinish(Action1<Integer> onFinish) {

    }

    @Override
    public void setOnLoadFinish(Action1<Integer> onLoadFinish) {

    }

    @Override
    public void pause() {
        try {
            // BVPlayer's pause toggles, so calling it while the track is not playing starts it.
            if(useBV32) {
                bvPlayer.pause();
            }else
                mPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            if(useBV32) {
                bvPlayer.stop();
            }else
            {
                // The MediaPlayer is paused and rewound rather than stopped, because a stopped
                // MediaPlayer must be prepared again before start.
                mPlayer.pause();
                mPlayer.seekTo(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        try {
            if (progressTask != null)
                progressTask.stop();

            // In BV32 mode both players are released, since mPlayer was created by the constructor
            // as well.
            if(useBV32)
            {
                if(bvPlayer.isPlaying())
                    bvPlayer.stop();
                bvPlayer.release();
                mPlayer.release();
            }else
            {
                if(mPlayer.isPlaying())
                    mPlayer.stop();
                mPlayer.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        if(useBV32)
            return bvPlayer.isPlaying();
        else
            return mPlayer.isPlaying();
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    public void onSystemPause() {
        try {
            // PRE_READY is included so that a clip still loading ends up PAUSED, a state that
            // continueLoad keeps.
            if ((mPlayer != null && isPlaying()) || mState == STATE_PRE_READY) {
                mState = STATE_PAUSED;
                pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSystemResume() {
        try {
            // If the clip is not loaded yet, the state only becomes READY, and continueLoad will
            // leave it at READY.
            if (mState == STATE_PAUSED) {
                mState = STATE_READY;
                if (mIsLoaded) {
                    play();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String createRelativePath(String base, String relative) {
        if (relative.startsWith("./")) {
            relative = relative.substring(2);
        }

        // base must contain a '/'. Otherwise lastIndexOf returns -1 and substring throws, and each
        // "../" likewise needs another slash left in the result.
        int nLastSlash = base.lastIndexOf('/');
        String result = base.substring(0, nLastSlash);
        while (relative.startsWith("../")) {
            nLastSlash = result.lastIndexOf('/');
            result = result.substring(0, nLastSlash);
            relative = relative.substring(3);
        }

        // Once the trimmed base is empty, the relative part is returned alone.
        if (result.isEmpty())
            return relative;

        // A slash is added only when relative does not already start with one.
        result += ((relative.startsWith("/")) ? "" : "/") + relative;
        return result;
    }

    @Override
    public void setProgressListener(Action2<Integer, Integer> onTrackingProgress, Integer interval) {
        // The interval argument is ignored. The listener is called from sendProgress each time the
        // position moves forward.
        progressListener = onTrackingProgress;
    }

    /**
     * Polls the active player every interval milliseconds on the given handler and reports only
     * positions that advance past the last one sent.
     */
    protected class CheckPositionTask {

        private boolean bStopped = true;
        private Handler handler;
        private int callback;
        private int prevPos;
        private int interval;
        private int callbackType;

        public CheckPositionTask(Handler handler, int callback, int interval, int callbackType) {
            this.handler = handler;
            this.callback = callback;
            this.interval = interval;
            this.prevPos = -1;
            this.callbackType = callbackType;

            bStopped = false;
            handler.postDelayed(update, interval);
        }

        private Runnable update = new Runnable() {
            public void run() {
                sendProgress();
                // The runnable reposts itself each time, so polling continues until stop removes
                // it.
                handler.postDelayed(this, interval);
            }
        };


        public void sendProgress() {
            try {
                boolean bPlaying;
                bPlaying = (mPlayer.isPlaying() || (useBV32 && bvPlayer.isPlaying()));

                if (!bStopped && bPlaying) {
                    int nCurrentPosition = -1;

                    if(useBV32)
                        nCurrentPosition = bvPlayer.getPosition();
                    else
                        nCurrentPosition = mPlayer.getCurrentPosition();

                    // Only forward movement is reported. After a rewind, positions stay silent
                    // until reset sets prevPos back to -1.
                    if (nCurrentPosition > prevPos) {
                        prevPos = nCurrentPosition;

                        int nTotalDuration = 0;

                        if(useBV32)
                            nTotalDuration = bvPlayer.getDuration();
                        else
                            nTotalDuration = mPlayer.getDuration();

                        if(progressListener != null)
                            progressListener.call(nCurrentPosition,nTotalDuration);

                        // With no bridge callback, only progressListener hears the position.
                        if (callback == 0) {
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("position", nCurrentPosition);
                        jsonObject.put("duration", nTotalDuration);
                        jsonObject.put("callback", callback);
                        Log.d("player", "position: " + nCurrentPosition + " duration:" + nTotalDuration);

                        // The bridge receives a message whose what is callbackType and whose obj
                        // is the JSON carrying position, duration and callback id.
                        Message message = bridgeHandler.obtainMessage(callbackType, jsonObject);
                        bridgeHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            bStopped = true;
            handler.removeCallbacks(update);
        }

        public void reset() {
            prevPos = -1;
        }
    }


}
