/*
 * Exposes a lesson-session SDK to a script bridge. Each public method parses a JSON parameter
 * string, calls the SDK (mostly asynchronously) and reports through sendResult. sendResult posts a
 * JSONObject with the caller's callback id and an error code to the supplied Handler as a
 * JavaBridge.VOIP_CALLBACK message. initialize must run first: it picks the target, sets the
 * client id and secret used for signing, and stores the SDK instance in mSdk. authorize chains
 * listeners so that a different signed-in learner is deauthorized before the new one is
 * authorized. Malformed parameter JSON is only logged, and no callback is sent.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telvolor.android.livesdk.LiveSDK;
import com.telvolor.android.livesdk.LiveSDKException;
import com.telvolor.android.livesdk.LiveSDKOnLeftSessionListener;
import com.telvolor.android.livesdk.LiveSDKResultListener;
import com.telvolor.android.livesdk.LiveSDKTarget;
import com.telvolor.android.livesdk.SessionRequest;
import com.telvolor.android.livesdk.SessionRequest.CallQuality;
import com.telvolor.android.livesdk.SessionRequest.Teacher;
import com.telvolor.android.livesdk.SessionRequest.TeacherHelpfulness;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.HmacUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoipAPI {

    /**
     * Set by initialize and cleared by terminate. While it is null, authorize and terminate report
     * DEVICE_NOT_SUPPORTED, and deauthorize reports SUCCESS.
     */
    private LiveSDK mSdk;
    /**
     * Every result is posted to this handler as a message, so SDK listener callbacks never reach
     * the bridge directly.
     */
    private Handler mHandler;

    /**
     * Codes sent as errorCode in each result. SUCCESS also goes alongside any result value.
     */
    private final int INPUT_PARAMS_ERROR = -1;

    private final int SUCCESS = 0;
    private final int GENERAL_VOIP_API_ERROR = 1;
    private final int ALREADY_AUTHORIZED_ERROR = 2;
    private final int AUTHORIZE_ERROR = 3;
    private final int DEAUTHORIZE_ERROR = 4;
    private final int DEVICE_NOT_SUPPORTED = 5;

    public VoipAPI(Context context, Handler handler) {
        mHandler = handler;
    }

    // Credentials
    private String mClientId;
    /**
     * initialize sets both values for the chosen target; they are null before it runs. They feed
     * getSignature, and the id is also passed to authorize.
     */
    private String mClientSecret;

    /**
     * Initializes the LiveSDK for the requested target and reports the result
     * through the given callback.
     */
    public void initialize(Context context, String params) {
        try {
            JSONObject json = new JSONObject(params);
            String target = json.optString("LiveSDKTarget");
            final int initCallback = json.optInt("resultCallback");

            LiveSDKTarget lstarget;
            // Only "production", in any letter case, selects PRODUCTION. Anything else, including
            // a missing key, selects SANDBOX.
            if (target.equalsIgnoreCase("production")) {
                lstarget = LiveSDKTarget.PRODUCTION;
            } else {
                lstarget = LiveSDKTarget.SANDBOX;
            }

            if (lstarget == LiveSDKTarget.PRODUCTION) {
                mClientId = "YOUR_PRODUCTION_CLIENT_ID";
                mClientSecret = "YOUR_PRODUCTION_CLIENT_SECRET";
                Log.d("Allatra", "VOIP: using production credentials");
            } else {
                mClientId = "YOUR_DEVELOPMENT_CLIENT_ID";
                mClientSecret = "YOUR_DEVELOPMENT_CLIENT_SECRET";
                Log.d("Allatra", "VOIP: using development credentials");
            }

            int errorCode = SUCCESS;
            try {
                // Only DeviceNotSupportedException is caught here. In that case mSdk is not
                // assigned, and the result is still sent, with code 5.
                LiveSDK.initialize(context, lstarget);
                mSdk = LiveSDK.getInstance();
            } catch (LiveSDKException.DeviceNotSupportedException ex) {
                errorCode = DEVICE_NOT_SUPPORTED;
                ex.printStackTrace();
            }
            sendResult(initCallback, errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Terminates Voip and releases the LiveSDK instance
     */
    public void terminate(String params) {
        try {
            JSONObject json = new JSONObject(params);
            final int resultCallback = json.optInt("resultCallback");

            // Reports DEVICE_NOT_SUPPORTED when initialize never succeeded or terminate has
            // already run.
            if (mSdk == null) {
                sendResult(resultCallback, DEVICE_NOT_SUPPORTED);
                return;
            }

            // A failure inside the SDK's own terminate is only logged. mSdk is still cleared and
            // SUCCESS is reported.
            try {
                LiveSDK.terminate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSdk = null;

            sendResult(resultCallback, SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Authorizes given Allatra user.
     * If the user is already authorized the result is an AlreadyAuthorizedError.
     * If there is another Allatra user authorized on the device, that user is deauthorized
     * first and the given user is authorized afterwards.
     *
     * @param params: contains userId and resultCallback
     */
    public void authorize(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // The null fallback lets the check below catch a missing userId instead of treating it
            // as an empty id.
            final String userId = json.optString("userId", null);
            final int resultCallback = json.optInt("resultCallback");

            final String signature = getSignature(userId);
            if (userId == null) {
                sendResult(resultCallback, INPUT_PARAMS_ERROR);

            } else if (mSdk == null) {
                sendResult(resultCallback, DEVICE_NOT_SUPPORTED);

            } else {
                // Asks the SDK who is signed in. The same user gets ALREADY_AUTHORIZED_ERROR, and
                // nobody signed in leads straight to authorize. A different user is deauthorized
                // first, and the deauthorize listener then authorizes userId with the same
                // callback and signature.
                mSdk.getAuthorizedLearnerId(new LiveSDKResultListener<String>() {
                    @Override
                    public void onSuccess(String result) {

                        // First check if it's the same user that is trying to log in
                        if (userId.equals(result)) {
                            sendResult(resultCallback, ALREADY_AUTHORIZED_ERROR);
                            return;

                        } else if (result == null) {
                            mSdk.authorize(mClientId, userId, signature, getAuthorizeListener(resultCallback, userId, signature));

                        } else {
                            mSdk.deauthorize(getDeauthorizeListener(resultCallback, userId, signature));
                        }
                    }

                    @Override
                    public void onFailure(LiveSDKException exception) {
                        sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports through the callback whether a learner is authorized.
     */
    public void isAuthorized(String params) {
        try {
            JSONObject json = new JSONObject(params);
            final int resultCallback = json.optInt("resultCallback");
            mSdk.getAuthorizedLearnerId(new LiveSDKResultListener<String>() {
                @Override
                public void onSuccess(String result) {
                    // Sends errorCode 0 with result true when a learner id comes back, and false
                    // when none does.
                    sendResult(resultCallback, result != null);
                }

                @Override
                public void onFailure(LiveSDKException exception) {
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deauthorize previous registered user.
     * If there is no user registered, result is always success.
     *
     * @param params: contains resultCallback
     */
    public void deauthorize(String params) {
        try {
            JSONObject json = new JSONObject(params);
            final int resultCallback = json.optInt("resultCallback");

            // Deauthorization runs only after confirming that someone is signed in, so no
            // deauthorize call is made when nobody is.
            LiveSDKResultListener<String> getAuthorizedListener = new LiveSDKResultListener<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result == null) {
                        sendResult(resultCallback, SUCCESS);
                    } else {
                        // A null userId tells the deauthorize listener to report SUCCESS instead
                        // of authorizing anyone afterwards.
                        mSdk.deauthorize(getDeauthorizeListener(resultCallback, null, null));
                    }
                }

                @Override
                public void onFailure(LiveSDKException exception) {
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            };

            // Check for an authorized learner before deauthorizing
            if (mSdk != null) {
                mSdk.getAuthorizedLearnerId(getAuthorizedListener);
            } else {
                // Without an SDK instance nobody can be signed in, so success is reported.
                sendResult(resultCallback, SUCCESS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getNextAvailableTimes(String params) {
        try {
            JSONObject json = new JSONObject(params);
            final int resultCallback = json.optInt("resultCallback");

            mSdk.getNextAvailableTimes(new LiveSDKResultListener<ArrayList<Date>>() {
                @Override
                public void onSuccess(ArrayList<Date> result) {
                    // Each Date is sent as epoch milliseconds in a JSON array.
                    sendResult(resultCallback, result);
                }

                @Override
                public void onFailure(LiveSDKException exception) {
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new request for a lesson on a given date
     *
     * @param params: contains the callback function to call and all the necessary information
     * to launch a new request.
     */
    public void createSessionRequest(String params) {
        try {
            JSONObject json = new JSONObject(params);
            final String userId = json.optString("userId");
            String userName = json.optString("userName");
            // A missing lessonId is passed as null rather than as an empty string.
            String lessonId = json.optString("lessonId", null);
            // The value is in epoch milliseconds. If it is missing, optLong returns 0, the epoch
            // itself.
            Date sessionStartAt = new Date(json.optLong("sessionStartAt"));
            String learnerPhotoUrl = json.optString("learnerPhotoUrl");

            // Signed the same way as in authorize, from the client id followed by userId.
            final String signature = getSignature(userId);
            final int resultCallback = json.optInt("resultCallback");

            mSdk.createSessionRequest(userName, lessonId, sessionStartAt, learnerPhotoUrl, signature, new LiveSDKResultListener<SessionRequest>() {
                @Override
                public void onSuccess(SessionRequest result) {
                    sendResult(resultCallback, result);
                }

                @Override
                public void onFailure(LiveSDKException exception) {
                    exception.printStackTrace();
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a previous request for a lesson
     *
     * @param params: contains sessionRequestId and callback function
     */
    public void cancelSessionRequest(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String sessionRequestId = json.optString("sessionRequestId");
            final int resultCallback = json.optInt("resultCallback");

            mSdk.cancelSessionRequest(sessionRequestId, new LiveSDKResultListener<SessionRequest>() {
                @Override
                public void onSuccess(SessionRequest result) {
                    sendResult(resultCallback, result);
                }

                @Override
                public void onFailure(LiveSDKException e) {
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SessionRequest data of a given sessionRequestId.
     *
     * @param params: contains sessionRequestId and callback function
     */
    public void getSessionRequest(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String sessionRequestId = json.optString("sessionRequestId");

            final int resultCallback = json.optInt("resultCallback");
            mSdk.getSessionRequest(sessionRequestId, new LiveSDKResultListener<SessionRequest>() {
                @Override
                public void onSuccess(SessionRequest result) {
                    sendResult(resultCallback, result);
                }

                @Override
                public void onFailure(LiveSDKException e) {
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new session
     *
     * @param params: contains sessionRequestId, lessonLocale and the session start and end callbacks
     */
    public void startSession(String params) {
        try {
            JSONObject json = new JSONObject(params);
            final int onSessionStartsCallback = json.optInt("onSessionStartsCallback");
            final int onSessionEndsCallback = json.optInt("onSessionEndsCallback");
            String sessionRequestId = json.optString("sessionRequestId");

            // The value is used only as the language part. For example, "fr" gives a locale with
            // language fr and no country.
            Locale locale = new Locale(json.optString("lessonLocale"));
            LiveSDKResultListener<Void> onSessionStarts = new LiveSDKResultListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    sendResult(onSessionStartsCallback, SUCCESS);
                }

                @Override
                public void onFailure(LiveSDKException exception) {
                    sendResult(onSessionStartsCallback, GENERAL_VOIP_API_ERROR);
                }
            };
            // When the SDK reports that the session was left, its arguments are ignored and only
            // SUCCESS is sent to onSessionEndsCallback.
            LiveSDKOnLeftSessionListener onLeftSessionListener = new LiveSDKOnLeftSessionListener() {
                @Override
                public void onLeftSession(Long aLong, Long aLong1, String s) {
                    sendResult(onSessionEndsCallback, SUCCESS);
                }
            };

            mSdk.startSession(sessionRequestId, locale, onSessionStarts, onLeftSessionListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports through the callback whether a session is currently starting
     */
    public void isStartingSession(String params) {
        try {
            JSONObject json = new JSONObject(params);
            int resultCallback = json.optInt("resultCallback");
            // Uses the boolean overload, which sends errorCode 0 with the current flag as result.
            sendResult(resultCallback, mSdk.isStartingSession());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends session feedback to the server
     *
     * @param params: contains all information about the feedback and the callback
     */
    public void sendSessionFeedback(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String sessionRequestId = json.optString("sessionRequestId");
            // In both converters, an unrecognized or missing rating falls back to GREAT.
            CallQuality callQuality = stringToCallQuality(json.optString("callQuality"));
            boolean teacherWasUnderstandable = json.optBoolean("teacherWasUnderstandable");
            TeacherHelpfulness teacherHelpfulness = stringToTeacherHelpfulness(json.optString("teacherHelpfulness"));
            final int resultCallback = json.optInt("resultCallback");
            mSdk.sendSessionFeedback(sessionRequestId, callQuality, teacherWasUnderstandable, teacherHelpfulness, new LiveSDKResultListener<SessionRequest>() {
                @Override
                public void onSuccess(SessionRequest result) {
                    sendResult(resultCallback, result);
                }

                @Override
                public void onFailure(LiveSDKException e) {
                    e.printStackTrace();
                    sendResult(resultCallback, GENERAL_VOIP_API_ERROR);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the Native Audio/Video Test for the current user
     */
    public void startAudioVideoTest(Context context, String params) {
        try {
            JSONObject json = new JSONObject(params);
            // This reads the key "callback", not "resultCallback" as elsewhere. Success is sent
            // right after startAudioVideoTestActivity returns.
            int callback = json.optInt("callback");
            mSdk.startAudioVideoTestActivity(context);
            sendResult(callback, SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the listener that ends an authorize attempt. Success sends SUCCESS, an
     * AlreadyAuthorizedException maps to ALREADY_AUTHORIZED_ERROR, and any other failure maps to
     * AUTHORIZE_ERROR.
     */
    private LiveSDKResultListener<Void> getAuthorizeListener(final int resultCallback, final String userId, final String signature) {
        return new LiveSDKResultListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                sendResult(resultCallback, SUCCESS);
            }

            @Override
            public void onFailure(LiveSDKException exception) {
                if (exception instanceof LiveSDKException.AlreadyAuthorizedException) {
                    sendResult(resultCallback, ALREADY_AUTHORIZED_ERROR);
                } else {
                    exception.printStackTrace();
                    sendResult(resultCallback, AUTHORIZE_ERROR);
                }
            }
        };
    }

    /**
     * Listener for a deauthorize step. With a userId, it goes on to authorize that user with the
     * given signature, so the authorize listener answers the original callback. With null, it just
     * reports SUCCESS. Failure sends DEAUTHORIZE_ERROR and ends the chain.
     */
    private LiveSDKResultListener<Void> getDeauthorizeListener(final int resultCallback, final String userId, final String signature) {
        return new LiveSDKResultListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (userId != null)
                    mSdk.authorize(mClientId, userId, signature, getAuthorizeListener(resultCallback, userId, signature));
                else {
                    sendResult(resultCallback, SUCCESS);
                }
            }

            @Override
            public void onFailure(LiveSDKException exception) {
                exception.printStackTrace();
                sendResult(resultCallback, DEAUTHORIZE_ERROR);
            }
        };
    }

    private String getSignature(String userId) {
        // Hex-encoded HMAC-SHA512, keyed with the client secret, over the client id concatenated
        // with userId. The 64-byte digest becomes 128 lowercase hex characters.
        return new String(Hex.encodeHex(HmacUtils.hmacSha512(mClientSecret, mClientId + userId)));
    }

    /**
     * Matches great, okay or poor, ignoring letter case. Any other text, including an empty
     * string, stays GREAT.
     */
    private TeacherHelpfulness stringToTeacherHelpfulness(String answer) {
        TeacherHelpfulness teacherHelpfulness = TeacherHelpfulness.GREAT;
        if (answer.equalsIgnoreCase("great")) {
            teacherHelpfulness = TeacherHelpfulness.GREAT;
        } else if (answer.equalsIgnoreCase("okay")) {
            teacherHelpfulness = TeacherHelpfulness.OKAY;
        } else if (answer.equalsIgnoreCase("poor")) {
            teacherHelpfulness = TeacherHelpfulness.POOR;
        }
        return teacherHelpfulness;
    }

    /**
     * The same mapping as stringToTeacherHelpfulness, applied to call quality.
     */
    private CallQuality stringToCallQuality(String answer) {
        CallQuality callQuality = CallQuality.GREAT;
        if (answer.equalsIgnoreCase("great")) {
            callQuality = CallQuality.GREAT;
        } else if (answer.equalsIgnoreCase("okay")) {
            callQuality = CallQuality.OKAY;
        } else if (answer.equalsIgnoreCase("poor")) {
            callQuality = CallQuality.POOR;
        }
        return callQuality;
    }

    /**
     * The shape shared by all the overloads is {"callback": id, "errorCode": code}, posted as a
     * JavaBridge.VOIP_CALLBACK message whose obj is the JSONObject.
     */
    private void sendResult(int resultCallback, int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callback", resultCallback);
            jsonObject.put("errorCode", errorCode);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.VOIP_CALLBACK, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendResult(int resultCallback, boolean result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callback", resultCallback);
            jsonObject.put("errorCode", SUCCESS);
            jsonObject.put("result", result);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.VOIP_CALLBACK, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list gives an empty result array. For dates at 1000 and 2000 ms, result is
     * [1000,2000].
     */
    private void sendResult(int resultCallback, ArrayList<Date> dates) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callback", resultCallback);
            jsonObject.put("errorCode", SUCCESS);
            JSONArray result = new JSONArray();
            for (Date date : dates) {
                result.put(date.getTime());
            }
            jsonObject.put("result", result);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.VOIP_CALLBACK, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other overloads, this one nests the fields under "sessionRequest" instead of
     * "result". Start and end times are added only when present, and teacher data with its
     * interests array is included.
     */
    private void sendResult(int callback, SessionRequest sessionRequest) {
        try {
            JSONObject jsonObject = new JSONObject();
            String sessionRequestId = sessionRequest.getId();
            Long timeLeft = sessionRequest.getMillisUntilSessionStart();
            Date sessionStartAt = sessionRequest.getSessionStartAt();
            Date sessionEndAt = sessionRequest.getSessionEndAt();

            jsonObject.put("sessionRequestId", sessionRequestId);
            // A null Long here makes put remove the key instead of storing null.
            jsonObject.put("millisUntilSessionStart", timeLeft);
            if (sessionStartAt != null) jsonObject.put("sessionStartAt", sessionStartAt.getTime());
            if (sessionEndAt != null) jsonObject.put("sessionEndAt", sessionEndAt.getTime());
            JSONObject teacherJson = new JSONObject();
            Teacher teacher = sessionRequest.getTeacher();
            teacherJson.put("name", teacher.getName());
            teacherJson.put("photoUrl", teacher.getPhotoUrl());
            teacherJson.put("location", teacher.getLocation());
            JSONArray interests = new JSONArray();
            for (String interest : teacher.getInterests()) {
                interests.put(interest);
            }
            teacherJson.put("interests", interests);
            jsonObject.put("teacher", teacherJson);

            JSONObject result = new JSONObject();
            result.put("callback", callback);
            result.put("errorCode", SUCCESS);
            result.put("sessionRequest", jsonObject);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.VOIP_CALLBACK, result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
