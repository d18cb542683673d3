/*
 * Exposes recognition control as methods that take JSON strings and drive one static Recorder. The
 * callback names passed in are stored, and Recorder reports back by posting messages to mHandler.
 * mHandler runs them on the main looper and forwards each result through EngineCore. init must
 * create the Recorder first. Until then, and after closeSocket, most calls do nothing because
 * sRecorderInstance is null. startRecognizing registers the result callbacks and starts a recorder
 * thread. stopRecognizing and stopAndSendToASR end the recording.
 */
package com.allatra.qasarlegacy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.StrUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class QasarAPI {

	public final static String TAG = "QasarAPI";

	/**
	 * Static, so every QasarAPI instance shares one Recorder. init replaces it and closeSocket
	 * clears it.
	 */
	private static Recorder sRecorderInstance;
	private Thread mRecorderTh;

	/**
	 * Set to the elapsed realtime each time a recording starts.
	 */
	public static long mSessionId = 12345678;

	private int mMicTimeOut = 1200;

	private URL recordUrl = null;
	private URL playUrl = null;
	private int mVolume = 100;

	private static final boolean TEST_CONNECTION_ERROR = false;
	private static final boolean TEST_NO_SERVER_RESPONSE = false;
	private static final boolean TEST_SERVER_ERROR = false;

	/**
	 * Set by init. When it equals "fluttermain", progress, info and volume events go through
	 * notifySubscription; otherwise they go through invokeCallback.
	 */
	private String engineId;
	private String initCallback;
	private String finishCallback;
	private String infoCallback;
	private String volumeCallback;
	private String progressCallback;

	/**
	 * Releases the Recorder and clears engineId. Later calls then take the null-Recorder paths,
	 * and volume events use invokeCallback.
	 */
	public void closeSocket() {
		if (sRecorderInstance != null) {
			sRecorderInstance.release();
			sRecorderInstance = null;
			engineId = null;
		}
	}

	public void init(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Absent keys give empty strings from optString. Callbacks and engineId use a null
			// fallback instead.
			String qasarId = jsonObj.optString("qasarId");
			String qasarHost = jsonObj.optString("qasarHost");
			jsonObj.optString("qasarURL");
			String qasarLang = jsonObj.optString("language");
			if (jsonObj.has("volume")) {
				mVolume = jsonObj.optInt("volume");
			}
			initCallback = jsonObj.optString("resultCallback", null);
			engineId = jsonObj.optString("engineId", null);
			boolean disableRecognition = jsonObj.optBoolean("disableRecognition");
			try {
				Log.v("Allatra", "Init");
				// With recognition disabled, recordUrl keeps its previous value, which is null
				// before any URL was built.
				if (!disableRecognition) {
					recordUrl = new URI("http://" + qasarHost).toURL();
					Log.v(TAG, "RecordUrl: " + recordUrl);
				}
				sRecorderInstance = new Recorder(mHandler, qasarId, recordUrl, qasarLang, disableRecognition);
				sRecorderInstance.setMicVolume(mVolume);
			} catch (URISyntaxException | MalformedURLException e) {
				e.printStackTrace();
				// URL errors and JSON errors both go to mHandler and reach initCallback as error
				// code 1 with the message text.
				mHandler.sendMessage(mHandler.obtainMessage(Recorder.QASAR_CONNECTION_ERROR_MSG, e.toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(Recorder.QASAR_CONNECTION_ERROR_MSG, e.toString()));
		}
	}

	public void setRecognizingTimeOut(String jsonStr) {
		Log.v(TAG, "setRecognizingTimeOut");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing "timeout" key gives 0, which is still applied.
			int timeout = jsonObj.optInt("timeout");
			SetMicTimeOut(timeout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setGrammar(String jsonStr) {
		Log.v(TAG, "setGrammar");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String grammar = jsonObj.optString("grammar");
			// A missing "trailtimeout" key gives 0. The timeout is stored even when no Recorder
			// exists.
			int trailTimeOut = jsonObj.optInt("trailtimeout");
			if (sRecorderInstance != null) {
				sRecorderInstance.setRecGrammar(grammar);
			}
			SetMicTimeOut(trailTimeOut);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setMasterVolume(String jsonStr) {
		Log.v(TAG, "setMasterVolume");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing "volume" key stores 0. Unlike init, this method does not check has().
			mVolume = jsonObj.optInt("volume");
			if (sRecorderInstance != null) {
				sRecorderInstance.setMicVolume(mVolume);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setTestParams(String jsonStr) {
		Log.v(TAG, "setTestParams");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int bufferSize = jsonObj.optInt("bufferSize");
			boolean manualStop = jsonObj.optBoolean("manualStop");
			String fileURL = jsonObj.optString("fileURL");
			String language = jsonObj.optString("language");
			// All four settings are skipped when init has not created a Recorder.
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

	public void startRecognizing(String jsonStr) {
		Log.v(TAG, "startRecognizing");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			progressCallback = jsonObj.optString("progressCallback", null);
			volumeCallback = jsonObj.optString("volumeCallback", null);
			// Reads "engineId" from this JSON, not the stored field. For "fluttermain" the finish
			// callback name comes from "resultCallback".
			if (jsonObj.has("engineId") && jsonObj.getString("engineId").equals("fluttermain")) {
				finishCallback = jsonObj.optString("resultCallback", null);
			} else {
				finishCallback = jsonObj.optString("finishCallback", null);
			}
			infoCallback = jsonObj.optString("infoCallback", null);
			// Callbacks are stored before the recording starts, so messages from the new thread
			// find them set.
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

	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread posts the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Volume notifications are left out of this log; every other message is logged.
			if (msg.what != Recorder.VOLUME_NOTIFY_MSG)
				Log.v(TAG, "handleMessage " + msg.what);
			switch (msg.what) {
				// initialized
				case Recorder.INIT_SUCCESS_MSG:
					// A successful init reports "0" to initCallback.
					EngineCore.INSTANCE.invokeCallback(new CallbackDTO(initCallback, engineId), "0");
					break;
				// initialization errors, reported with code 1 or 2
				case Recorder.QASAR_CONNECTION_ERROR_MSG:
				case Recorder.NO_CONNECTION_ERROR_MSG:
					// NO_CONNECTION_ERROR_MSG is reported as code 2 and QASAR_CONNECTION_ERROR_MSG as code 1,
					// with the message text quoted.
					EngineCore.INSTANCE.invokeCallback(new CallbackDTO(initCallback, engineId), String.valueOf(msg.what == Recorder.NO_CONNECTION_ERROR_MSG ? 2 : 1), StrUtils.addQuotes((String) msg.obj));
					break;
				// volume level
				case Recorder.VOLUME_NOTIFY_MSG:
					recognize_volume_callback();
					break;
				// recognition failed
				case Recorder.RECORDER_ERROR_MSG:
					// Builds a one-row array string: "#failed#", the error text inserted
					// unescaped, five "0" fields and a final "1".
					String errString = "[[\"#failed#\",\"" + ((String) msg.obj) + "\",\"0\",\"0\",\"0\",\"0\",\"0\",\"1\"]]";
					EngineCore.INSTANCE.invokeCallback(new CallbackDTO(finishCallback, engineId), errString);
					// Recording failures and results both end with StopRecorder.
					StopRecorder();
					break;
				/*
				* Sending Audio
				* */
				case Recorder.QASAR_RECOGNIZING_MSG:
					Log.v(TAG, "Sending audio");

					String message = StrUtils.addQuotes("QASAR_RECOGNIZING");
					if ("fluttermain".equals(engineId)) {
						EngineCore.INSTANCE.notifySubscription("onQasarProgress", new CallbackDTO(progressCallback, engineId), QasarUtilsKt.toEventParamsJson(progressCallback, "progress", message));
					} else {
						EngineCore.INSTANCE.invokeCallback(new CallbackDTO(progressCallback, engineId), message);
					}

					break;
				// recognition result
				case Recorder.QASAR_RESULT_MSG:
					String ret = (String) msg.obj;
					EngineCore.INSTANCE.invokeCallback(new CallbackDTO(finishCallback, engineId), ret);
					// StopRecorder only drops the thread reference; the Recorder itself stays for
					// the next start.
					StopRecorder();
					break;
				// remaining time
				case Recorder.INFO_NOTIFY_MSG:
					// Remaining value is arg2 minus arg1: with arg2 = 1200 and arg1 = 300, "900"
					// is sent.
					int remain = msg.arg2 - msg.arg1;
					if ("fluttermain".equals(engineId)) {
						EngineCore.INSTANCE.notifySubscription("onQasarInfo", new CallbackDTO(infoCallback, engineId), QasarUtilsKt.toEventParamsJson(infoCallback, "info", String.valueOf(remain)));
					} else {
						EngineCore.INSTANCE.invokeCallback(new CallbackDTO(infoCallback, engineId), String.valueOf(remain));
					}
					break;
				default:
					break;
			}
		}
	};

	private void recognize_volume_callback() {
		int vol = 0;
		// Reports 0 when there is no Recorder or it is not recording.
		if (sRecorderInstance != null && sRecorderInstance.isRecording()) {
			vol = sRecorderInstance.volume;
		}
		Log.d(TAG, "recognize_volume_callback " + vol);
		// Integer division: a volume of 4550 becomes "45", and anything below 100 becomes "0".
		String str = String.valueOf(vol/100);
		if ("fluttermain".equals(engineId)) {
			EngineCore.INSTANCE.notifySubscription("onQasarVolume", new CallbackDTO(volumeCallback, engineId), QasarUtilsKt.toEventParamsJson(volumeCallback, "volume", str));
		} else {
			EngineCore.INSTANCE.invokeCallback(new CallbackDTO(volumeCallback, engineId), str);
		}
	}

	private void StopRecorder() {
		if (sRecorderInstance != null) {
			mRecorderTh = null;
		}
	}

	private void startVoice() {
		// A second start while recording is ignored, so there is never more than one recorder
		// thread at a time.
		if (isRecording()) {
			Log.d(TAG, "startVoice: already in recording state ");
			return;
		}
		mSessionId = SystemClock.elapsedRealtime();
		startScan();
	}

	public static boolean isRecording() {
		return (sRecorderInstance != null) ? sRecorderInstance.isRecording() : false;
	}

	private void startScan() {
		// Without a Recorder nothing starts and no callback fires.
		if (sRecorderInstance != null) {
			// The flag is set before the thread starts, so isRecording is already true for any
			// start request that follows.
			sRecorderInstance.setRecording(true);
			mRecorderTh = new Thread(sRecorderInstance);
			mRecorderTh.start();
			Log.v(TAG, "start recorder thread");
		}
	}

	public void SetMicTimeOut(int timeOut) {
		Log.v(TAG, "setMicTimeOut: " + timeOut);
		mMicTimeOut = timeOut;
		if (sRecorderInstance != null) {
			// The value is kept in mMicTimeOut even when no Recorder exists yet.
			sRecorderInstance.setMicTimeOut(timeOut);
		}
	}

	/**
	 * Passes isForce as given: stopAndSendToASR passes true and stopRecognizing passes false.
	 */
	public static void RecStop(boolean isForce) {
		if (sRecorderInstance != null) {
			sRecorderInstance.RecStop(isForce);
		}
	}

}
