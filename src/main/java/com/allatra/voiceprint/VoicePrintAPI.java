/*
 * Drives voiceprint sessions for a host engine. init parses the server address and builds a
 * recorder and a networker that both report to one main-looper handler. startRecognizing stores
 * the callback ids, user id and request type, then starts the recorder thread. When the recorder
 * posts its audio, the handler passes it, with the stored type and user id, to a networker thread,
 * and turns that thread's progress, result and error messages into engine callbacks. init must run
 * first: until then, or after release, starting, stopping and sending do nothing.
 */
package com.allatra.voiceprint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicePrintAPI {
    public static final String TAG = "VoicePrintAPI";

    // Callback ids as the caller names them, answered in the caller's engine.
    private String initCallback;
    private String finishCallback;
    private String progressCallback;
    private String infoCallback;
    private String volumeCallback;
    private String engineId;
    private String host;
    private int port;
    private String action;
    private String userId;
    private VoicePrintRecorder sRecorderInstance;
    private VoicePrintNetworker sNetworkerInstance;

    private Thread mRecorderThread;
    private Thread mNetworkerThread;


    /**
     * Drops the recorder, networker and thread references without stopping threads already
     * running; afterwards the null-guarded methods return early until init runs again.
     */
    public void release() {

        if (null != sRecorderInstance) {
            sRecorderInstance = null;
            mRecorderThread = null;
        }
        if (null != sNetworkerInstance) {
            mNetworkerThread = null;
            sNetworkerInstance = null;
        }
    }

    public void init(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // Read first, so that a bad host answers this call's callback.
            initCallback = obj.optString("resultCallback", null);
            engineId = obj.optString("engineId", null);

            // voiceprintHost must be "host:port"; a missing key yields an empty string whose split
            // has one token, so hostTokens[1] throws and the catch answers 1, as does a
            // non-numeric port.
            String pesqHost = obj.optString("voiceprintHost");
            String[] hostTokens = pesqHost.split(":");
            host = hostTokens[0];
            port = Integer.parseInt(hostTokens[1]);

            Log.v(TAG, "Init");

            sRecorderInstance = new VoicePrintRecorder(mHandler);
            // The networker's constructor checks connectivity; when offline it queues an error
            // message that the handler later answers on initCallback with 1, after the 0 sent
            // below.
            sNetworkerInstance = new VoicePrintNetworker(mHandler, host, port);

            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(initCallback, engineId), String.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(initCallback, engineId), String.valueOf(1));
        }
    }

    public void startRecognizing(String params) {
        Log.v(TAG, "startRecognizing");
        try {
            JSONObject obj = new JSONObject(params);
            progressCallback = obj.optString("progressCallback", null);
            volumeCallback = obj.optString("volumeCallback", null);
            finishCallback = obj.optString("finishCallback", null);
            infoCallback = obj.optString("infoCallback", null);
            engineId = obj.optString("engineId", null);

            // type must name a VoicePrintAction constant, but it is only checked when the
            // recording is sent; a missing key gives an empty string, valueOf throws, and
            // finishCallback gets the exception message.
            userId = obj.optString("userId");
            action = obj.optString("type");

            startVoice();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void stopRecognizing() {
        Log.v(TAG, "stopRecognizing");
        recStop(false);
    }

    public void stopAndSendToASR() {
        Log.v(TAG, "stopAndSendToASR");
        recStop(true);
    }

    public void deleteVoicePrint(String params) {
        Log.v(TAG, "deleteVoicePrint");
        try {
            JSONObject obj = new JSONObject(params);

            userId = obj.optString("userId");
            // The server's answer goes to this call's own callback.
            finishCallback = obj.optString("resultCallback", null);
            engineId = obj.optString("engineId", null);
            // A delete sends no audio; it still needs init to have run, because sendDataToServer
            // returns when there is no recorder.
            sendDataToServer("delete", userId, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorder's volume lies in 0..10000, so dividing by 100 reports 0..100; for example 691
     * becomes 6. When not recording, the callback still fires with 0.
     */
    private void recognize_volume_callback() {
        int volume = 0;
        if (null != sRecorderInstance && sRecorderInstance.isRecording()) {
            volume = sRecorderInstance.volume;
        }
        EngineCore.INSTANCE.invokeCallback(new CallbackDTO(volumeCallback, engineId), String.valueOf(volume / 100));
    }

    /**
     * Only drops the thread reference; the recorder object stays, so startVoice can run a new
     * thread on it.
     */
    private void stopRecorder() {
        if (null != sRecorderInstance) {
            mRecorderThread = null;
        }
    }

    private void startVoice() {
        // Keeps a second thread from being started on the same recorder while one is recording.
        if (isRecording()) {
            Log.d(TAG, "startVoice: already in recording state ");
            return;
        }

        if (null != sRecorderInstance) {
            // Setting the flag before start clears any earlier cancel and makes the run loop's
            // condition true from its first check.
            sRecorderInstance.setRecording(true);
            mRecorderThread = new Thread(sRecorderInstance);
            mRecorderThread.start();

            Log.v(TAG, "start recorder thread");
        }
    }

    public boolean isRecording() {
        if (null != sRecorderInstance) {
            return sRecorderInstance.isRecording();
        }
        return false;
    }

    /**
     * sendData true stops with cancelled false, so the recorder posts its audio and the handler
     * sends it; false marks the take cancelled and the recorder reports RECORDING_CANCELLED. Does
     * nothing unless recording.
     */
    public void recStop(boolean sendData) {
        if (null != sRecorderInstance) {
            sRecorderInstance.stopRecording(!sendData);
        }
    }

    /**
     * The setters run before start, so the worker thread sees them; setAction throws
     * IllegalArgumentException for a name that is not a constant.
     */
    private void sendDataToServer(String action, String userId, byte[] data) {

        if (null == sRecorderInstance) {
            return;
        }

        sNetworkerInstance.setAction(action);
        sNetworkerInstance.setUserId(userId);
        sNetworkerInstance.setData(data);

        mNetworkerThread = new Thread(sNetworkerInstance);
        mNetworkerThread.start();

        Log.v(TAG, "start networker thread");
    }

    /**
     * Bound to the main looper, whichever thread first touches this object. All callbacks below
     * run there, never on the worker threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The recorder stores its audio before posting this message; the catch below
                // handles an unknown type rejected by setAction.
                case VoicePrintRecorder.RECORDER_RESULT_MSG:
                    if (null == sRecorderInstance) {
                        break;
                    }
                    try {
                        sendDataToServer(action, userId, sRecorderInstance.getRecordedAudio());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        // Texts are wrapped in double quotes so the callback receives a quoted
                        // string.
                        EngineCore.INSTANCE.invokeCallback(new CallbackDTO(finishCallback, engineId), "\"" + e.getMessage() + "\"");
                        stopRecorder();
                    }
                    break;
                case VoicePrintRecorder.RECORDER_ERROR_MSG:
                    String error = (String) msg.obj;
                    EngineCore.INSTANCE.invokeCallback(new CallbackDTO(finishCallback, engineId), "\"" + error + "\"");
                    stopRecorder();
                    break;

                case VoicePrintRecorder.VOLUME_NOTIFY_MSG:
                    recognize_volume_callback();
                    break;

                case VoicePrintNetworker.VOICEPRINT_RESULT_MSG:
                    String result = (String) msg.obj;
                    EngineCore.INSTANCE.invokeCallback(new CallbackDTO(finishCallback, engineId), "\"" + result + "\"");
                    stopRecorder();
                    break;

                // Networker errors are reported on initCallback as 1, not on finishCallback.
                case VoicePrintNetworker.VOICEPRINT_ERROR_MSG:
                    EngineCore.INSTANCE.invokeCallback(new CallbackDTO(initCallback, engineId), String.valueOf(1));
                    break;

                case VoicePrintNetworker.VOICEPRINT_RECOGNIZING_MSG:
                    Log.v(TAG, "Sending audio");

                    EngineCore.INSTANCE.invokeCallback(new CallbackDTO(progressCallback, engineId), "\"RECOGNIZING\"");
                    break;

                default:
                    break;
            }
        }
    };
}
