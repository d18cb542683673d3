package com.telvolor.android.livesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/**
 * <p>Service that executes the SDK methods requested through intents,
 * as well as some others for internal use.
 * </p>
 *
 */

public class LiveService extends BoundService {

    private static final String LIVE_SERVICE_LABEL = "LiveService";
    private static final String SHARED_PREFERENCES_NAMESPACE = "com.telvolor.android.livesdk.LiveService";

    static final String RESULT_RECEIVER = "resultReceiver";
    static final String METHOD_NAME = "methodName";
    static final String SDK_TARGET = "sdkTarget";

    static final String AUTHORIZE = "authorize";
    static final String AUTHORIZE_PARAM_HMAC = "hmac";
    static final String AUTHORIZE_PARAM_CLIENT_ID = "clientId";
    static final String AUTHORIZE_PARAM_LEARNER_ID = "learnerId";

    public static final String LEFT_SESSION = "leftSession";

    static final String CREATE_SESSION_REQUEST = "createSessionRequest";
    static final String CREATE_SESSION_REQUEST_RET_SESSION_REQUEST = "sessionRequest";
    static final String CREATE_SESSION_REQUEST_PARAM_HMAC = "hmac";
    static final String CREATE_SESSION_REQUEST_PARAM_LEARNER_NAME = "learnerName";
    static final String CREATE_SESSION_REQUEST_PARAM_LEARNER_PHOTO_URL = "learnerPhotoUrl";
    static final String CREATE_SESSION_REQUEST_PARAM_LESSON_ID = "lessonId";
    static final String CREATE_SESSION_REQUEST_PARAM_LEARNER_SIDE_LESSON_URL = "learnerSideLessonUrl";
    static final String CREATE_SESSION_REQUEST_PARAM_TEACHER_SIDE_LESSON_URL = "teacherSideLessonUrl";
    static final String CREATE_SESSION_REQUEST_PARAM_SESSION_START_AT = "sessionStartAt";
    static final String CREATE_SESSION_REQUEST_PARAM_SESSION_LENGTH = "sessionLength";

    static final String CANCEL_SESSION_REQUEST = "cancelSessionRequest";
    static final String CANCEL_SESSION_REQUEST_RET_SESSION_REQUEST = "sessionRequest";
    static final String CANCEL_SESSION_REQUEST_PARAM_SESSION_REQUEST_ID = "sessionRequestId";

    static final String DEAUTHORIZE = "deauthorize";

    static final String GET_AUTHORIZED_LEARNER_ID = "getAuthorizedLearnerId";
    static final String GET_AUTHORIZED_LEARNER_ID_RET_LEARNER_ID = "learnerId";

    static final String GET_NEXT_AVAILABLE_TIMES = "getNextAvailableTimes";
    static final String GET_NEXT_AVAILABLE_TIMES_RET_DATES = "dates";
    static final String GET_NEXT_AVAILABLE_TIMES_PARAM_LENGTH = "sessionLength";

    static final String GET_SESSION_REQUEST = "getSessionRequest";
    static final String GET_SESSION_REQUEST_RET_SESSION_REQUEST = "sessionRequest";
    static final String GET_SESSION_REQUEST_RET_LOCALE = "locale";
    static final String GET_SESSION_REQUEST_RET_TOKEN = "token";
    static final String GET_SESSION_REQUEST_RET_VERSION = "version";
    static final String GET_SESSION_REQUEST_RET_QUERY_MAP = "queryMap";
    static final String GET_SESSION_REQUEST_PARAM_SESSION_REQUEST_ID = "sessionRequestId";

    static final String GET_SESSION_LESSON = "getSessionLesson";
    static final String GET_SESSION_LESSON_RET_LESSON = "lesson";
    static final String GET_SESSION_LESSON_PARAM_SESSION_REQUEST_ID = "sessionRequestId";

    static final String START_SESSION = "startSession";
    static final String START_SESSION_PARAM_SESSION_REQUEST_ID = "sessionRequestId";
    static final String START_SESSION_PARAM_LESSON_LOCALE = "lessonLocale";
    static final String START_SESSION_PARAM_LESSON_CONTENT_URL_QUERY_PARAMS = "lessonContentUrlQueryParams";
    static final String START_SESSION_RET_ZOOM_APP_KEY = "zoomAPIKey";
    static final String START_SESSION_RET_ZOOM_APP_SECRET = "zoomAPISecret";
    static final String START_SESSION_RET_MEETING_ID = "meetingId";
    static final String START_SESSION_RET_SESSION_TYPE = "sessionType";
    static final String START_SESSION_RET_LEARNER_NAME = "learnerName";

    static final String SEND_SESSION_FEEDBACK = "sendSessionFeedback";
    static final String SEND_SESSION_FEEDBACK_RET_SESSION_REQUEST = "sessionRequest";
    static final String SEND_SESSION_FEEDBACK_PARAM_SESSION_REQUEST_ID = "sessionRequestId";
    static final String SEND_SESSION_FEEDBACK_PARAM_CALL_QUALITY = "callQuality";
    static final String SEND_SESSION_FEEDBACK_PARAM_TEACHER_WAS_UNDERSTANDABLE = "teacherWasUnderstandable";
    static final String SEND_SESSION_FEEDBACK_PARAM_TEACHER_HELPFULNESS = "teacherHelpfulness";

    static final String SEND_LEARNER_JOINED = "learnerJoined";
    static final String SEND_LEARNER_JOINED_PARAM_SESSION_REQUEST_ID = "sessionRequestId";

    static final String GET_LESSON_LOCALE = "getLocale";
    static final String GET_LESSON_LOCALE_RET_LOCALE = "locale";

    static final String STORE_AUDIO_VIDEO_TEST_LOCALE = "storeAudioVideoTestLocale";
    static final String STORE_AUDIO_VIDEO_TEST_LOCALE_PARAM_LOCALE = "locale";

    static final String GET_AUDIO_VIDEO_TEST_LOCALE = "getAudioVideoTestLocale";
    static final String GET_AUDIO_VIDEO_TEST_LOCALE_RET_LOCALE = "locale";

    public static final String ON_SESSION_ENDED_RESULT_RECEIVER = "onSessionEndedResultReceiver";
    static final String GET_TEST_SESSION_CONFIG = "getTextSessionParams";
    static final String GET_TEST_SESSION_PARAMS_PARAM_NAME = "name";
    static final String GET_TEST_SESSION_PARAMS_RET_ZOOM_APP_KEY = "zoomAppKey";
    static final String GET_TEST_SESSION_PARAMS_RET_ZOOM_APP_SECRET = "zoomAppSecret";
    static final String GET_TEST_SESSION_PARAMS_RET_MEETING_ID = "meetingId";
    static final String GET_TEST_SESSION_PARAMS_RET_LEARNER_NAME = "learnerName";

    static final String GET_SHOULD_OPEN_TEST_SESSION = "getShouldOpenTestSession";
    static final String GET_SHOULD_OPEN_TEST_SESSION_RET_SHOULD_OPEN = "shouldOpen";

    private static final String SDK_TARGET_KEY = "sdkTarget";
    private static final String LIVE_TOKEN_KEY = "liveToken";
    private static final String CLIENT_ID_KEY = "clientId";
    private static final String LEARNER_ID_KEY = "learnerId";
    private static final String ZOOM_APP_KEY = "zoomAppKey";
    private static final String ZOOM_APP_SECRET = "zoomAppSecret";
    private static final String LESSON_LOCALE_LANGUAGE_KEY = "lessonLocaleLanguage";
    private static final String LESSON_LOCALE_COUNTRY_KEY = "lessonLocaleCountry";
    private static final String QUERY_MAP_KEYS = "queryMapKeys";
    private static final String QUERY_PARAM_KEY_PREFIX = "queryParamKey_";
    private static final String LATEST_SESSION_REQUEST_ID_KEY = "latestSessionRequestId";
    private static final String SHOULD_OPEN_TEST_SESSION_KEY = "shouldOpenTestSession";
    private static final String AUDIO_VIDEO_TEST_LOCALE_LANGUAGE_KEY = "testLocaleLanguage";
    private static final String AUDIO_VIDEO_TEST_LOCALE_COUNTRY_KEY = "testLocaleCountry";
    private static final String LATEST_SESSION_TYPE_KEY = "latestSessionType";

    static final String CAUSE = "cause";
    static final int RESULT_SUCCESS = 0;
    static final int RESULT_FAILURE = 1;
    private LiveAPIService _api;
    ResultReceiver onSessionEndedReceiver;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        ResultReceiver resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER);
        String methodName = intent.getStringExtra(METHOD_NAME);
        LiveSDKTarget sdkTarget = getSDKTarget(this);

        try {
            if (sdkTarget == null) {
                sdkTarget = (LiveSDKTarget) intent.getSerializableExtra(SDK_TARGET);

                if (sdkTarget == null) {
                    throw new LiveSDKException.CheckedNullException("target was found in neither intent nor SharedPrefs.");
                } else {
                    storeSDKTarget(this, sdkTarget);
                }
            }

            Utils.ensureNonNull(methodName, sdkTarget);
        } catch (LiveSDKException.CheckedNullException exception) {
            sendFailure(exception, resultReceiver);
            return;
        }

        if (methodName.equals(AUTHORIZE)) {
            String clientId = intent.getStringExtra(AUTHORIZE_PARAM_CLIENT_ID);
            String learnerId = intent.getStringExtra(AUTHORIZE_PARAM_LEARNER_ID);
            String hmac = intent.getStringExtra(AUTHORIZE_PARAM_HMAC);

            try {
                Utils.ensureNonNull(clientId, learnerId, hmac);
                authorize(this, clientId, learnerId, hmac, sdkTarget);
                sendSuccess(null, resultReceiver);
            } catch (IOException exception) {
                sendFailure(new LiveSDKException.NetworkException(exception), resultReceiver);
            } catch (LiveSDKException exception) {
                sendFailure(exception, resultReceiver);
            }
        } else if (methodName.equals(SEND_LEARNER_JOINED)) {
            String sessionRequestId = intent.getStringExtra(SEND_LEARNER_JOINED_PARAM_SESSION_REQUEST_ID);

            try {
                ensureAuthorized(this);
                getLiveAPIService(this, sdkTarget).learnerJoinedSession(sessionRequestId).execute();
            } catch (LiveSDKException.UserNotAuthorizedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (LiveSDKException.CheckedNullException e) {
                e.printStackTrace();
            }
        } else if (methodName.equals(GET_LESSON_LOCALE)) {
            Bundle result = new Bundle();
            result.putSerializable(GET_LESSON_LOCALE_RET_LOCALE, getLessonLocale(this));
            sendSuccess(result, resultReceiver);
        } else if (methodName.equals(STORE_AUDIO_VIDEO_TEST_LOCALE)) {
            Locale locale = (Locale) intent.getSerializableExtra(STORE_AUDIO_VIDEO_TEST_LOCALE_PARAM_LOCALE);
            storeAudioVideoTestLocale(this, locale);
        } else if (methodName.equals(GET_AUDIO_VIDEO_TEST_LOCALE)) {
            Bundle result = new Bundle();
            result.putSerializable(GET_AUDIO_VIDEO_TEST_LOCALE_RET_LOCALE, getAudioVideoTestLocale(this));
            sendSuccess(result, resultReceiver);
        } else if (methodName.equals(GET_AUTHORIZED_LEARNER_ID)) {
            Bundle result = new Bundle();
            result.putString(GET_AUTHORIZED_LEARNER_ID_RET_LEARNER_ID, getAuthorizedLearnerId(this));
            sendSuccess(result, resultReceiver);
        } else if (methodName.equals(DEAUTHORIZE)) {
            try {
                deauthorize(this);
                sendSuccess(null, resultReceiver);
            } catch (LiveSDKException.DeauthorizationException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(GET_NEXT_AVAILABLE_TIMES)) {
            SessionRequest.SessionLength sessionLength = (SessionRequest.SessionLength) intent.getSerializableExtra(GET_NEXT_AVAILABLE_TIMES_PARAM_LENGTH);

            try {
                ensureAuthorized(this);
                ArrayList<Date> list = getNextAvailableTimes(this, sessionLength, sdkTarget);

                Bundle result = new Bundle();
                result.putSerializable(GET_NEXT_AVAILABLE_TIMES_RET_DATES, list);
                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(CREATE_SESSION_REQUEST)) {
            String learnerName = intent.getStringExtra(CREATE_SESSION_REQUEST_PARAM_LEARNER_NAME);
            String lessonId = intent.getStringExtra(CREATE_SESSION_REQUEST_PARAM_LESSON_ID);
            Date sessionStartAt = (Date) intent.getSerializableExtra(CREATE_SESSION_REQUEST_PARAM_SESSION_START_AT);
            String learnerPhotoUrl = intent.getStringExtra(CREATE_SESSION_REQUEST_PARAM_LEARNER_PHOTO_URL);
            String hmac = intent.getStringExtra(CREATE_SESSION_REQUEST_PARAM_HMAC);
            SessionRequest.SessionLength sessionLength = (SessionRequest.SessionLength) intent.getSerializableExtra(CREATE_SESSION_REQUEST_PARAM_SESSION_LENGTH);
            String learnerSideLessonUrl = intent.getStringExtra(CREATE_SESSION_REQUEST_PARAM_LEARNER_SIDE_LESSON_URL);
            String teacherSideLessonUrl = intent.getStringExtra(CREATE_SESSION_REQUEST_PARAM_TEACHER_SIDE_LESSON_URL);

            try {
                Utils.ensureNonNull(learnerName,
                        sessionStartAt,
                        learnerPhotoUrl,
                        hmac);

                if (lessonId == null) {
                    Utils.ensureNonNull(learnerSideLessonUrl, teacherSideLessonUrl);
                }
                ensureAuthorized(this);

                SessionRequest sessionRequest = createSessionRequest(this, learnerName, lessonId, sessionStartAt, learnerPhotoUrl, hmac, sessionLength, learnerSideLessonUrl, teacherSideLessonUrl, sdkTarget);

                Bundle result = new Bundle();
                result.putSerializable(CREATE_SESSION_REQUEST_RET_SESSION_REQUEST, sessionRequest);
                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(GET_SESSION_REQUEST)) {
            String sessionRequestId = intent.getStringExtra(GET_SESSION_REQUEST_PARAM_SESSION_REQUEST_ID);

            if (sessionRequestId == null) {
                sessionRequestId = getLatestSessionRequestId(this);
            }

            try {
                Utils.ensureNonNull(sessionRequestId);
                ensureAuthorized(this);

                SessionRequest sessionRequest = getSessionRequest(this, sessionRequestId, sdkTarget);

                Bundle result = new Bundle();
                result.putSerializable(GET_SESSION_REQUEST_RET_SESSION_REQUEST, sessionRequest);
                result.putSerializable(GET_SESSION_REQUEST_RET_LOCALE, getLessonLocale(this));
                result.putSerializable(GET_SESSION_REQUEST_RET_QUERY_MAP, getQueryMap(this));

                String token = getLiveToken(this);
                if (token != null) {
                    result.putString(GET_SESSION_REQUEST_RET_TOKEN, token);
                    result.putString(GET_SESSION_REQUEST_RET_VERSION, this.getVersionString());
                }

                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(GET_SESSION_LESSON)) {
            String sessionRequestId = intent.getStringExtra(GET_SESSION_LESSON_PARAM_SESSION_REQUEST_ID);

            try {
                Utils.ensureNonNull(sessionRequestId);
                ensureAuthorized(this);

                Lesson lesson = getSessionLesson(this, sessionRequestId, sdkTarget);

                Bundle result = new Bundle();
                result.putSerializable(GET_SESSION_LESSON_RET_LESSON, lesson);
                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(CANCEL_SESSION_REQUEST)) {
            String sessionRequestId = intent.getStringExtra(CANCEL_SESSION_REQUEST_PARAM_SESSION_REQUEST_ID);

            try {
                Utils.ensureNonNull(sessionRequestId);
                ensureAuthorized(this);
                SessionRequest sessionRequest = cancelSessionRequest(this, sessionRequestId, sdkTarget);

                Bundle result = new Bundle();
                result.putSerializable(CANCEL_SESSION_REQUEST_RET_SESSION_REQUEST, sessionRequest);
                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(SEND_SESSION_FEEDBACK)) {
            String sessionRequestId = intent.getStringExtra(SEND_SESSION_FEEDBACK_PARAM_SESSION_REQUEST_ID);
            SessionRequest.CallQuality callQuality = (SessionRequest.CallQuality) intent.getSerializableExtra(SEND_SESSION_FEEDBACK_PARAM_CALL_QUALITY);
            boolean teacherWasUnderstandable = intent.getBooleanExtra(SEND_SESSION_FEEDBACK_PARAM_TEACHER_WAS_UNDERSTANDABLE, true);
            SessionRequest.TeacherHelpfulness teacherHelpfulness = (SessionRequest.TeacherHelpfulness) intent.getSerializableExtra(SEND_SESSION_FEEDBACK_PARAM_TEACHER_HELPFULNESS);

            try {
                Utils.ensureNonNull(sessionRequestId);
                ensureAuthorized(this);

                SessionRequest sessionRequest = sendSessionFeedback(this, sessionRequestId, callQuality, teacherWasUnderstandable, teacherHelpfulness, sdkTarget);
                Bundle result = new Bundle();
                result.putSerializable(SEND_SESSION_FEEDBACK_RET_SESSION_REQUEST, sessionRequest);
                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(START_SESSION)) {
            String sessionRequestId = intent.getStringExtra(START_SESSION_PARAM_SESSION_REQUEST_ID);
            Locale lessonLocale = (Locale) intent.getSerializableExtra(START_SESSION_PARAM_LESSON_LOCALE);
            HashMap<String, String> queryMap = (HashMap) intent.getSerializableExtra(START_SESSION_PARAM_LESSON_CONTENT_URL_QUERY_PARAMS);
            onSessionEndedReceiver = intent.getParcelableExtra(ON_SESSION_ENDED_RESULT_RECEIVER);

            try {
                Utils.ensureNonNull(sessionRequestId);
                ensureAuthorized(this);

                Bundle result = startSession(this, sessionRequestId, lessonLocale, queryMap, sdkTarget);

                sendSuccess(result, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (InterruptedException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(LEFT_SESSION)) {
            if (onSessionEndedReceiver != null) {
                onSessionEndedReceiver.send(RESULT_SUCCESS, intent.getExtras());
                onSessionEndedReceiver = null;
            }
        } else if (methodName.equals(GET_TEST_SESSION_CONFIG)) {
            try {
                boolean wasStored = storeShouldOpenTestSession(this, true);

                if (!wasStored) {
                    Log.i("sharedPrefTestSession", "Shared pref wasn't stored.");
                }

                String name = intent.getStringExtra(GET_TEST_SESSION_PARAMS_PARAM_NAME);
                ensureAuthorized(this);
                LiveAPITestSessionConfigResponseBody body = getTestSessionConfig(this, name, sdkTarget);
                String clientId = getClientId(this);

                Bundle bundle = decryptZoomKeys(clientId, body.sessionStartId, body.sessionStartCode);

                Bundle sessionData = new Bundle();
                sessionData.putString(GET_TEST_SESSION_PARAMS_RET_MEETING_ID, body.meetingId);
                sessionData.putString(GET_TEST_SESSION_PARAMS_RET_LEARNER_NAME, body.name);
                sessionData.putString(GET_TEST_SESSION_PARAMS_RET_ZOOM_APP_KEY, bundle.getString(ZOOM_APP_KEY));
                sessionData.putString(GET_TEST_SESSION_PARAMS_RET_ZOOM_APP_SECRET, bundle.getString(ZOOM_APP_SECRET));

                sendSuccess(sessionData, resultReceiver);
            } catch (LiveSDKException.UserNotAuthorizedException e) {
                sendFailure(e, resultReceiver);
            } catch (LiveSDKException.AccessForbiddenException e) {
                sendFailure(e, resultReceiver);
            } catch (LiveSDKException.CipherNotValidException e) {
                sendFailure(e, resultReceiver);
            } catch (LiveSDKException.InvalidAuthorizationException e) {
                sendFailure(e, resultReceiver);
            } catch (LiveSDKException.NetworkException e) {
                sendFailure(e, resultReceiver);
            } catch (LiveSDKException.InvalidRequestException e) {
                sendFailure(e, resultReceiver);
            } catch (LiveSDKException.CheckedNullException e) {
                sendFailure(e, resultReceiver);
            } catch (IOException e) {
                sendFailure(new LiveSDKException.NetworkException(e), resultReceiver);
            } catch (LiveSDKException.ResourceNotFoundException e) {
                sendFailure(e, resultReceiver);
            }
        } else if (methodName.equals(GET_SHOULD_OPEN_TEST_SESSION)) {
            Bundle result = new Bundle();
            result.putBoolean(GET_SHOULD_OPEN_TEST_SESSION_RET_SHOULD_OPEN, this.getShouldOpenTestSession(this));

            sendSuccess(result, resultReceiver);
        }
    }

    /**
     * Obtain the REST API Service. If the service hasn't been initialized yet, initialize it first
     * before returning.
     *
     * @param context Context to be used to obtain token.
     * @param target  Target SDK environment
     * @return API Service created from the target's base url
     */
    private LiveAPIService getLiveAPIService(@NonNull final Context context, @NonNull LiveSDKTarget target) throws LiveSDKException.CheckedNullException {
        if (_api == null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                        @Override
                        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext cntx) throws JsonParseException {
                            return new Date(json.getAsJsonPrimitive().getAsLong());
                        }
                    })
                    .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                        @Override
                        public JsonElement serialize(Date date, Type type, JsonSerializationContext cntx) {
                            return new JsonPrimitive(date.getTime());
                        }
                    })
                    .registerTypeAdapter(SessionRequest.class, new JsonDeserializer<SessionRequest>() {
                        @Override
                        public SessionRequest deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
                            RawSessionRequest raw = context.deserialize(element.getAsJsonObject(), RawSessionRequest.class);
                            raw.timeDifference = (new Date()).getTime() - raw.currentTime;
                            return raw;
                        }
                    })
                    .create();

            int baseUrlRes = getBaseUrlResource(target);

            OkHttpClient readClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            String token = getLiveToken(context);
                            if (token != null) {
                                String version = getVersionString();
                                Request request = original.newBuilder()
                                        .addHeader("Authorization", "Bearer " + token)
                                        .addHeader("kz-sdk-version", version)
                                        .build();

                                return chain.proceed(request);
                            }
                            return chain.proceed(original);
                        }
                    })
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(readClient)
                    .baseUrl(context.getString(baseUrlRes))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            _api = retrofit.create(LiveAPIService.class);
        }

        return _api;
    }

    /**
     * To be called to obtain the current version name from the package info
     *
     * @return Version name as a string
     */
    private String getVersionString() {
        String versionStr = "N/A";
        try {
            versionStr = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionStr;
    }

    /**
     * Get the base url for the corresponding SDK target.
     *
     * @param target Target SDK environment
     * @return Base url
     */
    private int getBaseUrlResource(LiveSDKTarget target) throws LiveSDKException.CheckedNullException {
        Utils.ensureNonNull(target);

        int apiUrlId;
        switch (target) {
            case PRODUCTION:
                apiUrlId = R.string.production_base_url;
                break;
            default:
                apiUrlId = R.string.sandbox_base_url;
                break;
        }
        return apiUrlId;
    }

    /**
     * Obtain the token from SharedPreferences and return it.
     *
     * @param context Context to be used to get SharedPreferences
     * @return Token string
     */
    private String getLiveToken(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        return sharedPref.getString(LIVE_TOKEN_KEY, null);
    }

    /**
     * Obtain the client id from SharedPreferences and return it.
     *
     * @param context Context to be used to get SharedPreferences
     * @return Client id
     */
    private String getClientId(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        return sharedPref.getString(CLIENT_ID_KEY, "");
    }

    /**
     * Obtain the learnerId from SharedPreferences and return it.
     *
     * @param context Context to be used to get SharedPreferences
     * @return Learner id
     */
    private String getLearnerId(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        return sharedPref.getString(LEARNER_ID_KEY, null);
    }

    /**
     * Stores whether the next joining session should be marked as test-session
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the data has been successfully stored
     */
    private boolean storeShouldOpenTestSession(@NonNull Context context, @NonNull boolean shouldOpen) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHOULD_OPEN_TEST_SESSION_KEY, shouldOpen);

        return editor.commit();
    }

    /**
     * Returns if the next joining session should be marked as test-session
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the next joining session should be marked as test-session
     */
    private boolean getShouldOpenTestSession(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(SHOULD_OPEN_TEST_SESSION_KEY, false);
    }

    /**
     * Clears the data that specifies that the next joining session should be marked as test-session
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the data has been removed successfully
     */
    private boolean clearShouldOpenTestSession(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(SHOULD_OPEN_TEST_SESSION_KEY);

        return editor.commit();
    }

    /**
     * Stores the latest session request ID to SharedPreferences.
     * The session requestId should be the most recently retrieved
     * or confirmed session request Id.
     *
     * @param context          Context to be used to get SharedPreferences
     * @param sessionRequestId The recent sessionRequestId
     * @return A boolean indicating whether the latest session request ID has been stored successfully
     */
    private boolean storeLatestSessionRequestId(@NonNull Context context, @NonNull String sessionRequestId) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(LATEST_SESSION_REQUEST_ID_KEY, sessionRequestId);
        return editor.commit();
    }

    /**
     * Obtains the latest session request ID known.
     *
     * @param context Context to be used to get SharedPreferences
     * @return The most recently stored session request ID
     */
    private String getLatestSessionRequestId(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
        return sharedPref.getString(LATEST_SESSION_REQUEST_ID_KEY, null);
    }

    /**
     * Clears the latest session request ID stored.
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the latest session request ID has been removed successfully
     */
    private boolean clearLatestSessionRequestId(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(LATEST_SESSION_REQUEST_ID_KEY);

        return editor.commit();
    }

    /**
     * Store the lesson locale in SharedPreferences.
     *
     * @param context Context to be used to get SharedPreferences
     * @param locale  The lesson locale to store
     * @return A boolean indicating whether the lesson locale has been stored successfully
     */
    private boolean storeLessonLocale(@NonNull Context context, @NonNull Locale locale) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(LESSON_LOCALE_COUNTRY_KEY, locale.getCountry());
        editor.putString(LESSON_LOCALE_LANGUAGE_KEY, locale.getLanguage());
        return editor.commit();
    }

    /**
     * Obtain the lesson locale from SharedPreferences and return it.
     *
     * @param context Context to be used to get SharedPreferences
     * @return Stored lesson locale
     */
    private Locale getLessonLocale(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
        String country = sharedPref.getString(LESSON_LOCALE_COUNTRY_KEY, "");
        String language = sharedPref.getString(LESSON_LOCALE_LANGUAGE_KEY, "");

        return new Locale(language, country);
    }

    /**
     * Removes the lesson locale stored
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the lesson locale has been removed successfully
     */
    private boolean clearLessonLocale(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(LESSON_LOCALE_LANGUAGE_KEY);
        editor.remove(LESSON_LOCALE_COUNTRY_KEY);
        return editor.commit();
    }

    /**
     * Store the locale to be used in the audio video test, in SharedPreferences.
     *
     * @param context Context to be used to get SharedPreferences
     * @param locale  The audio video test locale to store
     * @return A boolean indicating whether the audio video test locale has been stored successfully
     */
    private boolean storeAudioVideoTestLocale(@NonNull Context context, @NonNull Locale locale) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(AUDIO_VIDEO_TEST_LOCALE_COUNTRY_KEY, locale.getCountry());
        editor.putString(AUDIO_VIDEO_TEST_LOCALE_LANGUAGE_KEY, locale.getLanguage());
        return editor.commit();
    }

    /**
     * Obtain the audio video test locale from SharedPreferences and return it.
     *
     * @param context Context to be used to get SharedPreferences
     * @return Stored audio video test locale
     */
    private Locale getAudioVideoTestLocale(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
        String country = sharedPref.getString(AUDIO_VIDEO_TEST_LOCALE_COUNTRY_KEY, "");
        String language = sharedPref.getString(AUDIO_VIDEO_TEST_LOCALE_LANGUAGE_KEY, "");

        return new Locale(language, country);
    }

    /**
     * Removes the audio video test locale stored
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the audio video test locale has been removed successfully
     */
    private boolean clearAudioVideoTestLocale(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AUDIO_VIDEO_TEST_LOCALE_LANGUAGE_KEY);
        editor.remove(AUDIO_VIDEO_TEST_LOCALE_COUNTRY_KEY);
        return editor.commit();
    }

    /**
     * Stores the query map provided for the lesson and its values
     *
     * @param context  Context to be used to get SharedPreferences
     * @param queryMap Map containing query params required to insert them in the lesson content url
     * @return A boolean indicating whether the query has been stored successfuly
     */
    private boolean storeQueryMap(@NonNull Context context, @NonNull HashMap<String, String> queryMap) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(QUERY_MAP_KEYS, queryMap.keySet());

        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            editor.putString(QUERY_PARAM_KEY_PREFIX + entry.getKey(), entry.getValue());
        }
        return editor.commit();
    }

    /**
     * Retrieves the query map provided for the lesson and its values
     *
     * @param context Context to be used to get SharedPreferences
     * @return A map containing query params required to insert them in the lesson content url
     */
    private HashMap<String, String> getQueryMap(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        Set<String> keys = sharedPref.getStringSet(QUERY_MAP_KEYS, null);

        if (keys == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>(keys.size());

        for (String key : keys) {
            result.put(key, sharedPref.getString(QUERY_PARAM_KEY_PREFIX + key, null));
        }
        return result;
    }

    /**
     * Clears the stored params map
     *
     * @param context Context to be used to get SharedPreferences
     * @return A boolean indicating whether the query has been removed successfuly
     */
    private boolean clearQueryMap(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        Set<String> keys = sharedPref.getStringSet(QUERY_MAP_KEYS, null);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(QUERY_MAP_KEYS);

        if (keys == null) {
            return editor.commit();
        }
        for (String key : keys) {
            editor.remove(QUERY_PARAM_KEY_PREFIX + key);
        }

        return editor.commit();
    }

    /**
     * Stores in shared preferences data regarding the SDK target
     * in use by the SDK.
     *
     * @param context   SharedPreferences to be used to get SharedPreferences
     * @param sdkTarget The SDK target
     * @return A boolean indicating whether the SDK target has been stored successfully
     */
    private boolean storeSDKTarget(@NonNull Context context, @NonNull LiveSDKTarget sdkTarget) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SDK_TARGET_KEY, sdkTarget.name());

        return editor.commit();
    }

    /**
     * Gets the SDK target stored in shared preferences
     *
     * @param context SharedPreferences to be used to get SharedPreferences
     * @return The stored SDK target
     */
    private LiveSDKTarget getSDKTarget(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        String sdkTarget = sharedPref.getString(SDK_TARGET_KEY, null);

        return sdkTarget != null ? LiveSDKTarget.valueOf(sdkTarget) : null;
    }

    /**
     * @param context SharedPreferences to be used to get SharedPreferences
     * @return A boolean indicating whether the SDK target has been removed successfully
     */
    private boolean clearSDKTarget(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(SDK_TARGET_KEY);

        return editor.commit();
    }

    /**
     * Stores the latest session type to SharedPreferences.
     *
     * @param context     Context to be used to get SharedPreferences.
     * @param sessionType The latest session type.
     * @return A boolean indicating whether the latest session type has been stored successfully.
     */
    private boolean storeLatestSessionType(@NonNull Context context, @NonNull SessionRequest.SessionType sessionType) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(LATEST_SESSION_TYPE_KEY, sessionType.name());

        return editor.commit();
    }

    /**
     * Obtains latest session type stored.
     *
     * @param context Context to be used to get SharedPreferences.
     * @return The latest session type stored.
     */
    private SessionRequest.SessionType getLatestSessionType(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);
        String sessionType = sharedPref.getString(LATEST_SESSION_TYPE_KEY, null);

        return sessionType != null ? SessionRequest.SessionType.valueOf(sessionType) : null;
    }

    /**
     * Clears the latest session type stored.
     *
     * @param context Context to be used to get SharedPreferences.
     * @return A boolean indicating whether the latest session type has been removed successfully.
     */
    private boolean clearLatestSessionType(@NonNull Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(LATEST_SESSION_TYPE_KEY);

        return editor.commit();
    }

    private <T> void throwsExceptionIfResponseError(retrofit2.Response<T> response) throws LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.ResourceNotFoundException, LiveSDKException.AccessForbiddenException, LiveSDKException.NetworkException {
        try {
            int code = response.code();

            if (code == 400) {
                throw new LiveSDKException.InvalidRequestException(response.errorBody().string());
            } else if (code == 401) {
                throw new LiveSDKException.InvalidAuthorizationException(response.errorBody().string());
            } else if (code == 403) {
                throw new LiveSDKException.AccessForbiddenException(response.errorBody().string());
            } else if (code == 404) {
                throw new LiveSDKException.ResourceNotFoundException(response.errorBody().string());
            } else if (code >= 400) {
                throw new LiveSDKException.NetworkException(response.errorBody().string());
            }
        } catch (IOException e) {
            throw new LiveSDKException.NetworkException(e);
        }
    }

    /**
     * Obtain Learner ID from SharedPreferences and return it.
     * This method won't perform a network request, so it might
     * return a locally stored learner id whose authorization could have been revoked.
     * If the server reports user is unauthorized for a specific token,
     * the user should deauthorize locally and authorize again.
     *
     * @param context Context to be used to get SharedPreferences
     * @return The authorized Learner ID, null if not authorized.
     */
    private String getAuthorizedLearnerId(@NonNull Context context) {
        return getLearnerId(context);
    }

    /**
     * Returns whether a token has been set in SharedPreferences.
     *
     * @param context Context to be used to get SharedPreferences
     * @return True if a stored token was found
     */
    private boolean isAuthorized(@NonNull Context context) {
        return getLiveToken(context) != null;
    }

    /**
     * Called by a method to inform the caller was successful.
     *
     * @param result Result data
     * @param resultReceiver LiveSDK result receiver
     */
    private void sendSuccess(Bundle result, ResultReceiver resultReceiver) {
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_SUCCESS, result);
        }
    }

    /**
     * Called by a method to inform the caller couldn't perform successfully.
     *
     * @param cause LiveSDK failure cause
     * @param resultReceiver LiveSDK result receiver
     */
    private void sendFailure(LiveSDKException cause, ResultReceiver resultReceiver) {
        if (resultReceiver != null) {
            Bundle result = new Bundle();
            result.putSerializable(CAUSE, cause);
            resultReceiver.send(RESULT_FAILURE, result);
        }
    }

    /**
     * Checks whether the current user is authorized and if not,
     * throws an exception.
     *
     * @param context Context to be used to get SharedPreferences
     */
    private void ensureAuthorized(@NonNull Context context) throws LiveSDKException.UserNotAuthorizedException {
        if (!this.isAuthorized(context)) {
            throw new LiveSDKException.UserNotAuthorizedException("The user is unauthorized to call this method. Call authorize first.");
        }
    }

    /**
     * <p>Authorize a learner to request lessons.</p>
     * <p>An "authorize" request is executed with the provided hmac,
     * client id and the learner id, and the returned token is stored.</p>
     *
     * @param context
     * @param clientId
     * @param learnerId
     * @param hmac
     * @param sdkTarget
     * @throws IOException
     * @throws LiveSDKException.AlreadyAuthorizedException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.NetworkException
     * @throws LiveSDKException.AuthorizationException
     */
    private void authorize(@NonNull Context context,
                           @NonNull String clientId,
                           @NonNull String learnerId,
                           @NonNull String hmac,
                           @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.AlreadyAuthorizedException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.ResourceNotFoundException, LiveSDKException.InvalidRequestException, LiveSDKException.AccessForbiddenException, LiveSDKException.NetworkException, LiveSDKException.AuthorizationException, LiveSDKException.CheckedNullException {
        if (this.isAuthorized(context)) {
            throw new LiveSDKException.AlreadyAuthorizedException("User is already authorized. To reauthorize, please first deauthorize.");
        }

        retrofit2.Response<LiveAPIResponse<LiveAPIAuthResponseBody>> response = this.getLiveAPIService(context, sdkTarget).authorize(new LiveAPIAuthPartnerRequestBody(clientId, learnerId, hmac)).execute();

        throwsExceptionIfResponseError(response);

        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(LIVE_TOKEN_KEY, response.body().data.token);
        editor.putString(CLIENT_ID_KEY, clientId);
        editor.putString(LEARNER_ID_KEY, learnerId);

        boolean result = editor.commit();
        if (!result) {
            throw new LiveSDKException.AuthorizationException("Authorization data couldn't be stored.");
        }
    }

    /**
     * Leave the current Zoom meeting, log out of Zoom and remove the authorization data
     * stored in SharedPreferences, yielding an unauthorized state.
     *
     * @param context
     * @throws LiveSDKException.DeauthorizationException
     */
    private void deauthorize(@NonNull Context context) throws LiveSDKException.DeauthorizationException {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if (meetingService != null) {
            meetingService.leaveCurrentMeeting(true);
        }
        zoomSDK.logoutZoom();

        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(LIVE_TOKEN_KEY);
        editor.remove(CLIENT_ID_KEY);
        editor.remove(LEARNER_ID_KEY);

        boolean result = editor.commit();
        if (!result) {
            throw new LiveSDKException.DeauthorizationException("Authorization data couldn't be removed.");
        }
    }

    /**
     * Obtain, from the server, a list containing available starting times for a session.
     *
     * @param context    Context to be used to get SharedPreferences
     * @param sdkTarget
     * @param sesssionLength
     * @return List of available times from which learner can choose
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.NetworkException
     */
    private ArrayList<Date> getNextAvailableTimes(@NonNull Context context,
                                                  @Nullable SessionRequest.SessionLength sesssionLength,
                                                  @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.ResourceNotFoundException, LiveSDKException.AccessForbiddenException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<ArrayList<Date>>> response = this.getLiveAPIService(context, sdkTarget).getAvailabilities(sesssionLength != null ? sesssionLength.value : null).execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }

    /**
     * Request a lesson from the server by creating a sessionRequest.
     *
     * @param context              Context to be used to get SharedPreferences
     * @param sdkTarget
     * @param sessionLength
     * @param learnerName
     * @param lessonId             (Optional) Id of a lesson already on the server. Should only be provided if learnerSideLessonUrl and teacherSideLessonUrl are skipped.
     * @param sessionStartAt
     * @param learnerPhotoUrl
     * @param hmac
     * @param learnerSideLessonUrl (Optional) Url to the lesson's content, shown to the learner side. Required if lessonId is skipped.
     * @param teacherSideLessonUrl (Optional) Url to the lesson's content, shown to the teacher side. Required if lessonId is skipped.
     * @return The instance of the session request
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.NetworkException
     */
    private SessionRequest createSessionRequest(@NonNull Context context,
                                                @NonNull String learnerName,
                                                @Nullable String lessonId,
                                                @NonNull Date sessionStartAt,
                                                @NonNull String learnerPhotoUrl,
                                                @NonNull String hmac,
                                                @Nullable SessionRequest.SessionLength sessionLength,
                                                @Nullable String learnerSideLessonUrl,
                                                @Nullable String teacherSideLessonUrl,
                                                @NonNull LiveSDKTarget sdkTarget)
            throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.AccessForbiddenException, LiveSDKException.ResourceNotFoundException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<SessionRequest>> response = this.getLiveAPIService(context, sdkTarget).createSessionRequest(
                new LiveAPISessionRequestRequestBody(
                        learnerName,
                        lessonId,
                        sessionStartAt,
                        learnerPhotoUrl,
                        hmac,
                        sessionLength,
                        learnerSideLessonUrl,
                        teacherSideLessonUrl))
                .execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }

    /**
     * Given an encoded string in hexadecimal format, return it's byte array representation
     *
     * @param s hexadecimal string
     * @return byte array of strings binary representation
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Given a hex string encrypted with AES in CBC mode and a secret, decrypt the string.
     * The AES key is the SHA-256 hash of the secret.
     *
     * @param key    Secret used to encrypt the string you are trying to recover.
     * @param cipher AES cipher in CBC mode converted to string
     * @return Decoded text
     * @throws NoSuchAlgorithmException           Algorithm not available.
     * @throws NoSuchPaddingException             Padding not available.
     * @throws InvalidKeyException                Invalid key.
     * @throws IllegalBlockSizeException          Wrong block-size encoding.
     * @throws BadPaddingException                Bad padding while decoding.
     * @throws InvalidAlgorithmParameterException Invalid algorithm parameter while decoding.
     * @throws UnsupportedEncodingException       Unsupported encoding while decoding.
     */
    private String decrypt(String key, String cipher) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
        byte[] clientId = key.getBytes(Charset.defaultCharset());
        MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
        byte[] shaHash = shaDigest.digest(clientId);
        SecretKeySpec SK = new SecretKeySpec(shaHash, "AES");

        Cipher decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ciphertext = hexStringToByteArray(cipher);
        decipher.init(Cipher.DECRYPT_MODE, SK, new IvParameterSpec(new byte[16]));

        byte[] text = decipher.doFinal(ciphertext);
        return new String(text, "UTF-8");
    }

    /**
     * Decrypt zoom's app key and secret with AES in CBC mode given a secret.
     *
     * @param key              Secret used to encrypt the string you are trying to recover.
     * @param sessionStartId   AES cipher of the zoom app key in CBC mode converted to string
     * @param sessionStartCode AES cipher of the zoom app secret in CBC mode converted to string
     * @return Zoom app key and secret
     * @throws LiveSDKException.CipherNotValidException Given AES cipher was invalid
     */
    private Bundle decryptZoomKeys(@NonNull String key, @NonNull String sessionStartId, @NonNull String sessionStartCode) throws LiveSDKException.CipherNotValidException {
        String appKey, appSecret;

        try {
            appKey = decrypt(key, sessionStartId);
            appSecret = decrypt(key, sessionStartCode);
        } catch (GeneralSecurityException e) {
            throw new LiveSDKException.CipherNotValidException("Decryption failed.", e);
        } catch (UnsupportedEncodingException e) {
            throw new LiveSDKException.CipherNotValidException("Decryption failed with unsupported encoding.", e);
        }

        Bundle result = new Bundle();
        result.putString(ZOOM_APP_KEY, appKey);
        result.putString(ZOOM_APP_SECRET, appSecret);

        return result;
    }

    /**
     * <p>Obtain the session configuration and return the zoom API key and secret
     * required to join a session.</p>
     *
     * @param context          Context to be used to get SharedPreferences
     * @param sessionRequestId one of the sessionRequest id.
     * @return Bundle with the zoom API key and secret needed to initialize a session.
     * @throws IOException
     * @throws InterruptedException
     * @throws LiveSDKException.AlreadyAuthorizedException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.NetworkException
     * @throws LiveSDKException.SessionCanceledException
     * @throws LiveSDKException.NetworkUnavailableException
     * @throws LiveSDKException.DeviceNotSupportedException
     * @throws LiveSDKException.InitializationException
     * @throws LiveSDKException.CipherNotValidException
     */
    private Bundle initialize(@NonNull Context context, @NonNull String sessionRequestId, @NonNull LiveSDKTarget sdkTarget) throws IOException, InterruptedException, LiveSDKException.AlreadyAuthorizedException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.ResourceNotFoundException, LiveSDKException.InvalidRequestException, LiveSDKException.AccessForbiddenException, LiveSDKException.NetworkException, LiveSDKException.SessionCanceledException, LiveSDKException.NetworkUnavailableException, LiveSDKException.DeviceNotSupportedException, LiveSDKException.InitializationException, LiveSDKException.CipherNotValidException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<LiveAPISessionConfigResponseBody>> response = this.getLiveAPIService(context, sdkTarget).getSessionConfig(sessionRequestId).execute();

        throwsExceptionIfResponseError(response);

        Bundle zoomKeys = decryptZoomKeys(this.getClientId(context) + sessionRequestId, response.body().data.sessionStartId, response.body().data.sessionStartCode);

        Bundle result = new Bundle();
        result.putString(START_SESSION_RET_ZOOM_APP_KEY, zoomKeys.getString(ZOOM_APP_KEY));
        result.putString(START_SESSION_RET_ZOOM_APP_SECRET, zoomKeys.getString(ZOOM_APP_SECRET));

        return result;
    }

    private boolean isInitialized() {
        return ZoomSDK.getInstance().isInitialized();
    }

    /**
     * <p>Obtain a session request from the server given the session request id.</p>
     *
     * @param context          Context to be used to get SharedPreferences
     * @param sessionRequestId A previous created session request's id
     * @return Session request instance.
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.NetworkException
     */
    private SessionRequest getSessionRequest(@NonNull Context context, @NonNull String sessionRequestId, @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.AccessForbiddenException, LiveSDKException.ResourceNotFoundException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<SessionRequest>> response = this.getLiveAPIService(context, sdkTarget).getSessionRequest(sessionRequestId).execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }

    /**
     * <p>Obtain a session request's lesson from the server.</p>
     *
     * @param context          Context to be used to get SharedPreferences
     * @param sessionRequestId A previous created session request's id
     * @return Session request's lesson
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.NetworkException
     */
    private Lesson getSessionLesson(@NonNull Context context, @NonNull String sessionRequestId, @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.AccessForbiddenException, LiveSDKException.ResourceNotFoundException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<Lesson>> response = this.getLiveAPIService(context, sdkTarget).getSessionLesson(sessionRequestId).execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }

    /**
     * <p>Cancels a session request.</p>
     *
     * @param context          Context to be used to get SharedPreferences
     * @param sessionRequestId Session request id to be canceled
     * @return Canceled Session
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.NetworkException
     */
    private SessionRequest cancelSessionRequest(@NonNull Context context, @NonNull String sessionRequestId, @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.AccessForbiddenException, LiveSDKException.ResourceNotFoundException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<SessionRequest>> response = this.getLiveAPIService(context, sdkTarget).cancelSessionRequest(sessionRequestId).execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }

    /**
     * <p>Sends the call quality, whether the teacher was understandable
     * and how helpful was the teacher.</p>
     *
     * @param context                Context to be used to get SharedPreferences
     * @param sessionRequestId       Session request id to have it's status updated with the custom feedback.
     * @param callQuality
     * @param wasUnderstandable
     * @param teacherHelpfulness
     * @return Updated session request.
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.NetworkException
     */
    private SessionRequest sendSessionFeedback(@NonNull Context context, @NonNull String sessionRequestId, @Nullable SessionRequest.CallQuality callQuality, @Nullable boolean wasUnderstandable, @NonNull SessionRequest.TeacherHelpfulness teacherHelpfulness, @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.AccessForbiddenException, LiveSDKException.ResourceNotFoundException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<SessionRequest>> response = this.getLiveAPIService(context, sdkTarget).sendSessionFeedback(sessionRequestId, callQuality != null ? callQuality.value : null, wasUnderstandable, teacherHelpfulness != null ? teacherHelpfulness.value : null).execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }

    /**
     * <p>Prepares a session given its session request's id and returns
     * the data needed to join it.</p>
     *
     * @param context          Context to be used to get SharedPreferences
     * @param sessionRequestId Session request id to take part in the session
     * @param locale           Lesson locale
     * @param queryMap         Map containing query params for the lesson url
     * @return Bundle with the zoom API key and secret, meeting id, learner name and session type.
     * @throws IOException
     * @throws InterruptedException
     * @throws LiveSDKException.AlreadyAuthorizedException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.NetworkException
     * @throws LiveSDKException.LatestSessionRequestIdNotStoredException
     * @throws LiveSDKException.NetworkUnavailableException
     * @throws LiveSDKException.DeviceNotSupportedException
     * @throws LiveSDKException.InitializationException
     * @throws LiveSDKException.SessionCanceledException
     * @throws LiveSDKException.SessionException
     */
    private Bundle startSession(
            @NonNull Context context,
            @NonNull String sessionRequestId,
            @Nullable Locale locale,
            @Nullable HashMap<String, String> queryMap,
            @NonNull LiveSDKTarget sdkTarget)
            throws IOException, InterruptedException, LiveSDKException.AlreadyAuthorizedException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.ResourceNotFoundException, LiveSDKException.AccessForbiddenException, LiveSDKException.InvalidRequestException, LiveSDKException.NetworkException, LiveSDKException.LatestSessionRequestIdNotStoredException, LiveSDKException.SessionCanceledException, LiveSDKException.NetworkUnavailableException, LiveSDKException.DeviceNotSupportedException, LiveSDKException.InitializationException, LiveSDKException.SessionException, LiveSDKException.LatestSessionTypeNotStoredException, LiveSDKException.CipherNotValidException, LiveSDKException.InvalidSessionStatusException, LiveSDKException.CheckedNullException {
        boolean wasStored = this.storeLessonLocale(
                context,
                locale == null ? Locale.getDefault() : locale
        );

        wasStored = storeShouldOpenTestSession(context, false);

        if (!wasStored) {
            Log.i("sharedPrefTestSession", "Shared pref wasn't stored.");
        }

        if (queryMap != null) {
            wasStored = this.storeQueryMap(context, queryMap);
        } else {
            wasStored = this.clearQueryMap(context);
        }

        SessionRequest sessionRequest = this.getSessionRequest(context, sessionRequestId, sdkTarget);

        if (sessionRequest == null) {
            throw new LiveSDKException.ResourceNotFoundException("A session request with the provided id was not found.");
        } else {
            wasStored = this.storeLatestSessionRequestId(context, sessionRequest._id);

            if (!wasStored) {
                throw new LiveSDKException.LatestSessionRequestIdNotStoredException("Couldn't store latest session request id.");
            } else if (sessionRequest.status == null) {
                throw new LiveSDKException.InvalidSessionStatusException();
            } else if (sessionRequest.status.equals(SessionRequest.Status.TEACHER_CANCELED) || sessionRequest.status.equals(SessionRequest.Status.LEARNER_CANCELED)) {
                throw new LiveSDKException.SessionCanceledException();
            }
        }

        if (sessionRequest.sessionType != null) {
            wasStored = this.storeLatestSessionType(context, sessionRequest.sessionType);

            if (!wasStored) {
                throw new LiveSDKException.LatestSessionTypeNotStoredException("Couldn't store latest session type.");
            }
        }

        Bundle result = this.initialize(context, sessionRequestId, sdkTarget);

        result.putString(START_SESSION_RET_MEETING_ID, sessionRequest.meetingId);
        result.putString(START_SESSION_RET_LEARNER_NAME, sessionRequest.learner.name);
        result.putSerializable(START_SESSION_RET_SESSION_TYPE, sessionRequest.sessionType);

        return result;
    }

    /**
     * Obtain the test session configuration from the server.
     *
     * @param context
     * @param name
     * @throws IOException
     * @throws LiveSDKException.InvalidRequestException
     * @throws LiveSDKException.InvalidAuthorizationException
     * @throws LiveSDKException.AccessForbiddenException
     * @throws LiveSDKException.ResourceNotFoundException
     * @throws LiveSDKException.NetworkException
     */

    private LiveAPITestSessionConfigResponseBody getTestSessionConfig(@NonNull Context context, @Nullable String name, @NonNull LiveSDKTarget sdkTarget) throws IOException, LiveSDKException.InvalidRequestException, LiveSDKException.InvalidAuthorizationException, LiveSDKException.AccessForbiddenException, LiveSDKException.ResourceNotFoundException, LiveSDKException.NetworkException, LiveSDKException.CheckedNullException {
        retrofit2.Response<LiveAPIResponse<LiveAPITestSessionConfigResponseBody>> response = this.getLiveAPIService(context, sdkTarget).getTestSessionConfig(name).execute();

        throwsExceptionIfResponseError(response);

        return response.body().data;
    }
}
