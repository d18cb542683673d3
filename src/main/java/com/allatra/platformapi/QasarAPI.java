/*
 * Connects a JavaScript bridge to a shared speech Recorder. init builds the recorder, the setter
 * methods pass settings into it, and startRecognizing stores the callback ids to answer and then
 * runs the recorder on a new thread. The Recorder reports through mHandler, whose handleMessage
 * turns each message into a window.NativeBridge.resultForCallback call with a callback id and a
 * JavaScript array of arguments. The recorder lives in a static field, so every instance and the
 * static isRecording and RecStop act on the most recently initialised one. The other calls do
 * nothing to a recorder until init has created it.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.allatra.qasarlegacy.Recorder;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QasarAPI {
  public static final String TAG = "QasarAPI";
  /**
   * Static, and rewritten with SystemClock.elapsedRealtime() each time a recording starts; the
   * starting value holds only until the first start.
   */
  public static long mSessionId = 12345678;

  private static final boolean TEST_CONNECTION_ERROR = false;
  private static final boolean TEST_NO_SERVER_RESPONSE = false;
  private static final boolean TEST_SERVER_ERROR = false;

  private Context mContext;
  private JavaBridge mBridge;

  /**
   * These ids stay 0 until init or startRecognizing supplies them, and callbacks are still sent
   * with that 0.
   */
  private int initCallback;
  private int progressCallback;
  private int finishCallback;
  private int volumeCallback;
  private int infoCallback;
  private int mMicTimeOut = 1200;

  private URL recordUrl = null;
  private URL playUrl = null;

  private static Recorder sRecorderInstance;
  private Thread mRecorderTh;

  private int mVolume = 100;

  public QasarAPI(Context context, JavaBridge bridge, Handler handler) {
    mBridge = bridge;
    mContext = context;
  }

  public void closeSocket() {
    if (sRecorderInstance != null) {
      sRecorderInstance.release();
    }
  }

  public void init(String data) {
    try {
      JSONObject json = new JSONObject(data);
      String qasarId = json.optString("qasarId");
      String qasarHost = json.optString("qasarHost");
      String qasarUrl = json.optString("qasarURL");
      String language = json.optString("language");

      // Volume is replaced only when the key is present, so an init without it keeps the last
      // value, which starts at 100.
      if(json.has("volume")) {
        mVolume = json.optInt("volume");
      }

      initCallback = json.optInt("resultCallback");
      boolean disableRecognizer = json.optBoolean("disableRecognition");
      try {
        Log.v("Lingo", "Init");

        // With recognition disabled no URL is built, and recordUrl keeps its earlier value: null
        // unless a previous init set it.
        if (!disableRecognizer) {
          recordUrl = new URI("http://" + qasarHost).toURL();
          Log.v(TAG, "RecordUrl: " + recordUrl);
        }

        // mHandler is a field initialiser, so it already exists when this runs. The new recorder
        // replaces any earlier one in the static field.
        sRecorderInstance = new Recorder(mHandler, qasarId, recordUrl, language, disableRecognizer);
        sRecorderInstance.setMicVolume(mVolume);
      } catch (URISyntaxException e) {
        e.printStackTrace();
        // URL errors go out as a QASAR_CONNECTION_ERROR_MSG message. The handler sends that to the
        // init callback as event 1, together with the error text.
        mHandler.sendMessage(mHandler.obtainMessage(Recorder.QASAR_CONNECTION_ERROR_MSG, e.toString()));
      } catch (MalformedURLException e) {
        e.printStackTrace();
        mHandler.sendMessage(mHandler.obtainMessage(Recorder.QASAR_CONNECTION_ERROR_MSG, e.toString()));
      }

    } catch (JSONException e) {
      e.printStackTrace();
      mHandler.sendMessage(mHandler.obtainMessage(Recorder.QASAR_CONNECTION_ERROR_MSG, e.toString()));
    }
  }

  public void setRecognizingTimeOut(String data) {
    Log.v(TAG, "setRecognizingTimeOut");

    try {
      JSONObject json = new JSONObject(data);
      int timeout = json.optInt("timeout");
      SetMicTimeOut(timeout);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void setGrammar(String data) {
    Log.v(TAG, "setGrammar");

    try {
      JSONObject json = new JSONObject(data);
      String grammar = json.optString("grammar");
      // A missing "trailtimeout" reads as 0, and that 0 is still passed to SetMicTimeOut.
      int trailTimeout = json.optInt("trailtimeout");
      
      if (sRecorderInstance != null) {
        sRecorderInstance.setRecGrammar(grammar);
      }

      SetMicTimeOut(trailTimeout);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void setMasterVolume(String data) {
    Log.v(TAG, "setMasterVolume");

    try {
      JSONObject json = new JSONObject(data);
      mVolume = json.optInt("volume");
      if (sRecorderInstance != null) {
        sRecorderInstance.setMicVolume(mVolume);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void setTestParams(String data) {
    // this is testing only
    Log.v(TAG, "setTestParams");

    try {
      JSONObject json = new JSONObject(data);
      int bufferSize = json.optInt("bufferSize");
      boolean manualStop = json.optBoolean("manualStop");
      String fileURL = json.optString("fileURL");
      String language = json.optString("language");

      if (sRecorderInstance != null) {
        sRecorderInstance.setBufferSize(bufferSize);
        sRecorderInstance.setManualStop(manualStop);
        sRecorderInstance.setFileURL(fileURL);
        sRecorderInstance.setTargetLanguage(language);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  public void startRecognizing(String data) {
    Log.v(TAG, "startRecognizing");

    try {
      JSONObject json = new JSONObject(data);

      // The ids are overwritten before startVoice checks the recording state, so a call made while
      // already recording redirects the running recording's callbacks but starts nothing new.
      progressCallback = json.optInt("progressCallback");
      volumeCallback = json.optInt("volumeCallback");
      finishCallback = json.optInt("finishCallback");
      infoCallback = json.optInt("infoCallback");

      startVoice();

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  public void stopRecognizing() {
    Log.v(TAG, "stopRecognizing");
    RecStop(false);
  }

  public void stopAndSendToASR() {
    Log.v(TAG, "stopAndSendToASR");
    RecStop(true);
  }

  private void recognize_volume_callback() {
    int volume = 0;

    if ((sRecorderInstance != null) && sRecorderInstance.isRecording()) {
      volume = sRecorderInstance.volume;
    }

    Log.d(TAG, "recognize_volume_callback " + volume);
    // volume / 100 is integer division, so 250 gives 2 and anything below 100 gives 0.
    mBridge.performJsCallback("window.NativeBridge.resultForCallback(" + volumeCallback + ",[" + (volume / 100) + "])");

  }

  /**
   * This only clears mRecorderTh, and only when a recorder exists; the Recorder itself is not
   * called.
   */
  private void StopRecorder() {
    if (sRecorderInstance != null) {
      mRecorderTh = null;
    }
  }

  private void startVoice() {
    if (isRecording()) {
      Log.d(TAG, "startVoice: already in recording state ");
      return;
    }

    mSessionId = SystemClock.elapsedRealtime();
    startScan();
  }

  public static boolean isRecording() {
    return sRecorderInstance != null ? sRecorderInstance.isRecording() : false;
  }

  private void startScan() {
    if (sRecorderInstance != null) {
      // The recording flag is set before the thread starts, so isRecording is already true on
      // return and a quick second startVoice returns early. Passing the recorder to new Thread
      // means it runs as that thread's Runnable.
      sRecorderInstance.setRecording(true);
      mRecorderTh = new Thread(sRecorderInstance);
      mRecorderTh.start();
      Log.v(TAG, "start recorder thread");
    }
  }

  /**
   * The value is kept in mMicTimeOut but reaches only a recorder that exists now. init does not
   * pass it on, so set it after init.
   */
  public void SetMicTimeOut(int nTime) {
    Log.v(TAG, "setMicTimeOut: " + nTime);
    mMicTimeOut = nTime;
    if (sRecorderInstance != null) {
      sRecorderInstance.setMicTimeOut(mMicTimeOut);
    }
  }

  /**
   * stopRecognizing passes false and stopAndSendToASR passes true. Before init this does nothing.
   */
  public static void RecStop(boolean sendToAsr) {
    if(sRecorderInstance != null) {
      sRecorderInstance.RecStop(sendToAsr);
    }
  }

  /**
   * Turns recognizer text into a JavaScript literal. Input that parses as exactly one JSON value
   * passes through, so "[1,2]" stays [1,2], and a string value is quoted again. Input with
   * trailing text, such as "[1,2] x", or input that fails to parse is quoted whole. null becomes
   * the literal null.
   */
  private static String toJsonLiteral(String raw) {
    if (raw == null) {
      return "null";
    }
    try {
      JSONTokener tokener = new JSONTokener(raw);
      Object value = tokener.nextValue();
      // nextClean returns 0 at the end of input, so any other character means text follows the
      // first value.
      if (tokener.nextClean() != 0) {
        return JSONObject.quote(raw);
      }
      if (value instanceof String) {
        return JSONObject.quote((String) value);
      }
      return String.valueOf(value);
    } catch (JSONException e) {
      return JSONObject.quote(raw);
    }
  }

  /**
   * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
   * creates this QasarAPI. Messages posted from the recorder thread are handled on that thread.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // volume updates are too frequent to log
      if(msg.what != Recorder.VOLUME_NOTIFY_MSG) {
        Log.v(TAG, "handleMessage " + msg.what);
      }

      switch (msg.what) {

        // init result
        case Recorder.INIT_SUCCESS_MSG:
          mBridge.performJsCallback("window.NativeBridge.resultForCallback(" + initCallback + ",[0])");
          break;

        // record URL ready / record IP ready
        case Recorder.QASAR_CONNECTION_ERROR_MSG:
        case Recorder.NO_CONNECTION_ERROR_MSG:
        {
          String message = (String) msg.obj;
          // NO_CONNECTION_ERROR_MSG is reported as event 2 and QASAR_CONNECTION_ERROR_MSG as event 1.
          // The text is quoted so it stays a valid JS string.
          int event = (msg.what == Recorder.NO_CONNECTION_ERROR_MSG) ? 2 : 1;

          mBridge.performJsCallback(
                  String.format(Locale.US,"window.NativeBridge.resultForCallback(%s,[%d,%s ])", initCallback, event, JSONObject.quote(message)));

          break;
        }

        // recognition started
        case Recorder.QASAR_RECOGNIZING_MSG:
          Log.v(TAG, "Sending audio");
          String message = "QASAR_RECOGNIZING";
          mBridge.performJsCallback("window.NativeBridge.resultForCallback(" + progressCallback + ",[\"" + message + "\"])");
          break;

        // total frames
        case Recorder.INFO_NOTIFY_MSG:
          // The frame count is arg2 minus arg1; for example, arg1 100 and arg2 350 report 250.
          int frames = msg.arg2 - msg.arg1;
          mBridge.performJsCallback(String.format(Locale.US,"window.NativeBridge.resultForCallback(%d,[%d])", infoCallback, frames));
          break;

        // recognition done
        case Recorder.QASAR_RESULT_MSG:
          String result  = toJsonLiteral((String) msg.obj);
          mBridge.performJsCallback("window.NativeBridge.resultForCallback(" + finishCallback + ",[" + result + "])");

          StopRecorder();
          break;

        // recognition error
        case Recorder.RECORDER_ERROR_MSG:
            // result is the variable declared under the QASAR_RESULT_MSG case. The switch shares one
            // scope, so putting braces around that case would break this one. The message is quoted so
            // the array stays valid JS.
            result = "[[\"#failed#\"," + JSONObject.quote((String) msg.obj) + ",\"0\",\"0\",\"0\",\"0\",\"0\",\"1\"]]";

            mBridge.performJsCallback("window.NativeBridge.resultForCallback(" + finishCallback + ",[" + result + "])");

            StopRecorder();
          break;

        // volume update
        case Recorder.VOLUME_NOTIFY_MSG:
          recognize_volume_callback();
          break;
      }
    }
  };
}
