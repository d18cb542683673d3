/*
 * Connects a WebView page to native features: it registers a JavaScriptInterface under the name
 * "javaBridge", whose methods either answer at once or post a Message to a Handler. The Handler
 * runs on the looper of the thread that built the bridge. In each Message, the what code picks a
 * switch case, arg1 holds a player, drawing API or action manager id, and obj holds the caller's
 * JSON text. Helper API objects receive the same Handler, and the *_CALLBACK cases turn their
 * JSONObject results into "NativeBridge.resultForCallback(callback,[...])" calls run in the
 * WebView, or in Cocos through performJsCallback. The Handler thread owns the player maps, the
 * drawing API array and the action Director. The static last instance and global pause flag are
 * shared by every bridge built.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.allatra.AllatraTalkCore;
import com.allatra.WIGActivity;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.bridge.pojo.AudioPojo;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.drawing.activityhelper.DrawingActivity;
import com.allatra.drawing.director.Director;
import com.allatra.helper.Utils;
import com.allatra.drawing.platformapi.action.Action;
import com.allatra.drawing.platformapi.action.Speed;
import com.allatra.drawing.platformapi.drawingapi.BaseView;
import com.allatra.drawing.platformapi.drawingapi.DrawingAPI;
import com.allatra.platformapi.pojo.RequestPermissionsPojo;
import com.allatra.platformapi.pojo.TrackEventPojo;
import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

@SuppressWarnings("unused")
public class JavaBridge {
    /**
     * Log tag used by most of the bridge's Log calls; a few cases log under their own literal tags
     * instead.
     */
    public static final String TAG = "JavaBridge";

    //common 1xxx
    private static final int CREATE_VIDEO = 1000;
    /**
     * Video codes carry the player id in arg1 and the caller's full JSON text in obj; a code whose
     * id is not in videoPlayerMap is dropped without a log.
     */
    private static final int LOAD_VIDEO = 1001;
    private static final int PLAY_VIDEO = 1002;
    private static final int PAUSE_VIDEO = 1003;
    private static final int STOP_VIDEO = 1004;
    private static final int HIDE_PLAYER = 1005;
    private static final int UNHIDE_PLAYER = 1006;
    private static final int RELEASE_VIDEO = 1007;
    /**
     * Public progress code: its case expects obj to be a JSONObject with "callback", "position"
     * and "duration" and forwards them as two integers.
     */
    public static final int PROGRESS_VIDEO_CALLBACK = 1009;
    private static final int PLAY_SEEK = 1010;
    private static final int SET_VOLUME = 1011;

    //sns 11xx
    public static final int SNS_SHARE = 1101;
    /**
     * The share and auth result codes share one handler case, which needs a JSONObject with
     * "callback" and "result" strings in obj.
     */
    public static final int SNS_SHARE_CALLBACK = 1103;
    public static final int SNS_CAN_SHARE = 1102;
    public static final int SNS_CAN_LOGIN = 1104;
    public static final int SNS_AUTH = 1105;
    public static final int SNS_AUTH_CALLBACK = 1106;

    //database 12xx
    public static final int DATABASE_UPDATE_OR_INSERT = 1200;
    /**
     * Database request codes carry JSON text, while their _CALLBACK codes must carry a JSONObject
     * because the cases cast obj directly.
     */
    public static final int DATABASE_UPDATE_OR_INSERT_CALLBACK = 1201;
    public static final int DATABASE_SELECT_SQL = 1202;
    public static final int DATABASE_SELECT_SQL_CALLBACK = 1203;

    /**
     * Image picker requests carry JSON text in obj; each _CALLBACK code is read as a JSONObject
     * holding "callback" plus "uri"/"previewUri" or "data".
     */
    public static final int IMAGE_PICKER_IS_SOURCE_TYPE_AVAILABLE = 15001;
    public static final int IMAGE_PICKER_PICK_IMAGE = 15002;
    public static final int IMAGE_PICKER_PICK_IMAGE_CALLBACK = 15003;
    public static final int IMAGE_PICKER_TAKE_PICTURE = 15004;
    public static final int IMAGE_PICKER_TAKE_PICTURE_CALLBACK = 15005;
    public static final int IMAGE_PICKER_CLIP_IMAGE = 15006;
    public static final int IMAGE_PICKER_CLIP_IMAGE_CALLBACK = 15007;
    public static final int IMAGE_PICKER_GET_BASE64_DATA = 15008;
    public static final int IMAGE_PICKER_GET_BASE64_DATA_CALLBACK = 15009;

    /**
     * All three notification codes are handled by one case that splices the "data" string into the
     * callback arguments unquoted.
     */
    public static final int NOTIFICATION_ARRIVE_CALLBACK = 16001;
    public static final int NOTIFICATION_OPEN_CALLBACK = 16002;
    public static final int NOTIFICATION_ID_RECEIVE_CALLBACK = 16003;

    /**
     * All four alarm codes share one case that passes the "result" JSONObject as the single
     * callback argument.
     */
    public static final int ALARM_GET_ALL_CALLBACK = 17001;
    public static final int ALARM_CREATION_FINISHED_CALLBACK = 17002;
    public static final int ALARM_REMOVE_FINISHED_CALLBACK = 17003;
    public static final int ALARM_REMOVE_ALL_FINISHED_CALLBACK = 17004;

    //audio 2xxx
    private static final int CREATE_AUDIO = 2000;
    private static final int LOAD_AUDIO = 2001;
    private static final int PLAY_AUDIO = 2002;
    private static final int PAUSE_AUDIO = 2003;
    private static final int STOP_AUDIO = 2004;
    private static final int RELEASE_AUDIO = 2005;
    /**
     * Sent from getStrAudioCallback as well as handled here, so the JSON it carries must hold
     * callback, position and duration.
     */
    public static final int PROGRESS_AUDIO_CALLBACK = 2006;

    //network 3xxx
    public static final int NETWORK_GET_JSON_CALLBACK = 3001;
    /**
     * Network *_CALLBACK codes (3xxx) are answers; the matching 8xxx codes below are the requests
     * that start the work.
     */
    public static final int NETWORK_GET_FILE_CALLBACK = 3002;
    public static final int NETWORK_SEND_JSON_CALLBACK = 3003;
    public static final int NETWORK_GET_IMAGE_CALLBACK = 3004;
    public static final int NETWORK_GET_STRING_CALLBACK = 3005;
    public static final int NETWORK_IS_CONNECTED_CALLBACK = 3006;
    public static final int NETWORK_ERROR_CALLBACK = 3007;
    public static final int NETWORK_SEND_MULTIPART_DATA_CALLBACK = 3008;
    public static final int NETWORK_CLEAR_CACHE_CALLBACK = 3009;

    //drawing 4xxx
    public static final int DRAWING_CREATE_API = 4000;
    /**
     * Drawing codes put the drawing API id, taken from createDrawingAPI, in arg1.
     */
    public static final int DRAWING_DRAW_VIEW = 4001;
    public static final int DRAWING_DRAW_VIEWS = 4002;
    public static final int DRAWING_REMOVE_VIEW = 4003;
    public static final int DRAWING_REMOVE_VIEWS = 4004;
    public static final int DRAWING_CALLBACK = 4005;
    /**
     * DRAWING_CLICK_HANDLED goes to a static DrawingAPI method, so it applies to no particular
     * drawing API id.
     */
    public static final int DRAWING_CLICK_HANDLED = 4021;
    public static final int DRAWING_DESTROY = 4022;
    public static final int DRAWING_CREATE_LAYOUT2 = 4023;
    public static final int DRAWING_UPDATE_LISTVIEW_DATA = 4024;

    //localization 5xxx
    public static final int LOCALIZATION_GET_SYSTEM_LANGUAGE_CALLBACK = 5001;
    /**
     * Localization callbacks each expect a JSONObject whose language or flag field is written into
     * the JS argument list.
     */
    public static final int LOCALIZATION_IS_LANGUAGE_NOTIFICATION_SUPPORTED_CALLBACK = 5002;
    public static final int LOCALIZATION_GET_USER_LANGUAGE_CALLBACK = 5003;

    //device 6xxx
    public static final int DEVICE_SET_DEVICE_KEYS_LISTENER_CALLBACK = 6001;
    /**
     * Device callback codes are answered in the handler by building a javascript: URL from the
     * JSONObject's callback field.
     */
    public static final int DEVICE_SET_ON_PAUSE_LISTENER_CALLBACK = 6002;
    public static final int DEVICE_SET_ON_RESUME_LISTENER_CALLBACK = 6003;
    public static final int DEVICE_IS_LANDSCAPE_CALLBACK = 6004;
    public static final int DEVICE_DISPLAY_MESSAGE_BOX_CALLBACK = 6005;
    public static final int DEVICE_DISPLAY_SPINNER_CANCEL_CALLBACK = 6006;
    public static final int DEVICE_DISPLAY_CONFIRMATION_BOX_CALLBACK = 6007;
    public static final int DEVICE_BROWSER_PAGE_LOADED_CALLBACK = 6008;
    public static final int DEVICE_BROWSER_PAGE_FAILED_CALLBACK = 6009;
    public static final int DEVICE_GET_DEVICE_INFO_CALLBACK = 6010;
    public static final int DEVICE_GET_SCREENSHOT_CALLBACK = 6011;
    public static final int DEVICE_ON_BACK_LISTENER_CALLBACK = 6012;
    public static final int DEVICE_BROWSER_PAGE_CANCELLED_CALLBACK = 6013;
    public static final int DEVICE_GET_DEVICE_ID_CALLBACK = 6014;
    public static final int DEVICE_LAUNCH_URI_CALLBACK = 6015;
    public static final int DEVICE_CHANGE_APP_SPID_CALLBACK = 6016;

    //payment 7xxx
    public static final int PAYMENT_PURCHASE_CALLBACK = 7001;
    /**
     * Payment results must carry a "result" JSONObject; a string there makes getJSONObject throw
     * and the callback is dropped.
     */
    public static final int PAYMENT_INFO_CALLBACK = 7002;

    //network 8xxx
    public static final int NETWORK_GET_JSON = 8001;
    /**
     * Network request codes carry the caller's string unchanged to NetworkAPI on the handler
     * thread.
     */
    public static final int NETWORK_GET_FILE = 8002;
    public static final int NETWORK_SEND_JSON = 8003;
    public static final int NETWORK_GET_IMAGE = 8004;
    public static final int NETWORK_GET_STRING = 8005;
    public static final int NETWORK_IS_CONNECTED = 8006;
    public static final int NETWORK_SEND_MULTIPART_DATA = 8007;
    public static final int NETWORK_CLEAR_CACHE = 8009;

    //device 9xxx
    public static final int DEVICE_DISPLAY_SPINNER = 9001;
    /**
     * Device UI codes run on the handler thread so dialogs, spinners, touch events and the
     * keyboard are driven from the bridge's own looper.
     */
    public static final int DEVICE_HIDE_SPINNER = 9002;
    public static final int DEVICE_DISPLAY_MESSAGE_BOX = 9003;
    public static final int DEVICE_DISPLAY_CONFIRMATION_BOX = 9004;
    public static final int DEVICE_EXIT_APP = 9005;
    public static final int DEVICE_FORCE_SCREEN_REFRESH = 9006;
    public static final int DEVICE_SHOW_SOFT_KEYBOARD = 9007;
    public static final int DEVICE_GET_LOG_FILE = 9010;
    public static final int DEVICE_GET_SCREENSHOT = 9011;
    public static final int DEVICE_GET_GUID = 9012;
    public static final int DEVICE_CLEAR_COOKIE = 9013;

    //lesson 1000x
    public static final int LESSON_RUN_URL = 10002;

    //qasar 11xxx
    public static final int RELEASE_QASAR_SOCKET = 11001;

    //VOIP 200xx
    public static final int VOIP_CALLBACK = 20000;
    /**
     * VoIP codes pass the JSON text straight to VoipAPI; VOIP_CALLBACK answers with the whole
     * result object as the only argument.
     */
    public static final int VOIP_INITIALIZE = 20001;
    public static final int VOIP_AUTHORIZE = 20002;
    public static final int VOIP_IS_AUTHORIZED = 20003;
    public static final int VOIP_DEAUTHORIZE = 20004;
    public static final int VOIP_GET_NEXT_AVAILABLE_TIMES = 20005;
    public static final int VOIP_CREATE_SESSION_REQUEST = 20006;
    public static final int VOIP_CANCEL_SESSION_REQUEST = 20007;
    public static final int VOIP_GET_SESSION_REQUEST = 20008;
    public static final int VOIP_START_SESSION = 20009;
    public static final int VOIP_IS_STARTING_SESSION = 20010;
    public static final int VOIP_SEND_SESSION_FEEDBACK = 20011;
    public static final int VOIP_START_AV_TEST = 20012;
    public static final int VOIP_TERMINATE = 20100;

    // Cocos2dX 21xxx
    public static final int COCOS_START_ACTIVITY = 21001;
    /**
     * COCOS_CALLBACK expects a JSONObject with "callback" and "result" strings, handled by
     * performCallback(Object).
     */
    public static final int COCOS_CALLBACK = 21002;

    //Report WebView 13xxx
    public static final int REPORT_WEB_VIEW_LOADING_PROGRESS = 13001;
    /**
     * Progress codes go to the most recently created WIGActivity, not to the bridge's own context.
     */
    public static final int REPORT_WEB_VIEW_FINISH_LOADING = 13002;
    public static final int REPORT_WEB_VIEW_ERROR = 13003;
    public static final int REPORT_WEB_VIEW_RECONNECTED = 13004;

    // Action 18xxx
    public static final int RUN_ACTION_ON_TARGET = 18001;
    /**
     * Action codes put the action manager id in arg1, except SET_SPEED_BY_ACTION_ID, which finds
     * the action by id across the Director.
     */
    public static final int REMOVE_ALL_ACTION_FROM_MANAGER = 18002;
    public static final int ASSOCIATE_MANAGER_WITH_VIEW = 18003;
    public static final int SET_SPEED_BY_ACTION_ID = 18004;
    public static final int REMOVE_ACTION_FROM_TARGET = 18005;

    // Drawing API 19xxx
    public static final int RENDER_VIEW = 19001;
    /**
     * The handler switch has no case for any of these four codes, so a message carrying one of
     * them reaches the default branch and is ignored.
     */
    public static final int RENDER_VIEWS = 19002;
    public static final int SEND_MESSAGE = 19003;
    public static final int REMOVE_VIEWS = 19004;

    // Troubleshooter 12xxx
    public static final int DEVICE_RUN_APPLICATION = 12001;
    /**
     * Troubleshooter codes run email sending and app launching on the handler thread, with every
     * exception caught and printed.
     */
    public static final int DEVICE_SEND_LOG = 12002;
    public static final int DEVICE_SEND_DATABASE = 12003;

    // Javascript callback only
    public static final int REQUEST_PERMISSIONS_CALLBACK = 22002;

    /**
     * REQUEST_PERMISSIONS carries JSON text; its answer is posted back as
     * REQUEST_PERMISSIONS_CALLBACK with the parsed pojo as obj.
     */
    public static final int REQUEST_PERMISSIONS = 22001;
    public static final int SHOW_APPLICATION_SETTINGS = 22003;
    public static final int TRACK_EVENT = 22004;

    /**
     * Static, so one pause state is shared by every bridge instance; pauseAllAudio,
     * resumeAllAudio, pauseAllVideo, resumeAllVideo and the constructor write it.
     */
    private static boolean is_global_paused;
    private WebView mWebView;
    private Context mContext;
    /**
     * Set through setVideoLayout; it must be set before CREATE_VIDEO is handled, or the
     * VideoPlayer receives null as its layout.
     */
    private FrameLayout mVideoLayout;
    /**
     * Audio players keyed by the id createPlayer returned; only the handler thread adds and
     * removes entries, and the pause, resume and stop loops are posted to it too.
     */
    private HashMap<Integer, AudioPlayer> audioPlayerMap;
    private HashMap<Integer, VideoPlayer> videoPlayerMap;
    /**
     * Drawing APIs keyed by the createDrawingAPI counter; a SparseArray returns null for an
     * unknown id, which the draw and remove cases check.
     */
    private SparseArray<DrawingAPI> drawingAPIMap;
    private JavaScriptInterface javaBridge;
    /**
     * Built in the constructor with the no-argument Handler constructor, so it runs on the looper
     * of the constructing thread, and every helper API shares it.
     */
    private Handler mHandler;

    private NetworkAPI networkAPI;
    private LocalPreferenceAPI mLocalPreferenceAPI;
    private QasarAPI mQasarAPI;
    private VoicePrintAPI mVoicePrintAPI;
    private DeviceAPI mDeviceAPI;
    private LocalizationAPI mLocalizationAPI;
    private PaymentsAPI mPaymentsAPI;

    private LessonAPI mLessonAPI;

    private DatabaseAPI mDatabaseAPI;
    private SNSAPI mSNSAPI;
    private ImagePickerAPI mImagePickerAPI;
    private NotificationAPI mNotificationAPI;

    private AlarmAPI mAlarmAPI;

    /**
     * Passed to AudioPlayer and DrawingAPI as they are created; it stays null until setBaseUrl is
     * called.
     */
    private String mBaseUrl;
    private VoipAPI mVoipAPI;

    /**
     * Replaced by each getInstance call, so it points at the bridge built most recently.
     */
    private static JavaBridge mLastInstance;

    private CocosAPI mCocosAPI;
    /**
     * Chooses between the shared LibCommonsCore audio core and the local AudioPlayer map in every
     * audio case; it is false as declared.
     */
    private boolean useCommonsAudioImpl = false;

    /**
     * Methods run on the WebView's JavaScript thread, not on the handler's thread, so most of them
     * only post a Message and return at once.
     */
    public class JavaScriptInterface {
        /**
         * Shared by video and audio players, so ids are unique across both types; the first id
         * handed out is 1.
         */
        private int playerId = 0;

        /**
         * Post-incremented, so the first drawing API id is 0, which is also the id the
         * DRAWING_DESTROY message uses.
         */
        private int mDrawingAPICounter = 0;

        /**
         * The playerId argument holds the caller's whole JSON text: its "playerType" picks
         * videoWhat or audioWhat, its "playerId" field goes in arg1, and the original text rides
         * in obj.
         */
        @JavascriptInterface
        public void playerHandler(String playerId, int videoWhat, int audioWhat) {
            JSONObject data;
            try {
                // A string that is not JSON prints a stack trace and sends nothing; a missing or
                // unknown playerType also sends nothing.
                data = new JSONObject(playerId);
                String playerType = data.optString("playerType");
                int id = data.optInt("playerId");
                if ("VideoPlayer".equals(playerType)) {
                    // For example, {"playerType":"VideoPlayer","playerId":3} with PLAY_VIDEO posts
                    // what 1002, arg1 3.
                    mHandler.sendMessage(mHandler.obtainMessage(videoWhat, id, 0, playerId));
                } else if ("AudioPlayer".equals(playerType)) {
                    mHandler.sendMessage(mHandler.obtainMessage(audioWhat, id, 0, playerId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface    // SDK 17 and up only
        public void trackEvent(String params) {
            // Parsed later on the handler thread into a TrackEventPojo and sent to the analytics
            // core.
            mHandler.sendMessage(mHandler.obtainMessage(TRACK_EVENT, params));
        }

        @JavascriptInterface
        public void showAppSettings() {
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_APPLICATION_SETTINGS));
        }

        @JavascriptInterface
        public void requestPermissions(String params) {
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_PERMISSIONS, params));
        }

        @JavascriptInterface
        public int createPlayer(String params) {
            // Incremented before parsing, so a failed call still uses up an id.
            playerId++;
            JSONObject data;
            try {
                data = new JSONObject(params);
                String playerType = data.optString("playerType");
                if ("VideoPlayer".equals(playerType)) {
                    mHandler.sendMessage(mHandler.obtainMessage(CREATE_VIDEO, playerId, 0, params));
                } else if ("AudioPlayer".equals(playerType)) {
                    mHandler.sendMessage(mHandler.obtainMessage(CREATE_AUDIO, playerId, 0, params));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this.playerId;
        }

        @JavascriptInterface
        public void loadPlayer(String playerId) {
            playerHandler(playerId, LOAD_VIDEO, LOAD_AUDIO);
        }

        @JavascriptInterface
        public void play(String playerId) {
            playerHandler(playerId, PLAY_VIDEO, PLAY_AUDIO);
        }

        @JavascriptInterface
        public void setVolume(String playerId) {
            // Volume has no audio code here: 0 is passed, so an AudioPlayer request posts what 0,
            // which reaches the handler's default branch and does nothing.
            playerHandler(playerId, SET_VOLUME, 0);
        }

        @JavascriptInterface
        public void pause(String playerId) {
            playerHandler(playerId, PAUSE_VIDEO, PAUSE_AUDIO);
        }

        @JavascriptInterface
        public void hide(String playerId) {
            // Hide, seek and unhide exist only for video, and audio requests end in the default
            // branch as with setVolume.
            playerHandler(playerId, HIDE_PLAYER, 0);
        }

        @JavascriptInterface
        public void playSeek(String playerId) {
            playerHandler(playerId, PLAY_SEEK, 0);
        }

        @JavascriptInterface
        public void unhide(String playerId) {
            playerHandler(playerId, UNHIDE_PLAYER, 0);
        }

        @JavascriptInterface
        public void stop(String playerId) {
            playerHandler(playerId, STOP_VIDEO, STOP_AUDIO);
        }

        @JavascriptInterface
        public void release(String playerId) {
            // Release removes the player from its map on the handler thread, so later calls with
            // the same id are ignored.
            playerHandler(playerId, RELEASE_VIDEO, RELEASE_AUDIO);
        }

        @JavascriptInterface
        public void getJSON(final String urlAndCallback) {
            // The handler passes this string to NetworkAPI, which holds the same handler; the
            // NETWORK_*_CALLBACK cases turn its answers into JS calls.
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_GET_JSON, 0, 0, urlAndCallback));
        }

        @JavascriptInterface
        public void networkGetString(final String urlAndCallback) {
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_GET_STRING, 0, 0, urlAndCallback));
        }

        @JavascriptInterface
        public void sendJSON(final String jsonAndCallback) {
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_SEND_JSON, 0, 0, jsonAndCallback));
        }

        @JavascriptInterface
        public void sendMultipartData(final String jsonParametersAndCallback) {
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_SEND_MULTIPART_DATA, 0, 0, jsonParametersAndCallback));
        }

        @JavascriptInterface
        public void getFile(final String urlAndCallback) {
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_GET_FILE, 0, 0, urlAndCallback));
        }

        @JavascriptInterface
        public void getImage(final String urlAndCallback) {
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_GET_IMAGE, 0, 0, urlAndCallback));
        }

        @JavascriptInterface
        public void replaceCachedFile(final String json) {
            // Runs directly on the JavaScript thread rather than through the handler, unlike the
            // other cache calls.
            networkAPI.replaceCachedFile(json);
        }

        @JavascriptInterface
        public void clearCache(final String json) {
            // Its answer case parses obj as a JSON string, so whatever posts
            // NETWORK_CLEAR_CACHE_CALLBACK must send text, not a JSONObject.
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_CLEAR_CACHE, 0, 0, json));
        }

        @JavascriptInterface
        public void deleteCachedItem(final String json) {
            networkAPI.deleteCachedItem(json);
        }

        @JavascriptInterface
        public void isConnected(final String json) {
            mHandler.sendMessage(mHandler.obtainMessage(NETWORK_IS_CONNECTED, 0, 0, json));
        }

        @JavascriptInterface
        public void runAction(int nativeJSActionManagerId, String allJson) {
            // Prints every action request to standard output before posting it.
            System.out.println("runAction: " + allJson);
            // The manager id travels in arg1 while the JSON carries apiId, targetId and action for
            // the handler to look up.
            mHandler.sendMessage(mHandler.obtainMessage(RUN_ACTION_ON_TARGET, nativeJSActionManagerId, 0, allJson));
        }

        @JavascriptInterface
        public void removeAllActions(int nativeJSActionManagerId) {
            mHandler.sendMessage(mHandler.obtainMessage(REMOVE_ALL_ACTION_FROM_MANAGER, nativeJSActionManagerId, 0));
        }

        @JavascriptInterface
        public void removeAction(int nativeJSActionManagerId, String actionIdJson) {
            mHandler.sendMessage(mHandler.obtainMessage(REMOVE_ACTION_FROM_TARGET, nativeJSActionManagerId, 0, actionIdJson));
        }

        @JavascriptInterface
        public void associateWithTarget(int nativeJSActionManagerId, String target) {
            mHandler.sendMessage(mHandler.obtainMessage(ASSOCIATE_MANAGER_WITH_VIEW, nativeJSActionManagerId, 0, target));
        }

        @JavascriptInterface
        public void setSpeedWithActionId(String json) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_SPEED_BY_ACTION_ID, 0, 0, json));
        }

        @JavascriptInterface
        public int createDrawingAPI(String params) {
            // For example, the third call returns 2 and posts DRAWING_CREATE_API with arg1 2; the
            // id is returned before the API exists, and message order makes later draw calls find
            // it.
            int id = mDrawingAPICounter++;
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_CREATE_API, id, 0, params));
            return id;
        }

        @JavascriptInterface
        public void drawView(int id, String args) {
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_DRAW_VIEW, id, 0, args));
        }

        @JavascriptInterface
        public void drawViews(int id, String args) {
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_DRAW_VIEWS, id, 0, args));
        }

        @JavascriptInterface
        public void removeView(int id, String args) {
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_REMOVE_VIEW, id, 0, args));
        }

        @JavascriptInterface
        public void removeViews(int id, String args) {
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_REMOVE_VIEWS, id, 0, args));
        }

        @JavascriptInterface
        public void onClickHandled() {
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_CLICK_HANDLED));
        }

        @JavascriptInterface
        public void destroy() {
            // Always sends arg1 0, so only the drawing API with id 0 is destroyed, and its map
            // entry is kept.
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_DESTROY, 0, 0));
        }

        @JavascriptInterface
        public void doWhenReady(int callbackId) {
            try {
                // The callback id is wrapped in a JSONObject that the DRAWING_CALLBACK case both
                // reads and passes back as the argument.
                JSONObject data = new JSONObject().put("callback", callbackId);
                mHandler.sendMessage(mHandler.obtainMessage(DRAWING_CALLBACK, data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void createLayout2(int id, int tag, String params) {
            // Both the drawing API id (arg1) and the tag (arg2) ride in the message, with the
            // layout JSON in obj.
            mHandler.sendMessage(mHandler.obtainMessage(DRAWING_CREATE_LAYOUT2, id, tag, params));
        }

        @JavascriptInterface
        public void setProgress(int progress) {
            // Progress goes in arg1; no payload object is used.
            mHandler.sendMessage(mHandler.obtainMessage(REPORT_WEB_VIEW_LOADING_PROGRESS, progress, 0, null));
        }

        @JavascriptInterface
        public void endProgress() {
            mHandler.sendMessage(mHandler.obtainMessage(REPORT_WEB_VIEW_FINISH_LOADING, 0, 0, null));
        }

        @JavascriptInterface
        public void showProgressError(String error) {
            mHandler.sendMessage(mHandler.obtainMessage(REPORT_WEB_VIEW_ERROR, 0, 0, error));
        }

        @JavascriptInterface
        public void putCollection(String objectAndKey) {
            // Preference calls run synchronously on the JavaScript thread and hand their values
            // straight back to JS, with no handler or callback.
            mLocalPreferenceAPI.putCollection(objectAndKey);
        }

        @JavascriptInterface
        public String getCollection(String key) {
            // toString() turns whatever collection LocalPreferenceAPI returns into text, as a
            // String is the return type declared for JS.
            return mLocalPreferenceAPI.getCollection(key).toString();
        }

        @JavascriptInterface
        public void putString(String stringAndKey) {
            mLocalPreferenceAPI.putString(stringAndKey);
        }

        @JavascriptInterface
        public void putInteger(String stringAndKey) {
            mLocalPreferenceAPI.putInteger(stringAndKey);
        }

        @JavascriptInterface
        public void putLong(String stringAndKey) {
            mLocalPreferenceAPI.putLong(stringAndKey);
        }

        @JavascriptInterface
        public void putBoolean(String stringAndKey) {
            mLocalPreferenceAPI.putBoolean(stringAndKey);
        }

        @JavascriptInterface
        public String getString(String stringKey) {
            return mLocalPreferenceAPI.getString(stringKey);
        }

        @JavascriptInterface
        public int getInteger(String stringKey) {
            return mLocalPreferenceAPI.getInteger(stringKey);
        }

        @JavascriptInterface
        public long getLong(String stringKey) {
            return mLocalPreferenceAPI.getLong(stringKey);
        }

        @JavascriptInterface
        public boolean getBoolean(String stringKey) {
            return mLocalPreferenceAPI.getBoolean(stringKey);
        }

        @JavascriptInterface
        public void clearLocalPreferences() {
            mLocalPreferenceAPI.clear();
        }

        @JavascriptInterface
        public String getAppConfigValue(String key) {
            return mLocalPreferenceAPI.getAppConfigValue(key);
        }

        @JavascriptInterface
        public void releaseQasarSocket() {
            // Carries an empty string that the handler case never reads.
            mHandler.sendMessage(mHandler.obtainMessage(RELEASE_QASAR_SOCKET, 0, 0, ""));
        }

        @JavascriptInterface
        public void init(String parameters) {
            // Qasar and voice print calls go straight to their APIs on the JavaScript thread;
            // those APIs were given the handler and this bridge to report back.
            mQasarAPI.init(parameters);
        }

        @JavascriptInterface
        public void setRecognizingTimeOut(String parameters) {
            mQasarAPI.setRecognizingTimeOut(parameters);
        }

        @JavascriptInterface
        public void setGrammar(String parameters) {
            mQasarAPI.setGrammar(parameters);
        }

        @JavascriptInterface
        public void setMasterVolume(String parameters) {
            mQasarAPI.setMasterVolume(parameters);
        }

        @JavascriptInterface
        public void setMicTestParams(String parameters) {
            mQasarAPI.setTestParams(parameters);
        }

        @JavascriptInterface
        public void startRecognizing(String parameters) {
            mQasarAPI.startRecognizing(parameters);
        }

        @JavascriptInterface
        public void stopRecognizing() {
            mQasarAPI.stopRecognizing();
        }

        @JavascriptInterface
        public void stopAndSendToASR() {
            mQasarAPI.stopAndSendToASR();
        }

        @JavascriptInterface
        public void initVoicePrint(String parameters) {
            mVoicePrintAPI.init(parameters);
        }

        @JavascriptInterface
        public void startVoicePrintRecording(String parameters) {
            mVoicePrintAPI.startRecognizing(parameters);
        }

        @JavascriptInterface
        public void stopVoicePrintRecording() {
            mVoicePrintAPI.stopRecognizing();
        }

        @JavascriptInterface
        public void stopAndSendToVoicePrint() {
            mVoicePrintAPI.stopAndSendToASR();
        }

        @JavascriptInterface
        public void deleteVoicePrint(String parameters) {
            mVoicePrintAPI.deleteVoicePrint(parameters);
        }

        @JavascriptInterface
        public void releaseVoicePrint() {
            mVoicePrintAPI.release();
        }

        @JavascriptInterface
        public String getLogFile(String parameters) {
            String log = "";
            try {
                JSONObject json = new JSONObject(parameters);
                // Reached only after parameters parsed as JSON; when parsing fails, the log is
                // never read, "" is returned and nothing is posted.
                log = mDeviceAPI.getLogFile();
                json.put("log", log);
                mHandler.sendMessage(mHandler.obtainMessage(DEVICE_GET_LOG_FILE, 0, 0, json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return log;
        }

        @JavascriptInterface
        public void sendLogEmail(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_SEND_LOG, 0, 0, parameters));
        }

        @JavascriptInterface
        public void sendDatabaseEmail(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_SEND_DATABASE, 0, 0, parameters));
        }

        @JavascriptInterface
        public void runApplication(String packageName) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_RUN_APPLICATION, 0, 0, packageName));
        }

        @JavascriptInterface
        public boolean canRunApplication(String packageName) {
            // Answered synchronously from the package check, while runApplication does the same
            // check again on the handler thread before launching.
            return Utils.checkIfAppInstalled(mContext, packageName);
        }

        @JavascriptInterface
        public void setDeviceKeysListener(String params) {
            // Listener setters only register a callback name with DeviceAPI; the
            // DEVICE_*_LISTENER_CALLBACK cases later run it.
            mDeviceAPI.setDeviceKeysListener(params);
        }

        @JavascriptInterface
        public void setOnBackListener(String callback) {
            mDeviceAPI.setOnBackListener(callback);
        }

        @JavascriptInterface
        public void setOnPauseListener(String callback) {
            mDeviceAPI.setOnPauseListener(callback);
        }

        @JavascriptInterface
        public void setOnResumeListener(String callback) {
            mDeviceAPI.setOnResumeListener(callback);
        }

        @JavascriptInterface
        public void isLandscape(String params) {
            mDeviceAPI.isLandscape(params);
        }

        @JavascriptInterface
        public void displaySpinner(String params) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_DISPLAY_SPINNER, 0, 0, params));
        }

        @JavascriptInterface
        public void hideSpinner() {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_HIDE_SPINNER, 0, 0, null));
        }

        @JavascriptInterface
        public void displayMessageBox(String params) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_DISPLAY_MESSAGE_BOX, 0, 0, params));
        }

        @JavascriptInterface
        public void displayConfirmationBox(String params) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_DISPLAY_CONFIRMATION_BOX, 0, 0, params));
        }

        @JavascriptInterface
        public void pauseAllAudio() {
            // The static flag changes at once on the JavaScript thread, while the players are
            // paused later on the handler thread, where the map is changed.
            is_global_paused = true;
            // Posting the loop keeps the iteration off the JavaScript thread, so it cannot run
            // while a CREATE_AUDIO or RELEASE_AUDIO case changes the map.
            mHandler.post(() -> {
                for (Integer key : audioPlayerMap.keySet()) {
                    audioPlayerMap.get(key).onSystemPause();
                }
            });
        }

        @JavascriptInterface
        public void resumeAllAudio() {
            is_global_paused = false;
            mHandler.post(() -> {
                for (Integer key : audioPlayerMap.keySet()) {
                    audioPlayerMap.get(key).onSystemResume();
                }
            });
        }

        @JavascriptInterface
        public void stopAllAudio() {
            // Stops every player in the local map without changing the pause flag; players in the
            // commons audio core are not in this map.
            mHandler.post(() -> {
                for (Integer key : audioPlayerMap.keySet()) {
                    audioPlayerMap.get(key).stop();
                }
            });
        }

        @JavascriptInterface
        public void openCachedFile(String callback) {
            mDeviceAPI.openCachedFile(callback);
        }

        @JavascriptInterface
        public void startBrowser(String params) {
            mDeviceAPI.startBrowser(params);
        }

        @JavascriptInterface
        public void openChildBrowser(String params) {
            mDeviceAPI.openChildBrowser(params);
        }

        @JavascriptInterface
        public void closeChildBrowser() {
            // Forwards to DeviceAPI's method of the closeChildBroser name as it stands.
            mDeviceAPI.closeChildBroser();
        }

        @JavascriptInterface
        public void getDeviceInfo(String callback) {
            mDeviceAPI.getDeviceInfo(callback);
        }

        @JavascriptInterface
        public void getDeviceId(String callback) {
            mDeviceAPI.getDeviceId(callback);
        }

        @JavascriptInterface
        public void installApplicationUpdate(String callback) {
            mDeviceAPI.installApplicationUpdate(callback);
        }

        @JavascriptInterface
        public void getScreenshot(String params) {
            // The screenshot needs the view hierarchy, so it is taken on the handler thread from
            // the WebView's root view.
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_GET_SCREENSHOT, 0, 0, params));
        }

        @JavascriptInterface
        public void getGUID(String params) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_GET_GUID, 0, 0, params));
        }

        @JavascriptInterface
        public void clearCookie(String params) {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_CLEAR_COOKIE, 0, 0, params));
        }

        @JavascriptInterface
        public void launchUri(String params) {
            mDeviceAPI.launchUri(params);
        }

        @JavascriptInterface
        public void changeApplicationSpid(String params) {
            mDeviceAPI.changeApplicationSpid(params);
        }

        @JavascriptInterface
        public void getSystemLanguage(String callback) {
            mLocalizationAPI.getSystemLanguage(callback);
        }

        @JavascriptInterface
        public String getUserLanguage() {
            // The only localization query answered synchronously; the system language comes back
            // through a callback instead.
            return mLocalizationAPI.getUserLanguage();
        }

        @JavascriptInterface
        public void isLanguageNotificationSupported(String callback) {
            mLocalizationAPI.isLanguageNotificationSupported(callback);
        }

        @JavascriptInterface
        public void setOnLanguageChangeCallback(String callback) {
            mLocalizationAPI.setOnLanguageChangeCallback(callback);
        }

        @JavascriptInterface
        public void exitApplication(String params) {
            // The JSON text goes to DeviceAPI.exitApplication unchanged, on the handler thread.
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_EXIT_APP, 0, 0, params));
        }

        @JavascriptInterface
        public void forceScreenRefresh() {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_FORCE_SCREEN_REFRESH, 0, 0, null));
        }

        @JavascriptInterface
        public void showSoftKeyboard() {
            mHandler.sendMessage(mHandler.obtainMessage(DEVICE_SHOW_SOFT_KEYBOARD, 0, 0, null));
        }

        @JavascriptInterface
        public void runURL(String rating) {
            mHandler.sendMessage(mHandler.obtainMessage(LESSON_RUN_URL, 0, 0, rating));
        }

        @JavascriptInterface
        public void purchase(String parameters) {
            mPaymentsAPI.purchase(parameters);
        }

        @JavascriptInterface
        public void getProductInfo(String parameters) {
            mPaymentsAPI.getProductInfo(parameters);
        }

        @JavascriptInterface
        public void share(String json) {
            mHandler.sendMessage(mHandler.obtainMessage(SNS_SHARE, 0, 0, json));
        }

        @JavascriptInterface
        public void canShare(String json) {
            // The handler answers synchronously with SNSAPI.canShare, so no SNS_CAN_SHARE callback
            // code exists.
            mHandler.sendMessage(mHandler.obtainMessage(SNS_CAN_SHARE, 0, 0, json));
        }

        @JavascriptInterface
        public void canLogin(String json) {
            mHandler.sendMessage(mHandler.obtainMessage(SNS_CAN_LOGIN, 0, 0, json));
        }

        @JavascriptInterface
        public void authorize(String json) {
            mHandler.sendMessage(mHandler.obtainMessage(SNS_AUTH, 0, 0, json));
        }

        @JavascriptInterface
        public void updateOrInsert(String json) {
            // DatabaseAPI receives the handler with the data and answers through
            // DATABASE_UPDATE_OR_INSERT_CALLBACK.
            mHandler.sendMessage(mHandler.obtainMessage(DATABASE_UPDATE_OR_INSERT, 0, 0, json));
        }

        @JavascriptInterface
        public void selectSQL(String json) {
            mHandler.sendMessage(mHandler.obtainMessage(DATABASE_SELECT_SQL, 0, 0, json));
        }

        @JavascriptInterface
        public void isSourceTypeAvailable(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(IMAGE_PICKER_IS_SOURCE_TYPE_AVAILABLE, 0, 0, parameters));
        }

        @JavascriptInterface
        public void pickImage(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(IMAGE_PICKER_PICK_IMAGE, 0, 0, parameters));
        }

        @JavascriptInterface
        public void takePicture(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(IMAGE_PICKER_TAKE_PICTURE, 0, 0, parameters));
        }

        @JavascriptInterface
        public void clipImage(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(IMAGE_PICKER_CLIP_IMAGE, 0, 0, parameters));
        }

        @JavascriptInterface
        public void getBase64Data(String parameters) {
            mHandler.sendMessage(mHandler.obtainMessage(IMAGE_PICKER_GET_BASE64_DATA, 0, 0, parameters));
        }

        @JavascriptInterface
        public void setOnNotificationIdReceiveListener(String callback) {
            mNotificationAPI.setOnNotificationIdReceiveListener(callback);
        }

        @JavascriptInterface
        public int setOnNotificationArriveListener(String callback) {
            // Returns the listener id from NotificationAPI straight to JS.
            return mNotificationAPI.setOnNotificationArriveListener(callback);
        }

        @JavascriptInterface
        public int setOnNotificationOpenListener(String callback) {
            return mNotificationAPI.setOnNotificationOpenListener(callback);
        }

        @JavascriptInterface
        public void removeNotificationArriveListener(String callback) {
            mNotificationAPI.removeNotificationArriveListener(callback);
        }

        @JavascriptInterface
        public void removeNotificationOpenListener(String callback) {
            // Forwards to NotificationAPI's method of the removeNotificationOpenLister name as it
            // stands.
            mNotificationAPI.removeNotificationOpenLister(callback);
        }

        @JavascriptInterface
        public void createAlarm(String params) {
            // Alarm calls run on the JavaScript thread; results come back through the ALARM_*
            // callback codes.
            mAlarmAPI.createAlarm(params);
        }

        @JavascriptInterface
        public void removeAlarm(String params) {
            mAlarmAPI.removeAlarm(params);
        }

        @JavascriptInterface
        public void removeAllAlarms(String params) {
            mAlarmAPI.removeAllAlarms(params);
        }

        @JavascriptInterface
        public void getAllAlarms(String params) {
            mAlarmAPI.getAllAlarms(params);
        }

        @JavascriptInterface
        public void beekeeperPrepare() {

        }

        @JavascriptInterface
        public void beekeeperShowUI(String parameter) {

        }

        @JavascriptInterface
        public void beekeeperSSOLogin(String parameter) {

        }

        @JavascriptInterface
        public void beekeeperIsReady(String callback) {

        }

        @JavascriptInterface
        public void beekeeperLogout(String callback) {

        }

        @JavascriptInterface
        public void voipInitialize(String parameter) {
            // Every VoIP call is queued so VoipAPI always runs on the handler thread, in the order
            // JS made the calls.
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_INITIALIZE, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipAuthorize(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_AUTHORIZE, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipIsAuthorized(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_IS_AUTHORIZED, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipDeauthorize(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_DEAUTHORIZE, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipGetNextAvailableTimes(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_GET_NEXT_AVAILABLE_TIMES, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipCreateSessionRequest(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_CREATE_SESSION_REQUEST, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipCancelSessionRequest(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_CANCEL_SESSION_REQUEST, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipGetSessionRequest(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_GET_SESSION_REQUEST, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipStartSession(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_START_SESSION, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipIsStartingSession(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_IS_STARTING_SESSION, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipSendSessionFeedback(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_SEND_SESSION_FEEDBACK, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipStartAudioVideoTest(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_START_AV_TEST, 0, 0, parameter));
        }

        @JavascriptInterface
        public void voipTerminate(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(VOIP_TERMINATE, 0, 0, parameter));
        }

        @JavascriptInterface
        public void cocosStartActivity(String parameter) {
            mHandler.sendMessage(mHandler.obtainMessage(COCOS_START_ACTIVITY, 0, 0, parameter));
        }

        @JavascriptInterface
        public void cocosCloseActivity(String parameter) {
            // Closing runs directly on the JavaScript thread, while starting goes through the
            // handler.
            mCocosAPI.closeActivity(parameter);
        }

        @JavascriptInterface
        public void cocosBackPressed(String parameter) {
            // Uses the static Cocos activity from WIGActivity rather than this bridge's context.
            WIGActivity.getCocosInstance().cocosBackClicked();
        }
    }

    /**
     * Runs one JS statement in whichever engine is showing: Cocos when the activity has Cocos
     * enabled and displayed, otherwise the WebView through a javascript: URL.
     */
    public void performJsCallback(String jsFunction) {
        try {
            // mContext must be a WIGActivity; any other context makes the cast throw, which the
            // catch below prints, and the callback is lost.
            WIGActivity activity = ((WIGActivity) mContext);
            boolean useCocos = activity.isCocosEnabled() && activity.isCocosDisplayed();
            Log.d(TAG, "perform " + (useCocos ? "cocos" : "webview") + " callback: " + jsFunction);
            if (useCocos) {
                WIGActivity.performJsCode(jsFunction);
            } else {
                mWebView.loadUrl("javascript:" + jsFunction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the callback call from a JSONObject's "callback" and "result" strings; for callback
     * "7" and result "{\"a\":1}" it runs window.NativeBridge.resultForCallback(7, [{"a":1}]).
     */
    public void performCallback(Object obj) {
        try {
            // obj must be a JSONObject holding both keys; otherwise the cast or getString throws
            // and nothing runs.
            JSONObject jsonObject = (JSONObject) obj;
            String jsCallback =
                    "window.NativeBridge.resultForCallback(" + jsonObject.getString("callback") + ", [" + jsonObject.getString("result") + "])";
            performJsCallback(jsCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets an int callback id use the string form; 12 becomes "12".
     */
    public void performCallback(int callback, Object result) {
        performCallback(String.valueOf(callback), result);
    }

    public void performCallback(String callback, Object result) {
        // result is spliced in through its toString, so a String must already be a valid JS
        // expression and null becomes the word null.
        String jsCallback = "window.NativeBridge.resultForCallback(" + callback + ", [" + result + "])";
        performJsCallback(jsCallback);
    }

    public void performCallback(String callback, Object result, Object result2) {
        // For example callback "5" with 1200 and 30000 runs
        // window.NativeBridge.resultForCallback(5, [1200, 30000]).
        String jsCallback = "window.NativeBridge.resultForCallback(" + callback + ", [" + result + ", " + result2 + "])";
        performJsCallback(jsCallback);
    }

    private static String toJsStringLiteral(String value) {
        // Capacity covers the common case of no escapes plus the two quotes; escaped characters
        // grow the builder past it.
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-' || c == '/' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Always builds a new bridge and makes it the last instance, rather than reusing one.
     */
    public static JavaBridge getInstance(Context context, WebView webView) {
        mLastInstance = new JavaBridge(context, webView);
        return mLastInstance;
    }

    /**
     * Returns null until getInstance has been called once; bridges built with the constructor
     * directly do not change it.
     */
    public static JavaBridge getLastInstance() {
        return mLastInstance;
    }

    public void setVideoLayout(FrameLayout videoLayout) {
        mVideoLayout = videoLayout;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * The context must be both a DrawingActivity, for the Director lookup, and a WIGActivity, for
     * performJsCallback.
     */
    public JavaBridge(Context context, WebView webView) {
        super();
        mContext = context;
        mWebView = webView;
        // The maps exist before the handler, since its cases and the interface's loops read them.
        audioPlayerMap = new HashMap<Integer, AudioPlayer>();
        videoPlayerMap = new HashMap<Integer, VideoPlayer>();
        drawingAPIMap = new SparseArray<DrawingAPI>();

        javaBridge = new JavaScriptInterface();

        // Looked up once and captured by the handler, so every action case uses the Director of
        // the activity at build time.
        final Director director = ((DrawingActivity) mContext).getDrawingActivityHelper().getDirector();

        mHandler = new Handler() {

            // URL of the last local LOAD_AUDIO; PLAY_AUDIO resets it, so two loads of the same URL
            // with no play between them log an error.
            private String prevAudioUrl = "";

            // Resolves a view inside one drawing API; the api id must exist in drawingAPIMap,
            // since the lookup result is used directly.
            private UIEntity getView(int drawingAPIId, int targetId) {
                return drawingAPIMap.get(drawingAPIId).getViewById(targetId);
            }

            @Override
            public void handleMessage(Message msg) {
                String message;
                // arg1 is boxed so it can key both player maps; for drawing and action messages
                // the same slot holds their ids instead.
                Integer playerId = msg.arg1;
                JSONObject playerParams;
                JSONObject json;
                String callback;
                int statusCode;

                switch (msg.what) {
                    case CREATE_VIDEO: {
                        message = (String) msg.obj;
                        try {
                            playerParams = new JSONObject(message);
                            if (playerParams.has("left")) {
                                // Page coordinates are shifted by the WebView's own position; for
                                // example left 10 with the WebView at getLeft() 20 gives the
                                // player left 30.
                                playerParams.put("left", playerParams.getInt("left") + mWebView.getLeft());
                            }
                            if (playerParams.has("top")) {
                                playerParams.put("top", playerParams.getInt("top") + mWebView.getTop());
                            }
                            Log.d(TAG, "CREATE_VIDEO id=" + playerId + "params=" + playerParams.toString());
                            VideoPlayer videoPlayer = new VideoPlayer(mContext, mVideoLayout, mWebView, playerParams, mHandler);
                            // The same playerId given to JS from createPlayer, so later video
                            // codes find this player.
                            videoPlayerMap.put(playerId, videoPlayer);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }
                    case CREATE_AUDIO: {
                        message = (String) msg.obj;
                        JSONObject params;
                        try {
                            Log.d(TAG, "CREATE_AUDIO id=" + playerId + "params=" + message);
                            // With the commons core the player is loaded straight away with these
                            // params and no local AudioPlayer or map entry is made.
                            if (useCommonsAudioImpl) {
                                AudioPojo params2 = StorageUtils.fromJson(message, AudioPojo.class);
                                LibCommonsCore.getAudioCore().load(playerId, params2);
                                // A pojo field left null, unlike the "" that optString gives
                                // below, means no init callback.
                                if (params2.initCallback != null) {
                                    Log.d(TAG, "perform initCallback " + playerId);
                                    // The init callback gets the player id as its only argument.
                                    performCallback(params2.initCallback, playerId);
                                }
                            } else {
                                params = new JSONObject(message);
                                String initCallback = params.optString("initCallback");
                                if (!initCallback.equals("")) {
                                    Log.d(TAG, "perform initCallback " + playerId);
                                    // The init callback runs before the AudioPlayer is built, so
                                    // JS learns the id even if building the player fails later.
                                    performCallback(initCallback, playerId);
                                }
                                Log.d(TAG, "CREATE_AUDIO params=" + params.toString());
                                AudioPlayer audioPlayer = new AudioPlayer(mContext, JavaBridge.this, params, mBaseUrl, mHandler);
                                audioPlayerMap.put(playerId, audioPlayer);
                                // Kept both in the local map and in the commons core, so either
                                // path can look it up; RELEASE_AUDIO and releaseAllAudio undo
                                // both.
                                LibCommonsCore.getAudioCore().registerPlayer(playerId, audioPlayer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case LOAD_VIDEO: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            message = (String) msg.obj;
                            try {
                                JSONObject params = new JSONObject(message);
                                Log.d(TAG, "LOAD_VIDEO id=" + playerId + "params=" + params.toString());
                                videoPlayerMap.get(playerId).load(params);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    }
                    case LOAD_AUDIO: {
                        // Logs the raw JSON text before either audio path runs.
                        Log.d(TAG, "LOAD_AUDIO id=" + playerId + "params=" + ((String) msg.obj));
                        if (useCommonsAudioImpl) {
                            AudioPojo params = StorageUtils.fromJson((String) msg.obj, AudioPojo.class);
                            // The commons path loads even when no player was created for this id.
                            LibCommonsCore.getAudioCore().load(playerId, params);
                        } else {
                            if (audioPlayerMap.containsKey(playerId)) {
                                message = (String) msg.obj;
                                JSONObject params;
                                try {
                                    params = new JSONObject(message);
                                    // A missing "url" throws here, so the load is skipped and only
                                    // the stack trace appears.
                                    String url = params.getString("url");
                                    if (prevAudioUrl.equals(url)) {
                                        Log.e(TAG, "LOAD_AUDIO twice with same name");
                                    }
                                    // Loading still goes ahead after the duplicate warning; only
                                    // the log marks it.
                                    prevAudioUrl = url;
                                    audioPlayerMap.get(playerId).load(params, mBaseUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "not found player " + playerId);
                            }
                        }
                        break;
                    }
                    case PLAY_VIDEO: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            Log.d(TAG, "PLAY_VIDEO id=" + playerId);
                            videoPlayerMap.get(playerId).play();
                        }
                        break;
                    }
                    case PLAY_AUDIO: {
                        Log.d(TAG, "PLAY_AUDIO id=" + playerId);
                        if (useCommonsAudioImpl) {
                            LibCommonsCore.getAudioCore().play(playerId);
                        } else {
                            if (audioPlayerMap.containsKey(playerId)) {
                                // Clearing the last URL means the next load of the same file after
                                // a play is not reported as a duplicate.
                                prevAudioUrl = "";
                                audioPlayerMap.get(playerId).play();
                            }
                        }
                        break;
                    }
                    case PAUSE_VIDEO: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            Log.d(TAG, "PAUSE_VIDEO id=" + playerId);
                            videoPlayerMap.get(playerId).pause();
                        }
                        break;
                    }
                    case PAUSE_AUDIO: {
                        Log.d(TAG, "PAUSE_AUDIO id=" + playerId);
                        if (useCommonsAudioImpl) {
                            LibCommonsCore.getAudioCore().pause(playerId);
                        } else {
                            if (audioPlayerMap.containsKey(playerId)) {
                                audioPlayerMap.get(playerId).pause();
                            }
                        }
                        break;
                    }
                    case STOP_VIDEO: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            Log.d(TAG, "STOP_VIDEO id=" + playerId);
                            videoPlayerMap.get(playerId).stop();
                        }
                        break;
                    }
                    case STOP_AUDIO: {
                        Log.d(TAG, "STOP_AUDIO id=" + playerId);
                        if (useCommonsAudioImpl) {
                            LibCommonsCore.getAudioCore().stop(playerId);
                        } else {
                            if (audioPlayerMap.containsKey(playerId)) {
                                audioPlayerMap.get(playerId).stop();
                            }
                        }
                        break;
                    }
                    case RELEASE_VIDEO: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            Log.d(TAG, "RELEASE_VIDEO id=" + playerId);
                            videoPlayerMap.get(playerId).release();
                            // Removing after release means later codes for this id find nothing
                            // and do nothing.
                            videoPlayerMap.remove(playerId);
                        }
                        break;
                    }
                    case RELEASE_AUDIO: {

                        Log.d(TAG, "RELEASE_AUDIO id=" + playerId);
                        if (useCommonsAudioImpl) {
                            LibCommonsCore.getAudioCore().release(playerId);
                        } else {
                            if (audioPlayerMap.containsKey(playerId)) {
                                audioPlayerMap.get(playerId).release();
                                audioPlayerMap.remove(playerId);
                                // Unregistered from the commons core as well, matching the
                                // registration in CREATE_AUDIO.
                                LibCommonsCore.getAudioCore().unregisterPlayer(playerId);
                            }
                        }
                        break;
                    }
                    case HIDE_PLAYER: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            Log.d(TAG, "HIDE_PLAYER id=" + playerId);
                            videoPlayerMap.get(playerId).hide();
                        }
                        break;
                    }
                    case UNHIDE_PLAYER: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            Log.d(TAG, "UNHIDE_PLAYER id=" + playerId);
                            videoPlayerMap.get(playerId).unhide();
                        }
                        break;
                    }
                    case PROGRESS_VIDEO_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String progressCallback = json.getString("callback");
                            int currentTime = json.getInt("position");
                            int totalTime = json.getInt("duration");
                            // Formatted with Locale.US so the integers always use ASCII digits;
                            // callback "5", position 1200, duration 30000 gives
                            // window.NativeBridge.resultForCallback(5,[1200,30000]) through the
                            // Cocos-aware path.
                            performJsCallback(String.format(Locale.US, "window.NativeBridge.resultForCallback(%s,[%d,%d])", progressCallback,
                                    currentTime, totalTime));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case PROGRESS_AUDIO_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String progressCallback = json.getString("callback");
                            int currentTime = json.getInt("position");
                            int totalTime = json.getInt("duration");
                            // Goes through performCallback, so the same values produce the spaced
                            // form resultForCallback(5, [1200, 30000]).
                            performCallback(progressCallback, currentTime, totalTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case PLAY_SEEK: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            message = (String) msg.obj;
                            try {
                                json = new JSONObject(message);
                                // Defaults apply to each missing key: start 0, end -100 and volume
                                // 100; for {"start":5} the player gets volume 100 and playSeek(5,
                                // -100).
                                int start = 0;
                                if (json.has("start")) {
                                    start = json.getInt("start");
                                }
                                int end = -100;
                                if (json.has("end")) {
                                    end = json.getInt("end");
                                }
                                int volume = 100;
                                if (json.has("volume")) {
                                    volume = json.getInt("volume");
                                }
                                Log.d(TAG, "PLAY_SEEK id=" + playerId);
                                // Volume is set before seeking so playback begins at the requested
                                // level.
                                videoPlayerMap.get(playerId).setVolume(volume);
                                videoPlayerMap.get(playerId).playSeek(start, end);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case SET_VOLUME: {
                        if (videoPlayerMap.containsKey(playerId)) {
                            // The log label says mute, but any "volume" value is applied; a
                            // missing key throws and is caught below.
                            Log.d(TAG, "MUTE_VIDEO id=" + playerId);
                            try {
                                JSONObject data = new JSONObject((String) msg.obj);
                                int volume = data.getInt("volume");
                                videoPlayerMap.get(playerId).setVolume(volume);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case SNS_SHARE: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            mSNSAPI.share(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case SNS_CAN_SHARE: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            String resultCallback = data.getString("resultCallback");
                            String result =
                                    "javascript:NativeBridge.resultForCallback(" + resultCallback + ", [" + mSNSAPI.canShare(data) + "])";
                            // Loaded directly into the WebView, so this answer never goes to Cocos
                            // even when Cocos is shown.
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case SNS_CAN_LOGIN: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            String resultCallback = data.getString("resultCallback");
                            String result =
                                    "javascript:NativeBridge.resultForCallback(" + resultCallback + ", [" + mSNSAPI.canLogin(data) + "])";
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case SNS_AUTH: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            mSNSAPI.authorize(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case SNS_SHARE_CALLBACK:
                    case SNS_AUTH_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            // The "result" string is inserted unquoted, so the SNS API must supply
                            // valid JS such as a JSON object or a literal.
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ", ["
                                    + data.getString("result") + "])";
                            Log.d("js callback", result);
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DATABASE_UPDATE_OR_INSERT: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            mDatabaseAPI.updateOrInsert(data, mHandler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DATABASE_UPDATE_OR_INSERT_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ",["
                                    + data.optInt("errorCode", 0) + "])";
                            Log.d(TAG, result);
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DATABASE_SELECT_SQL: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            mDatabaseAPI.selectSQL(data, mHandler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DATABASE_SELECT_SQL_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            callback = data.getString("callback");
                            // errorCode defaults to 0 and a missing or non-object "result" becomes
                            // {}; callback 3 with neither gives
                            // NativeBridge.resultForCallback(3,[{},0]).
                            int statusCodeSelection = data.optInt("errorCode", 0);
                            JSONObject resultItem = data.optJSONObject("result");
                            StringBuilder result = new StringBuilder();
                            result.append("javascript:NativeBridge.resultForCallback(");
                            result.append(callback);
                            result.append(",[");
                            if (resultItem != null) {
                                result.append(resultItem.toString());
                            } else {
                                result.append("{}");
                            }
                            result.append(",");
                            result.append(statusCodeSelection);
                            result.append("]");
                            result.append(")");
                            Log.d(TAG, result.toString());
                            mWebView.loadUrl(result.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_GET_JSON: {
                        message = (String) msg.obj;
                        networkAPI.getJSON(message);
                        break;
                    }
                    case NETWORK_GET_JSON_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String jsonValue;
                            callback = json.getString("callback");
                            statusCode = json.optInt("errorCode", 0);
                            // The result text is inserted raw, so it must be valid JS, such as
                            // JSON text, for the page to receive it.
                            jsonValue = json.getString("result");
                            Log.d(TAG, "javascript:NativeBridge.resultForCallback(" + callback + ",[" + jsonValue + "," + statusCode + "])");
                            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callback + ",[" + jsonValue + "," + statusCode + "])");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_GET_FILE: {
                        message = (String) msg.obj;
                        networkAPI.getFile(message);
                        break;
                    }
                    case NETWORK_CLEAR_CACHE: {
                        message = (String) msg.obj;
                        networkAPI.clearCache(message);
                        break;
                    }
                    case NETWORK_CLEAR_CACHE_CALLBACK: {
                        try {
                            // Unlike the other callback cases, obj here is parsed as JSON text,
                            // and the callback is run with no arguments.
                            json = new JSONObject((String) msg.obj);
                            message = "javascript:NativeBridge.resultForCallback(" + json.getString("resultCallback") + ")";
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_GET_FILE_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            statusCode = json.optInt("errorCode", 0);
                            // A file path is quoted and escaped, so a result of /a/b c.txt arrives
                            // in JS as the string "/a/b c.txt".
                            String path = toJsStringLiteral(json.getString("result"));
                            Log.d(TAG, "javascript:NativeBridge.resultForCallback(" + callback + ",[" + path + "," + statusCode + "])");
                            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callback + ",[" + path + "," + statusCode + "])");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_GET_IMAGE: {
                        message = (String) msg.obj;
                        networkAPI.getImage(message);
                        break;
                    }
                    case NETWORK_GET_STRING: {
                        message = (String) msg.obj;
                        networkAPI.getString(message);
                        break;
                    }
                    case NETWORK_GET_STRING_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            // Every run of whitespace, line breaks included, becomes one space
                            // before quoting; "a\n\n b" becomes "a b".
                            String jsonString = json.getString("result").replaceAll("\\s+", " ");
                            statusCode = json.optInt("errorCode", 0);
                            String result = "javascript:NativeBridge.resultForCallback(" + callback + ",[" + toJsStringLiteral(jsonString) + "," + statusCode + "])";
                            Log.d(TAG, result);
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_GET_IMAGE_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            statusCode = json.optInt("errorCode", 0);
                            String pathToImage = json.getString("result");
                            // Only on status 0 is the path prefixed with the content authority URI
                            // and quoted; with any other status the result text is inserted raw.
                            if (statusCode == 0) {
                                pathToImage = toJsStringLiteral(AllatraTalkCore.getAuthorityUri() + pathToImage);
                            }
                            Log.d(TAG, "javascript:NativeBridge.resultForCallback(" + callback + ",[" + pathToImage + "," + statusCode + "])");
                            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callback + ",[" + pathToImage + "," + statusCode + "])");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_SEND_JSON: {
                        message = (String) msg.obj;
                        networkAPI.sendJSON(message);
                        break;
                    }
                    case NETWORK_SEND_MULTIPART_DATA: {
                        message = (String) msg.obj;
                        networkAPI.sendMultipartData(message);
                        break;
                    }
                    case NETWORK_SEND_JSON_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            String jsonValue = json.getString("result");
                            statusCode = json.optInt("errorCode", 0);
                            // A nested try picks the form: a result that parses as a JSON object
                            // is passed as an object, and anything else goes to the catch below.
                            try {
                                // a JSON result is passed as an object, anything else as a string
                                String parsedJson = new JSONObject(jsonValue).toString();
                                Log.d(TAG, "javascript:NativeBridge.resultForCallback(" + callback + ",[" + parsedJson + "," + statusCode + "])");
                                mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callback + ",[" + parsedJson + "," + statusCode + "])");
                            } catch (JSONException e) {
                                // The same whitespace collapse and quoting as
                                // NETWORK_GET_STRING_CALLBACK.
                                String cleanString = toJsStringLiteral(jsonValue.replaceAll("\\s+", " "));
                                Log.d(TAG, "javascript:NativeBridge.resultForCallback(" + callback + ",[" + cleanString + "," + statusCode + "])");
                                mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callback + ",[" + cleanString + "," + statusCode + "])");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_SEND_MULTIPART_DATA_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            // The result text is inserted raw, followed by the error code, which
                            // defaults to 0.
                            message = "javascript:NativeBridge.resultForCallback(" + json.getString("callback") + ",[" + json.getString("result") +
                                    "," + json.optInt("errorCode", 0) + "])";
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_IS_CONNECTED: {
                        message = (String) msg.obj;
                        networkAPI.isConnected(message);
                        break;
                    }
                    case NETWORK_IS_CONNECTED_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            // getBoolean also accepts the strings "true" and "false", and anything
                            // else throws, so no callback is sent.
                            message = "javascript:NativeBridge.resultForCallback(" + json.getString("callback") + ",[" + json.getBoolean("result") +
                                    "])";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NETWORK_ERROR_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            statusCode = json.optInt("errorCode", 0);
                            String jsonValue = toJsStringLiteral(json.getString("result"));
                            Log.d(TAG, "javascript:NativeBridge.resultForCallback(" + callback + ",[" + jsonValue + "," + statusCode + "])");
                            mWebView.loadUrl("javascript:NativeBridge.resultForCallback(" + callback + ",[" + jsonValue + "," + statusCode +
                                    "])");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case LOCALIZATION_GET_SYSTEM_LANGUAGE_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            String sysLang = json.getString("sysLang");
                            // The language is placed between double quotes as given, with no
                            // escaping.
                            message = "javascript:NativeBridge.resultForCallback(" + callback + ",[\"" + sysLang + "\"])";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_SET_DEVICE_KEYS_LISTENER_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String keysCallback = json.getString("keysCallback");
                            String keyCode = json.getString("key");
                            // The key value is passed to JS as a quoted string.
                            message = "javascript:NativeBridge.resultForCallback(" + keysCallback + ",[\"" + keyCode + "\"])";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_SET_ON_PAUSE_LISTENER_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String pauseCallback = json.getString("pauseCallback");
                            // Pause and resume callbacks are called with no argument list at all,
                            // while the back callback below gets an empty array.
                            message = "javascript:NativeBridge.resultForCallback(" + pauseCallback + ")";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_SET_ON_RESUME_LISTENER_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String resumeCallback = json.getString("resumeCallback");
                            message = "javascript:NativeBridge.resultForCallback(" + resumeCallback + ")";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_ON_BACK_LISTENER_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String backCallback = json.getString("callback");
                            message = "javascript:NativeBridge.resultForCallback(" + backCallback + ",[])";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_IS_LANDSCAPE_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            callback = json.getString("callback");
                            Boolean isLandscape = json.getBoolean("landscape");
                            message = "javascript:NativeBridge.resultForCallback(" + callback + ",[" + isLandscape + "])";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_DISPLAY_MESSAGE_BOX_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String messageOkCallback = json.getString("callback");
                            message = "javascript:NativeBridge.resultForCallback(" + messageOkCallback + ")";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_DISPLAY_CONFIRMATION_BOX_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String confirmBoxCallback = json.getString("callback");
                            message = "javascript:NativeBridge.resultForCallback(" + confirmBoxCallback + ")";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_DISPLAY_SPINNER_CANCEL_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String spinnerCancelCallback = json.getString("callback");
                            message = "javascript:NativeBridge.resultForCallback(" + spinnerCancelCallback + ")";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_DISPLAY_SPINNER: {
                        message = (String) msg.obj;
                        mDeviceAPI.displaySpinner(message);
                        break;
                    }
                    case DEVICE_HIDE_SPINNER: {
                        mDeviceAPI.hideSpinner();
                        break;
                    }
                    case DEVICE_DISPLAY_MESSAGE_BOX: {
                        message = (String) msg.obj;
                        mDeviceAPI.displayMessageBox(message);
                        break;
                    }
                    case DEVICE_DISPLAY_CONFIRMATION_BOX: {
                        message = (String) msg.obj;
                        mDeviceAPI.displayConfirmationBox(message);
                        break;
                    }
                    case DEVICE_EXIT_APP: {
                        message = (String) msg.obj;
                        mDeviceAPI.exitApplication(message);
                        break;
                    }
                    case DEVICE_FORCE_SCREEN_REFRESH: {
                        // Both times are taken as now, so the event is a fresh press.
                        long downTime = SystemClock.uptimeMillis();
                        long eventTime = SystemClock.uptimeMillis();
                        float x = 1.0f;
                        float y = 1.0f;
                        int metaState = 0;
                        // A touch-down at (1, 1) with no meta keys is dispatched straight to the
                        // WebView; no matching up event is sent.
                        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
                        mWebView.dispatchTouchEvent(motionEvent);
                        break;
                    }
                    case DEVICE_SHOW_SOFT_KEYBOARD: {
                        InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT asks for the keyboard without forcing it, with the WebView
                        // as the target view.
                        mgr.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    }
                    case DEVICE_GET_LOG_FILE: {
                        JSONObject logFileJson = (JSONObject) msg.obj;
                        try {
                            String logMessage = logFileJson.getString("callback");
                            // Line feeds and tabs become spaces, carriage returns, single quotes
                            // and double quotes are deleted, and the rest goes inside single
                            // quotes; it's\r\nok arrives as 'its ok'.
                            String logFile = "javascript:NativeBridge.resultForCallback(" + logMessage + ",['" + logFileJson.getString("log")
                                    .replaceAll("\n", " ").replaceAll("\r", "").replaceAll("\t", " ").replaceAll("'", "").replaceAll("\"", "") + "'])";
                            mWebView.loadUrl(logFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_GET_SCREENSHOT: {
                        View rootView = mWebView.getRootView();
                        // The root view lets the screenshot cover the whole window, not only the
                        // WebView; DeviceAPI answers through DEVICE_GET_SCREENSHOT_CALLBACK.
                        mDeviceAPI.getScreenshot(rootView, (String) msg.obj);
                        break;
                    }
                    case DEVICE_GET_DEVICE_INFO_CALLBACK: {
                        JSONObject deviceInfoJson = (JSONObject) msg.obj;
                        try {
                            // toString(2) pretty-prints the info with a two-space indent, for the
                            // log only.
                            Log.d("getDeviceInfo json: ", deviceInfoJson.toString(2));
                            String deviceInfoCallback = "javascript:NativeBridge.resultForCallback(" + deviceInfoJson.getString("callback") +
                                    ", [" + deviceInfoJson.getJSONObject("result") + "])";
                            Log.d(TAG, "getDeviceInfo callback: " + deviceInfoCallback);
                            mWebView.loadUrl(deviceInfoCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_GET_SCREENSHOT_CALLBACK: {
                        JSONObject screenshotJson = (JSONObject) msg.obj;
                        try {
                            String screenshotCallback = "javascript:NativeBridge.resultForCallback(" + screenshotJson.getString("callback") +
                                    ", [\"" + screenshotJson.getString("data") + "\"])";
                            Log.d(TAG, "getScreenshot callback: " + screenshotCallback);
                            mWebView.loadUrl(screenshotCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_BROWSER_PAGE_LOADED_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            String javascriptCallback = "javascript:NativeBridge.resultForCallback(" + json.getString("callback") + ", [" +
                                    json.getJSONObject("result") + "])";
                            Log.d("Browser load callback: ", javascriptCallback);
                            mWebView.loadUrl(javascriptCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_BROWSER_PAGE_FAILED_CALLBACK: {
                        try {
                            JSONObject json2 = (JSONObject) msg.obj;
                            String javascriptCallback = "javascript:NativeBridge.resultForCallback(" + json2.getString("callback") + ", [" +
                                    json2.getJSONObject("result") + "])";
                            Log.d(TAG, "Browser failed callback: " + javascriptCallback);
                            mWebView.loadUrl(javascriptCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_BROWSER_PAGE_CANCELLED_CALLBACK: {
                        try {
                            JSONObject json2 = (JSONObject) msg.obj;
                            String javascriptCallback = "javascript:NativeBridge.resultForCallback(" + json2.getString("callback") + ")";
                            Log.d(TAG, "Browser cancelled callback: " + javascriptCallback);
                            mWebView.loadUrl(javascriptCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_GET_GUID: {
                        try {
                            JSONObject guidJson = new JSONObject((String) msg.obj);
                            // The GUID is read synchronously from DeviceAPI and returned as a
                            // quoted string.
                            String guidCallback = "javascript:NativeBridge.resultForCallback(" + guidJson.getString("callback") + ", [\"" +
                                    mDeviceAPI.getGUID() + "\"])";
                            Log.d("getGUID callback: ", guidCallback);
                            mWebView.loadUrl(guidCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_CLEAR_COOKIE: {
                        try {
                            JSONObject clearCookieJson = new JSONObject((String) msg.obj);
                            callback = clearCookieJson.getString("callback");
                            String domain = clearCookieJson.getString("domain");
                            // Cookies are cleared before the callback runs, and the callback
                            // receives no arguments.
                            mDeviceAPI.clearCookie(domain);
                            String deviceInfoCallback = "javascript:NativeBridge.resultForCallback(" + callback + ")";
                            mWebView.loadUrl(deviceInfoCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_GET_DEVICE_ID_CALLBACK: {
                        try {
                            JSONObject deviceIDJson = (JSONObject) msg.obj;
                            Log.d("getDeviceId json: ", deviceIDJson.toString(2));
                            String getDeviceIDCallback = "javascript:NativeBridge.resultForCallback(" + deviceIDJson.getString("callback") +
                                    ", [" + deviceIDJson.getJSONObject("result") + "])";
                            Log.d("getDeviceId callback: ", getDeviceIDCallback);
                            mWebView.loadUrl(getDeviceIDCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_LAUNCH_URI_CALLBACK: {
                        try {
                            JSONObject launchUriJson = (JSONObject) msg.obj;
                            callback = launchUriJson.getString("callback");
                            JSONObject data = launchUriJson.getJSONObject("result");
                            // The error code is read from inside the result object;
                            // {"errorCode":2} arrives as resultForCallback(cb, [{"errorCode":2},
                            // 2]), and a missing code gives 0.
                            int statusCode2 = data.optInt("errorCode", 0);
                            String launchUriCallback = "javascript:NativeBridge.resultForCallback(" + callback + ", [" + data + ", " +
                                    statusCode2 + "])";
                            Log.d("launchUri callback: ", launchUriCallback);
                            mWebView.loadUrl(launchUriCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_CHANGE_APP_SPID_CALLBACK: {
                        try {
                            JSONObject changeSPIDJson = (JSONObject) msg.obj;
                            callback = changeSPIDJson.getString("callback");
                            // Goes through performJsCallback, so this answer reaches Cocos when
                            // Cocos is displayed.
                            performJsCallback("window.NativeBridge.resultForCallback(" + callback + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case PAYMENT_PURCHASE_CALLBACK: {
                        try {
                            JSONObject purchaseJson = (JSONObject) msg.obj;
                            String purchaseCallback = "javascript:NativeBridge.resultForCallback(" + purchaseJson.getString("callback") +
                                    ", [" + purchaseJson.getJSONObject("result") + "])";
                            Log.d("purchase callback: ", purchaseCallback);
                            mWebView.loadUrl(purchaseCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case PAYMENT_INFO_CALLBACK: {
                        try {
                            JSONObject infoJson = (JSONObject) msg.obj;
                            String infoCallback = "javascript:NativeBridge.resultForCallback(" + infoJson.getString("callback") + ", [" +
                                    infoJson.getJSONObject("result") + "])";
                            Log.d("payment info callback: ", infoCallback);
                            mWebView.loadUrl(infoCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DRAWING_CREATE_API: {
                        try {
                            JSONObject drawingParams = new JSONObject((String) msg.obj);
                            // Built here on the handler thread with the WebView as host and the
                            // base URL known at this moment.
                            DrawingAPI drawingAPI = new DrawingAPI(mWebView, drawingParams, mBaseUrl, mHandler);
                            // Stored under the id createDrawingAPI already returned to JS.
                            drawingAPIMap.put(msg.arg1, drawingAPI);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DRAWING_DRAW_VIEW: {
                        DrawingAPI drawingAPI = drawingAPIMap.get(msg.arg1);
                        if (drawingAPI != null) {
                            try {
                                drawingAPI.drawView(new JSONObject((String) msg.obj));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case DRAWING_DRAW_VIEWS: {
                        DrawingAPI drawingAPI = drawingAPIMap.get(msg.arg1);
                        if (drawingAPI != null) {
                            try {
                                JSONArray viewsParam = new JSONArray((String) msg.obj);
                                // Views are drawn in array order; a bad element throws, ending the
                                // loop with the earlier views drawn and the rest skipped.
                                for (int i = 0; i < viewsParam.length(); i++) {
                                    drawingAPI.drawView(viewsParam.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case DRAWING_REMOVE_VIEW: {
                        DrawingAPI drawingAPI = drawingAPIMap.get(msg.arg1);
                        if (drawingAPI != null) {
                            try {
                                drawingAPI.removeView(new JSONObject((String) msg.obj));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case DRAWING_REMOVE_VIEWS: {
                        DrawingAPI drawingAPI = drawingAPIMap.get(msg.arg1);
                        if (drawingAPI != null) {
                            try {
                                JSONArray viewsParam = new JSONArray((String) msg.obj);
                                for (int i = 0; i < viewsParam.length(); i++) {
                                    drawingAPI.removeView(viewsParam.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case DRAWING_CLICK_HANDLED: {
                        Log.v(TAG, "handler received click handled");
                        // Static call, so it does not depend on any drawing API id.
                        DrawingAPI.onClickHandled();
                        break;
                    }
                    case DRAWING_DESTROY: {
                        DrawingAPI drawingAPI = drawingAPIMap.get(msg.arg1);
                        if (drawingAPI != null) {
                            drawingAPI.destroy();
                        }
                        break;
                    }
                    case DRAWING_CALLBACK: {
                        try {
                            JSONObject draw_obj = (JSONObject) msg.obj;
                            String javascriptCallback =
                                    "javascript:NativeBridge.resultForCallback(" + draw_obj.getString("callback") + ",[" + msg.obj + "])";
                            mWebView.loadUrl(javascriptCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DRAWING_CREATE_LAYOUT2: {
                        try {
                            DrawingAPI drawingAPI = drawingAPIMap.get(msg.arg1);
                            // arg2 is the tag from createLayout2, and the view with id 0 of that
                            // API is the parent; the API must already exist, which queue order
                            // gives when JS created it first.
                            drawingAPI.createLayout2(msg.arg2, new JSONObject((String) msg.obj), drawingAPI.getViewById(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case LOCALIZATION_IS_LANGUAGE_NOTIFICATION_SUPPORTED_CALLBACK: {
                        try {
                            JSONObject notificationSupportedJson = (JSONObject) msg.obj;
                            String notificationSupportedCallback = notificationSupportedJson.getString("callback");
                            Boolean notificationSupported = notificationSupportedJson.getBoolean("supported");
                            String languageNotificationSupported =
                                    "javascript:NativeBridge.resultForCallback(" + notificationSupportedCallback + ",[" +
                                            notificationSupported + "])";
                            Log.d(TAG, languageNotificationSupported);
                            mWebView.loadUrl(languageNotificationSupported);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case LOCALIZATION_GET_USER_LANGUAGE_CALLBACK: {
                        try {
                            JSONObject getUserLanguageJson = (JSONObject) msg.obj;
                            String getUserLanguageCallback = getUserLanguageJson.getString("callback");
                            String userLanguage = getUserLanguageJson.getString("userLang");
                            // The user language is passed to JS as a quoted string.
                            message = "javascript:NativeBridge.resultForCallback(" + getUserLanguageCallback + ",[\"" + userLanguage + "\"])";
                            Log.d(TAG, message);
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case LESSON_RUN_URL: {
                        message = (String) msg.obj;
                        mLessonAPI.runURL(message);
                        break;
                    }
                    case RELEASE_QASAR_SOCKET: {
                        // Only closes the Qasar socket; the message's payload is not used.
                        mQasarAPI.closeSocket();
                        break;
                    }
                    case DEVICE_SEND_LOG: {
                        try {
                            mDeviceAPI.sendLogEmail((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_SEND_DATABASE: {
                        try {
                            mDeviceAPI.sendDatabaseEmail((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case DEVICE_RUN_APPLICATION: {
                        try {
                            String packageName = (String) msg.obj;

                            // The install check runs again here, so a package that is not
                            // installed is skipped without an error.
                            if (Utils.checkIfAppInstalled(mContext, packageName)) {
                                // Uses the constructor's context parameter, captured by the
                                // handler, which is the same object as mContext.
                                PackageManager manager = context.getPackageManager();
                                Intent i = manager.getLaunchIntentForPackage(packageName);
                                context.startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case REPORT_WEB_VIEW_LOADING_PROGRESS: {
                        try {
                            int progress = msg.arg1;
                            // Progress comes from arg1 and goes to the most recent WIGActivity;
                            // exceptions are caught and printed.
                            WIGActivity.getLastInstance().changeProgress(progress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case REPORT_WEB_VIEW_FINISH_LOADING: {
                        WIGActivity.getLastInstance().endProgress();
                        break;
                    }
                    case REPORT_WEB_VIEW_ERROR:
                    case REPORT_WEB_VIEW_RECONNECTED: {
                        // An error and a reconnect both show the no-connection view with the
                        // message text; obj must be non-null because toString is called on it.
                        WIGActivity.getLastInstance().showNoConnectionView(msg.obj.toString());
                        break;
                    }
                    case IMAGE_PICKER_IS_SOURCE_TYPE_AVAILABLE: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            String sourceType = data.getString("sourceType");
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ",[" + mImagePickerAPI
                                    .isSourceTypeAvailable(sourceType) + "])";
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case IMAGE_PICKER_PICK_IMAGE: {
                        mImagePickerAPI.pickImage((String) msg.obj);
                        break;
                    }
                    case IMAGE_PICKER_PICK_IMAGE_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            // Missing keys give "" through optString, so JS always receives two
                            // strings.
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ",[\"" + data.optString(
                                    "uri") + "\", \"" + data.optString("previewUri") + "\"])";
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case IMAGE_PICKER_TAKE_PICTURE: {
                        mImagePickerAPI.takePicture((String) msg.obj);
                        break;
                    }
                    case IMAGE_PICKER_TAKE_PICTURE_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ",[\"" + data.optString(
                                    "uri") + "\", \"" + data.optString("previewUri") + "\"])";
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case IMAGE_PICKER_CLIP_IMAGE: {
                        mImagePickerAPI.clipImage((String) msg.obj);
                        break;
                    }
                    case IMAGE_PICKER_CLIP_IMAGE_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ",[\"" + data.optString(
                                    "uri") + "\", \"" + data.optString("previewUri") + "\"])";
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case IMAGE_PICKER_GET_BASE64_DATA: {
                        mImagePickerAPI.getBase64Data((String) msg.obj);
                        break;
                    }
                    case IMAGE_PICKER_GET_BASE64_DATA_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ", [\"" + data.getString(
                                    "data") + "\"])";
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case NOTIFICATION_ARRIVE_CALLBACK:
                    case NOTIFICATION_OPEN_CALLBACK:
                    case NOTIFICATION_ID_RECEIVE_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            // The notification "data" string is inserted unquoted, so it must
                            // already be valid JS such as JSON text.
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ", [" + data.getString(
                                    "data") + "])";
                            Log.d(TAG, "callback: " + result);
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case ALARM_GET_ALL_CALLBACK:
                    case ALARM_CREATION_FINISHED_CALLBACK:
                    case ALARM_REMOVE_FINISHED_CALLBACK:
                    case ALARM_REMOVE_ALL_FINISHED_CALLBACK: {
                        try {
                            JSONObject data = (JSONObject) msg.obj;
                            String result = "javascript:NativeBridge.resultForCallback(" + data.getString("callback") + ", ["
                                    + data.getJSONObject("result") + "])";
                            Log.d(TAG, "alarms operation callback: " + result);
                            mWebView.loadUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case RUN_ACTION_ON_TARGET: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            int drawingAPIId = data.getInt("apiId");
                            int targetId = data.getInt("targetId");
                            JSONObject actionJson = data.getJSONObject("action");
                            int actionManagerId = msg.arg1;
                            BaseView target = null;
                            // An apiId of -1 runs the action with a null target; otherwise the
                            // view is looked up by apiId and targetId.
                            if (drawingAPIId != -1) {
                                target = drawingAPIMap.get(drawingAPIId).getViewById(targetId);
                            }
                            // The action manager is chosen by the arg1 id passed to runAction.
                            director.getActionManager(actionManagerId)
                                    .runAction(actionJson, target);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case REMOVE_ALL_ACTION_FROM_MANAGER: {
                        int actionManagerId = msg.arg1;
                        director.getActionManager(actionManagerId)
                                .removeAllActions();
                        break;
                    }
                    case ASSOCIATE_MANAGER_WITH_VIEW: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            int actionManagerId = msg.arg1;
                            int drawingAPIId = data.getInt("apiId");
                            int targetId = data.getInt("targetId");
                            UIEntity target = getView(drawingAPIId, targetId);
                            if (target == null) {
                                Log.e("allatra",
                                        "target is null. Can't associate an action with the targetId " + targetId + ". Possible memory leak!");
                                // This break leaves the switch case early, so no manager is linked
                                // to a missing view.
                                break;
                            }
                            director.getActionManager(actionManagerId)
                                    .associateWithTarget(target);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case SET_SPEED_BY_ACTION_ID: {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            int id = data.getInt("id");
                            // Searches the Director for the action by id; an unknown id is
                            // ignored.
                            Action action = director.findActionWithId(id);
                            if (null != action) {
                                double speed = data.getDouble("speed");
                                ((Speed) action).setSpeed((float) speed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case REMOVE_ACTION_FROM_TARGET: {
                        try {
                            int actionManagerId = msg.arg1;
                            JSONObject data = new JSONObject((String) msg.obj);
                            // The action id comes from the JSON while the manager id comes from
                            // arg1.
                            int actionId = data.getInt("actionId");
                            director.getActionManager(actionManagerId)
                                    .removeAction(actionId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case VOIP_CALLBACK: {
                        try {
                            json = (JSONObject) msg.obj;
                            // The VoIP result object is passed whole as the callback's only
                            // argument.
                            message = "javascript:NativeBridge.resultForCallback(" + json.getString("callback") + ",[" + msg.obj + "])";
                            mWebView.loadUrl(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case VOIP_INITIALIZE: {
                        mVoipAPI.initialize(mContext, (String) msg.obj);
                        break;
                    }
                    case VOIP_AUTHORIZE: {
                        mVoipAPI.authorize((String) msg.obj);
                        break;
                    }
                    case VOIP_DEAUTHORIZE: {
                        mVoipAPI.deauthorize((String) msg.obj);
                        break;
                    }
                    case VOIP_GET_NEXT_AVAILABLE_TIMES: {
                        mVoipAPI.getNextAvailableTimes((String) msg.obj);
                        break;
                    }
                    case VOIP_CREATE_SESSION_REQUEST: {
                        mVoipAPI.createSessionRequest((String) msg.obj);
                        break;
                    }
                    case VOIP_CANCEL_SESSION_REQUEST: {
                        mVoipAPI.cancelSessionRequest((String) msg.obj);
                        break;
                    }
                    case VOIP_GET_SESSION_REQUEST: {
                        mVoipAPI.getSessionRequest((String) msg.obj);
                        break;
                    }
                    case VOIP_START_SESSION: {
                        mVoipAPI.startSession((String) msg.obj);
                        break;
                    }
                    case VOIP_IS_AUTHORIZED: {
                        mVoipAPI.isAuthorized((String) msg.obj);
                        break;
                    }
                    case VOIP_IS_STARTING_SESSION: {
                        mVoipAPI.isStartingSession((String) msg.obj);
                        break;
                    }
                    case VOIP_SEND_SESSION_FEEDBACK: {
                        mVoipAPI.sendSessionFeedback((String) msg.obj);
                        break;
                    }
                    case VOIP_START_AV_TEST: {
                        mVoipAPI.startAudioVideoTest(mContext, (String) msg.obj);
                        break;
                    }
                    case VOIP_TERMINATE: {
                        mVoipAPI.terminate((String) msg.obj);
                        break;
                    }
                    case COCOS_START_ACTIVITY: {
                        mCocosAPI.startActivity((String) msg.obj);
                        break;
                    }
                    case COCOS_CALLBACK: {
                        // obj must be a JSONObject with "callback" and "result", as
                        // performCallback(Object) needs.
                        performCallback(msg.obj);
                        break;
                    }
                    case REQUEST_PERMISSIONS: {
                        RequestPermissionsPojo params = StorageUtils.fromJson((String) msg.obj, RequestPermissionsPojo.class);
                        LibCommonsCore.getPermissionsCore()
                                .askPermissions(params.permissions, permissionsMap -> {
                                    // A TypeToken keeps the Map<String, Boolean> type for Gson,
                                    // which generics erasure would otherwise lose.
                                    Type type = new TypeToken<Map<String, Boolean>>() {
                                    }.getType();
                                    params.resultJson = StorageUtils.toJson(permissionsMap, type);
                                    mHandler.sendMessage(mHandler.obtainMessage(REQUEST_PERMISSIONS_CALLBACK, params));
                                });
                        break;
                    }
                    case REQUEST_PERMISSIONS_CALLBACK: {
                        RequestPermissionsPojo params = (RequestPermissionsPojo) msg.obj;
                        // Calls the JS function named in the request with the JSON text of the
                        // permission map.
                        LibCommonsCore.getJSEngineCore()
                                .callJSFunc(params.function, params.resultJson);
                        break;
                    }
                    case SHOW_APPLICATION_SETTINGS: {
                        mDeviceAPI.showAppSettings();
                        break;
                    }
                    case TRACK_EVENT: {
                        // The pojo's name and params go to the analytics core unchanged.
                        TrackEventPojo params = StorageUtils.fromJson((String) msg.obj, TrackEventPojo.class);
                        LibCommonsCore.getAnalyticsCore()
                                .trackEvent(params.name, params.params);
                        break;
                    }
                    default:
                        break;
                }

            }
        };

        // The helpers are built after the handler because each one receives it, and they post
        // their *_CALLBACK messages through it.
        networkAPI = new NetworkAPI(mContext, mHandler);
        mLocalPreferenceAPI = new LocalPreferenceAPI(mContext);
        mQasarAPI = new QasarAPI(mContext, this, mHandler);
        mVoicePrintAPI = new VoicePrintAPI(mContext, this, mHandler);
        mDeviceAPI = new DeviceAPI(mContext, mHandler);
        mLocalizationAPI = new LocalizationAPI(mContext, mHandler);
        mPaymentsAPI = new PaymentsAPI(mContext, mHandler);

        mLessonAPI = new LessonAPI(mContext, mHandler);
        // The only helper taken from a getInstance call instead of a constructor, and it is not
        // given the handler; database calls pass it in per request.
        mDatabaseAPI = DatabaseAPI.getInstance(mContext);
        mSNSAPI = new SNSAPI(mContext, mHandler);
        mImagePickerAPI = new ImagePickerAPI(mContext, mHandler);
        mNotificationAPI = new NotificationAPI(mContext, mHandler);
        mAlarmAPI = new AlarmAPI(mContext, mHandler);

        mVoipAPI = new VoipAPI(mContext, mHandler);
        mCocosAPI = new CocosAPI(mContext, mHandler);

        // Resetting the static flag means building a new bridge clears any pause left by an
        // earlier one.
        is_global_paused = false;

        // Registered last, so every field the interface methods use has been assigned first.
        webView.addJavascriptInterface(javaBridge, "javaBridge");
    }

    public DeviceAPI getDeviceAPI() {
        return mDeviceAPI;
    }

    public QasarAPI getQasarAPI() {
        return mQasarAPI;
    }

    public SNSAPI getSNSAPI() {
        return mSNSAPI;
    }

    public ImagePickerAPI getImagePickerAPI() {
        return mImagePickerAPI;
    }

    public NotificationAPI getNotificationAPI() {
        return mNotificationAPI;
    }

    /**
     * @return the JS interface registered on the WebView as "javaBridge"
     */
    public JavaScriptInterface getJavaScriptInterface() {
        return javaBridge;
    }

    /**
     * Unlike pauseAllAudio, this runs on the caller's thread without posting to the handler.
     */
    public void pauseAllVideo() {
        is_global_paused = true;
        for (Integer key : videoPlayerMap.keySet()) {
            videoPlayerMap.get(key).onSystemPause();
        }
    }

    public void resumeAllVideo() {
        is_global_paused = false;
        for (Integer key : videoPlayerMap.keySet()) {
            videoPlayerMap.get(key).onSystemResume();
        }
    }

    /**
     * Releases and unregisters every local audio player, then empties the map; an exception stops
     * the loop, leaves the map as it is and is only printed.
     */
    public void releaseAllAudio() {
        try {
            if (audioPlayerMap != null) {
                for (Integer key : audioPlayerMap.keySet()) {
                    audioPlayerMap.get(key).release();
                    LibCommonsCore.getAudioCore().unregisterPlayer(key);
                }
                audioPlayerMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseAllVideo() {
        try {
            if (videoPlayerMap != null) {
                for (Integer key : videoPlayerMap.keySet()) {
                    // Video players get onDestroy here, not release as in RELEASE_VIDEO.
                    videoPlayerMap.get(key).onDestroy();
                }
                videoPlayerMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an RxJava Action1 that parses each string as JSON and posts it as
     * PROGRESS_AUDIO_CALLBACK, so the progress callback runs on the handler thread.
     */
    public Action1<String> getStrAudioCallback() {
        return data -> {
            try {
                JSONObject obj = new JSONObject(data);
                // Text that is not JSON prints a stack trace and sends no progress.
                mHandler.sendMessage(mHandler.obtainMessage(PROGRESS_AUDIO_CALLBACK, obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Static read of the pause flag shared by all bridges.
     */
    public static boolean isGlobalPaused() {
        return is_global_paused;
    }
}
