/*
 * Connects a JavaBridge caller to a voice-print recorder and a network client, each run as a
 * Runnable on its own thread. init parses the server address and creates both workers.
 * startRecognizing stores callback ids, the user id and the action, then starts the recorder
 * thread. The workers report back through mHandler, which forwards progress, volume, results and
 * errors to the bridge. A finished recording goes to sendDataToServer, which starts a networker
 * thread carrying the audio. Callback ids, userId and action are fields shared by the public calls
 * and the handler, so each startRecognizing call replaces the values that a running session
 * reports to.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allatra.voiceprint.VoicePrintNetworker;
import com.allatra.voiceprint.VoicePrintRecorder;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicePrintAPI {

    public final static String TAG = "VoicePrintAPI";


    private Thread mRecorderThread;
    private Thread mNetworkerThread;
    /**
     * init creates both workers together. While sRecorderInstance is null, startVoice, recStop and
     * sendDataToServer do nothing.
     */
    private VoicePrintRecorder sRecorderInstance;
    private VoicePrintNetworker sNetworkerInstance;

    private String host;
    private int port;

    /**
     * Ids passed to mBridge.performCallback. optInt turns a missing key into 0, and each later
     * call overwrites the stored ids.
     */
    private int progressCallback, volumeCallback, finishCallback, initCallback, infoCallback;
    private String userId, action;

    private JavaBridge mBridge;
    private Context mContext;

    // Messages posted by the recorder and networker threads
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VoicePrintNetworker.VOICEPRINT_RECOGNIZING_MSG: {
                    Log.v(TAG, "Sending audio");

                    // Callback arguments are given as JSON text: strings are quoted, numbers are
                    // plain digits.
                    mBridge.performCallback(progressCallback, "\"RECOGNIZING\"");
                    break;
                }

                case VoicePrintRecorder.RECORDER_RESULT_MSG: {
                    // A result that arrives after release has cleared the recorder is dropped.
                    if (sRecorderInstance == null) break;
                    try {
                        // Uploads the recording with the action and userId stored by the last
                        // startRecognizing. An IllegalArgumentException raised while starting the
                        // upload goes to finishCallback as a quoted message.
                        sendDataToServer(action, userId,
                                sRecorderInstance.getRecordedAudio());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        mBridge.performCallback(finishCallback, JSONObject.quote(e.getMessage()));
                        stopRecorder();
                    }
                    break;
                }

                case VoicePrintRecorder.RECORDER_ERROR_MSG: {
                    String error = (String) msg.obj;

                    // JSONObject.quote escapes the text and wraps it in double quotes, so the
                    // bridge receives a JSON string literal.
                    mBridge.performCallback(finishCallback, JSONObject.quote(error));
                    stopRecorder();
                    break;
                }

                case VoicePrintRecorder.VOLUME_NOTIFY_MSG: {
                    recognize_volume_callback();
                    break;
                }

                case VoicePrintNetworker.VOICEPRINT_RESULT_MSG: {
                    String response = (String) msg.obj;

                    // The server response is passed through as a quoted string and is not parsed.
                    mBridge.performCallback(finishCallback, JSONObject.quote(response));

                    stopRecorder();
                    break;
                }

                case VoicePrintNetworker.VOICEPRINT_ERROR_MSG: {
                    // Network errors go to the init callback with code 1, the same code init uses
                    // for its own failures, and not to finishCallback.
                    mBridge.performCallback(initCallback, String.valueOf(1));
                    break;
                }
            }
        }
    };

    public VoicePrintAPI(Context context, JavaBridge javaBridge, Handler handler) {
        mBridge = javaBridge;
        mContext = context;
    }


    /**
     * Clears the worker and thread references. Until init runs again, startVoice, recStop and
     * sendDataToServer do nothing.
     */
    public void release() {
        if (sRecorderInstance != null) {
            sRecorderInstance = null;
            mRecorderThread = null;
        }

        if (sNetworkerInstance != null) {
            mNetworkerThread = null;
            sNetworkerInstance = null;
        }
    }

    public void init(String args) {
        try {
            JSONObject arg = new JSONObject(args);
            // voiceprintHost must be "host:port". For "h:9000", host becomes "h" and port 9000. A
            // value with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric port
            // throws NumberFormatException; both are caught below.
            String[] host = arg.optString("voiceprintHost").split(":");

            this.host = host[0];
            this.port = Integer.parseInt(host[1]);

            // This is read after the address is parsed. If the address fails, code 1 goes to the
            // callback id left by an earlier call, which is 0 on the first call.
            this.initCallback = arg.optInt("resultCallback");

            Log.v(TAG, "Init");

            sRecorderInstance = new VoicePrintRecorder(mHandler);

            sNetworkerInstance = new VoicePrintNetworker(mHandler, this.host, this.port);
            // Code 0 means both workers were created. Code 1 below covers any exception, including
            // malformed JSON.
            mBridge.performCallback(this.initCallback, String.valueOf(0));

        } catch (Exception e) {
            e.printStackTrace();

            mBridge.performCallback(this.initCallback, String.valueOf(1));
        }
    }

    public void startRecognizing(String args) {
        Log.v(VoicePrintAPI.TAG, "startRecognizing");

        try {
            JSONObject arg = new JSONObject(args);

            this.progressCallback = arg.optInt("progressCallback");
            this.volumeCallback = arg.optInt("volumeCallback");
            this.finishCallback = arg.optInt("finishCallback");
            this.infoCallback = arg.optInt("infoCallback");
            this.userId = arg.optString("userId");
            this.action = arg.optString("type");

            // The fields above are replaced before startVoice checks the recording state. A call
            // made during an active recording therefore changes where that recording reports.
            startVoice();
        } catch (JSONException e) {
            // Malformed JSON keeps the previous settings, starts nothing and sends no callback.
            e.printStackTrace();
        }
    }

    public void stopRecognizing() {
        Log.v(VoicePrintAPI.TAG, "stopRecognizing");

        recStop(false);
    }

    public void stopAndSendToASR() {
        Log.v(VoicePrintAPI.TAG, "stopAndSendToASR");

        recStop(true);
    }

    private void recognize_volume_callback() {
        int volume = 0;
        if (sRecorderInstance != null) {
            if (sRecorderInstance.isRecording())
                volume = sRecorderInstance.volume;
        }

        // Integer division: a volume of 2550 is reported as 25, and anything below 100 as 0. 0 is
        // also sent when no recording is active.
        mBridge.performCallback(this.volumeCallback, String.valueOf(volume / 100));
    }

    /**
     * Only the thread reference is cleared. The recorder object is kept, so startVoice can start
     * it again.
     */
    private void stopRecorder() {
        if (sRecorderInstance != null)
            mRecorderThread = null;
    }

    private void startVoice() {
        // Prevents a second thread from being started on the same recorder Runnable.
        if (isRecording()) {
            Log.d(TAG, "startVoice: already in recording state ");
            return;
        }

        if (sRecorderInstance != null) {
            // The flag is set before the thread starts, so isRecording reports true as soon as
            // this method returns.
            sRecorderInstance.setRecording(true);

            mRecorderThread = new Thread(sRecorderInstance);
            mRecorderThread.start();

            Log.v(VoicePrintAPI.TAG, "start recorder thread");
        }
    }

    public boolean isRecording() {
        return sRecorderInstance != null ? sRecorderInstance.isRecording() : false;
    }

    public void recStop(boolean recognize) {
        if (sRecorderInstance != null) {
            // The flag is the inverse of recognize: stopAndSendToASR passes false and
            // stopRecognizing passes true.
            sRecorderInstance.stopRecording(!recognize);
        }
    }


    public void deleteVoicePrint(String args) {
        Log.v(VoicePrintAPI.TAG, "deleteVoicePrint");

        try {
            JSONObject arg = new JSONObject(args);
            this.userId = arg.optString("userId");

            // A delete carries no audio but uses the same networker path as an upload.
            sendDataToServer("delete", userId, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendDataToServer(String action, String userId, byte[] data) {

        // Requires init to have run. Otherwise the request is dropped and no callback is sent.
        if (sRecorderInstance == null) return;

        // If an earlier request thread is still running, a new networker is built so the setters
        // below do not change the object that thread is using. Otherwise the existing networker is
        // reused.
        if (mNetworkerThread != null && mNetworkerThread.isAlive())
            sNetworkerInstance = new VoicePrintNetworker(mHandler, host, port);

        sNetworkerInstance.setAction(action);
        sNetworkerInstance.setUserId(userId);
        sNetworkerInstance.setData(data);

        mNetworkerThread = new Thread(sNetworkerInstance);
        mNetworkerThread.start();

        Log.v(VoicePrintAPI.TAG, "start networker thread");
    }
}
