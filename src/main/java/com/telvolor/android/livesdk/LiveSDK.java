package com.telvolor.android.livesdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ResultReceiver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Singleton that facilitates access to the Live back-end service.
 */

public class LiveSDK {
    private static LiveSDK livesdk;  // singleton
    private Context appContext;
    private LiveSDKTarget target;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. sendIntent uses this to
     * decide whether to queue.
     */
    Messenger liveService = null;
    /**
     * Set as soon as bindService is called, not when the connection arrives, so it can be true
     * while liveService is still null.
     */
    boolean isBound = false;
    /**
     * Created without a Looper, so it attaches to the Looper of the thread that constructs
     * LiveSDK; that thread must have one. It has no cases of its own, so every message falls
     * through to Handler's default.
     */
    final IncomingHandler incomingHandler = new IncomingHandler();
    final Messenger messenger = new Messenger(incomingHandler);  // we will send this to the service for replies

    // we need a queue of intents that we are still waiting to send, because ServiceConnection is async
    private Queue<Intent> intentQueue;

    /*
    * Handler of incoming messages from the service.
    */
    private static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;

            switch (msgWhat) {
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        /**
         * Class for interacting with the main interface of the service.
         */
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service through a Messenger.
            liveService = new Messenger(service);
            Log.i("service", "connected");

            // We want to monitor the service for as long as we are
            // connected to it, so register ourselves with it.
            try {
                // Carries our messenger as replyTo. A failed send is ignored, and queued intents
                // are still flushed afterwards.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = messenger;
                liveService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it, so there is nothing to do here.
            }

            // Send any queued intents now.
            sendQueuedIntents();
        }

        // Later sendIntent calls queue again until the connection returns. isBound stays true
        // because the binding itself is kept.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            liveService = null;
        }
    };

    // signals whether we are currently handling a request to start a session
    // this prevents clients from hitting the startSession button several times
    // in a short span of time and starting several sessions when they just want one
    private boolean startingSession = false;

    // Handler on which the result receivers deliver their callbacks.
    private final Handler handler = new Handler();

    /**
     * Only initialize constructs the instance. Binding starts immediately, and calls made before
     * the connection is up are queued.
     */
    private LiveSDK(@NonNull Context context, @NonNull LiveSDKTarget target) {
        // keep a reference to the application context so that the LiveSDK instance
        // does not depend on the lifetime of any single Activity
        appContext = context.getApplicationContext();
        this.target = target;

        Log.i("service", "init");
        doBindService();
    }

    private void doBindService() {
        // Establish a connection with the service.
        appContext.bindService(new Intent(appContext, LiveService.class), connection, Context.BIND_AUTO_CREATE);
        isBound = true;
        Log.i("service", "bind");
    }

    /**
     * Unregisters only when a connection exists, but unbinds whenever a bind was issued.
     */
    private void doUnbindService() {
        if (isBound) {
            if (liveService != null) {
                try {
                    // unregister ourselves with the service so it doesn't bother
                    // sending us any more messages
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = messenger;
                    liveService.send(msg);
                } catch (RemoteException e) {
                    // service has crashed already, don't bother unregistering
                }
            }
            appContext.unbindService(connection);
            isBound = false;
        }
    }

    /**
     * After this, getInstance throws until initialize is called again. Intents still queued are
     * dropped along with the instance.
     */
    public static void terminate() {
        livesdk.doUnbindService();
        livesdk = null;
    }

    private void sendMessage(int messageType, Bundle bundle) {
        Message msg = Message.obtain(null, messageType);
        msg.setData(bundle);
        try {
            liveService.send(msg);
        } catch (RemoteException e) {
            // service has crashed already
        }
    }

    /**
     * While liveService is null the intent is queued and nothing is sent. Queued intents keep
     * their FIFO order and go out once onServiceConnected runs. When connected, the intent travels
     * as msg.obj of a message whose what is 0.
     */
    private void sendIntent(Intent intent) {
        // if LiveService is not connected, queue this intent to be sent once it is
        if (liveService == null) {
            if (intentQueue == null) {
                intentQueue = new LinkedList<>();
            }
            intentQueue.offer(intent);
            return;
        }

        Message msg = Message.obtain();
        msg.obj = intent;

        try {
            liveService.send(msg);
        } catch (RemoteException e) {
            // service has crashed already; keep the intent for the next connection
            if (intentQueue == null) {
                intentQueue = new LinkedList<>();
            }
            intentQueue.offer(intent);
        }
    }

    /**
     * Called right after liveService is set, so each polled intent goes straight to the service
     * unless its send fails. An intent whose send throws RemoteException is queued again for the
     * next connection.
     */
    private void sendQueuedIntents() {
        if (intentQueue == null) return;

        // Detached and reset to null first, so any intent that fails to send goes into a fresh
        // queue in its original order.
        Queue<Intent> pending = intentQueue;
        intentQueue = null;
        while (!pending.isEmpty()) {
            sendIntent(pending.poll());
        }
    }

    /**
     * Initializes the Live Client SDK singleton with the provided {@link Context}.
     *
     * <p>Subsequent calls to {@link #getInstance()} will return this initialized
     * instance.
     *
     * @param context The {@link Context} to use for LiveSDK initialization.
     * @throws LiveSDKException.DeviceNotSupportedException    If the current device is not
     *                                                         supported by Zoom.
     * @see #getInstance()
     */
    public static void initialize(@NonNull Context context) throws LiveSDKException.DeviceNotSupportedException {
        // Defaults to the sandbox target.
        initialize(context, LiveSDKTarget.SANDBOX);
    }

    public static void initialize(@NonNull Context context,
                                  @NonNull LiveSDKTarget target) throws LiveSDKException.DeviceNotSupportedException {
        // The device check runs before any instance is built, so on an unsupported device livesdk
        // keeps its previous value.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (!zoomSDK.isDeviceSupported(context)) {
            throw new LiveSDKException.DeviceNotSupportedException("Check logcat for details.");
        }

        // Each call builds a fresh instance with its own binding and replaces the previous one,
        // whose binding is released first.
        if (livesdk != null) {
            livesdk.doUnbindService();
        }
        livesdk = new LiveSDK(context, target);
    }

    /**
     * @throws LiveSDKRuntimeException.NotInitializedException If the Live SDK was not
     *                                                         initialized.
     */
    public static LiveSDK getInstance() {
        if (livesdk == null) {
            throw new LiveSDKRuntimeException.NotInitializedException("Call LiveSDK.initialize first.");
        }

        return livesdk;
    }

    /**
     * Checks whether a request to start a session is currently being handled.
     *
     * <p><code>true</code> is only returned in the unique case when {@link #startSession(String,
     * Locale, LiveSDKResultListener)}, equivalent overloads or {@link #startTestSession(String,
     * Locale, LiveSDKResultListener)} have been called, but the start has not completed or
     * failed yet.
     *
     * <p>In all other cases, <code>false</code> is returned.
     *
     * @return Whether a request to start a session is currently being handled.
     */
    public boolean isStartingSession() {
        return startingSession;
    }

    /**
     * Sends a request to authorize the current application, specified by its client Id,
     * to operate on behalf of the learner, specified by his Id.
     *
     * @param clientId The ID of the current client application.
     * @param learnerId The ID of the learner the current application will be operating on
     *                  behalf of.
     * @param hmac A Hash Message Authentication Code that verifies the authenticity of the request.
     * @param listener A {@link LiveSDKResultListener} to notify of success or failure.
     */
    public void authorize(@NonNull String clientId, @NonNull String learnerId, @NonNull String hmac, @NonNull final LiveSDKResultListener<Void> listener) {
        // All result receivers follow one rule: code 0 means success with data in resultData, code
        // 1 means failure with a LiveSDKException under "cause", and any other code is ignored
        // without calling the listener. Because they are built on handler, callbacks run on that
        // handler's thread.
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "authorize")
                .putExtra("sdkTarget", target)
                .putExtra("clientId", clientId)
                .putExtra("learnerId", learnerId)
                .putExtra("hmac", hmac)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                listener.onSuccess(null);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * Checks with the Live Service that this {@link LiveSDK} instance is authorized
     * to perform operations on behalf of a learner, and retrieves that learner's ID.
     *
     * @param listener A {@link LiveSDKResultListener} to notify of success with the authorized
     *                 learnerId, or failure with a {@link LiveSDKException}.
     */
    public void getAuthorizedLearnerId(@NonNull final LiveSDKResultListener<String> listener) {
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "getAuthorizedLearnerId")
                .putExtra("sdkTarget", target)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                listener.onSuccess(resultData.getString("learnerId"));
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    public void deauthorize(@NonNull final LiveSDKResultListener<Void> listener) {
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "deauthorize")
                .putExtra("sdkTarget", target)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                listener.onSuccess(null);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * Retrieves the next times an available teacher can start a session.
     *
     * @param listener A {@link LiveSDKResultListener} to notify of success with an
     *                 {@link ArrayList} of {@link Date}s, or of failure with an
     *                 {@link LiveSDKException}.
     *
     * @see #getNextAvailableTimes(SessionRequest.SessionLength, LiveSDKResultListener)
     */
    public void getNextAvailableTimes(@NonNull LiveSDKResultListener<ArrayList<Date>> listener) {
        // A null length is forwarded as an extra, unchanged.
        getNextAvailableTimes(null, listener);
    }

    /**
     * Retrieves the next times an available teacher can start a session.
     *
     * @param sessionLength The expected length of an upcoming session.
     * @param listener A {@link LiveSDKResultListener} to notify of success with an
     *                 {@link ArrayList} of {@link Date}s, or of failure with an
     *                 {@link LiveSDKException}.
     *
     * @see #getNextAvailableTimes(LiveSDKResultListener)
     */
    public void getNextAvailableTimes(@Nullable SessionRequest.SessionLength sessionLength, @NonNull final LiveSDKResultListener<ArrayList<Date>> listener) {
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "getNextAvailableTimes")
                .putExtra("sdkTarget", target)
                .putExtra("sessionLength", sessionLength)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                // Unchecked cast; the service must put an ArrayList of Date under
                                // "dates".
                                ArrayList<Date> dates = (ArrayList<Date>) resultData.getSerializable("dates");
                                listener.onSuccess(dates);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * Submits a new session request for the current learner.
     *
     * @param learnerName The name of the current learner.
     * @param lessonId The ID of the lesson the current learner wants help with. If {@code null},
     *                 the request fails.
     * @param sessionStartAt A {@link Date} representing at what time the current learner wishes to
     *                       put the session request.
     * @param learnerPhotoUrl The current learner's photo URL.
     * @param hmac A Hash Message Authentication Code that verifies the authenticity of the request.
     * @param listener A {@link LiveSDKResultListener} to notify of success with a
     *                 {@link SessionRequest} object, or failure with an
     *                 {@link LiveSDKException}.
     *
     * @see #createSessionRequest(String, String, Date, String, String, SessionRequest.SessionLength, String, String, LiveSDKResultListener)
     */
    public void createSessionRequest(@NonNull String learnerName, @Nullable String lessonId, @NonNull Date sessionStartAt,
                                     @NonNull String learnerPhotoUrl, @NonNull String hmac,
                                     @NonNull LiveSDKResultListener<SessionRequest> listener) {
        // Passes null for the length and both URLs, so a null lessonId always fails in the check
        // of the full overload.
        createSessionRequest(learnerName, lessonId, sessionStartAt, learnerPhotoUrl, hmac, null, null, null, listener);
    }

    /**
     * Submits a new session request for the current learner.
     *
     * @param learnerName The name of the current learner.
     * @param lessonId The ID of the lesson the current learner wants help with. May be
     *                 {@code null} only if both lesson URLs are given.
     * @param sessionStartAt A {@link Date} representing at what time the current learner wishes to
     *                       put the session request.
     * @param learnerPhotoUrl The current learner's photo URL.
     * @param hmac A Hash Message Authentication Code that verifies the authenticity of the request.
     * @param sessionLength The {@link SessionRequest.SessionLength} associated with this request.
     * @param learnerSideLessonUrl The URL of the content the current learner wants help with.
     * @param teacherSideLessonUrl The URL of the content shown to the teacher.
     * @param listener A {@link LiveSDKResultListener} to notify of success with a
     *                 {@link SessionRequest} object, or failure with an
     *                 {@link LiveSDKException}.
     *
     * @see #createSessionRequest(String, String, Date, String, String, LiveSDKResultListener)
     */
    public void createSessionRequest(@NonNull String learnerName, @Nullable String lessonId, @NonNull Date sessionStartAt,
                                     @NonNull String learnerPhotoUrl, @NonNull String hmac,
                                     @Nullable SessionRequest.SessionLength sessionLength, @Nullable String learnerSideLessonUrl,
                                     @Nullable String teacherSideLessonUrl, @NonNull final LiveSDKResultListener<SessionRequest> listener) {
        // Needs either lessonId or both URLs. Example: lessonId null, learnerSideLessonUrl set,
        // teacherSideLessonUrl null fails here. The failure is reported synchronously, before
        // return, and no intent is sent.
        if (lessonId == null && (learnerSideLessonUrl == null || teacherSideLessonUrl == null)) {
            listener.onFailure(new LiveSDKException.IllegalParameterException("lessonId is null, and one of learnerSideLessonUrl and teacherSideLessonUrl is null."));
            return;
        }

        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "createSessionRequest")
                .putExtra("sdkTarget", target)
                .putExtra("learnerName", learnerName)
                .putExtra("lessonId", lessonId)
                .putExtra("sessionStartAt", sessionStartAt)
                .putExtra("learnerPhotoUrl", learnerPhotoUrl)
                .putExtra("hmac", hmac)
                .putExtra("sessionLength", sessionLength)
                .putExtra("learnerSideLessonUrl", learnerSideLessonUrl)
                .putExtra("teacherSideLessonUrl", teacherSideLessonUrl)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                SessionRequest sr = (SessionRequest) resultData.getSerializable("sessionRequest");
                                listener.onSuccess(sr);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * Retrieves the session request with the specified ID.
     *
     * @param sessionRequestId The ID of the {@link SessionRequest} to retrieve.
     * @param listener A {@link LiveSDKResultListener} to notify of success with a
     *                 {@link SessionRequest} object, or failure with an
     *                 {@link LiveSDKException}.
     */
    public void getSessionRequest(@NonNull String sessionRequestId, @NonNull final LiveSDKResultListener<SessionRequest> listener) {
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "getSessionRequest")
                .putExtra("sdkTarget", target)
                .putExtra("sessionRequestId", sessionRequestId)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                SessionRequest sr = (SessionRequest) resultData.getSerializable("sessionRequest");
                                listener.onSuccess(sr);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * Cancels the session request with the specified ID.
     *
     * @param sessionRequestId The ID of the {@link SessionRequest} to cancel.
     * @param listener A {@link LiveSDKResultListener} to notify of success with a
     *                 {@link SessionRequest} object, or failure with an
     *                 {@link LiveSDKException}.
     */
    public void cancelSessionRequest(@NonNull String sessionRequestId, @NonNull final LiveSDKResultListener<SessionRequest> listener) {
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "cancelSessionRequest")
                .putExtra("sdkTarget", target)
                .putExtra("sessionRequestId", sessionRequestId)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                SessionRequest sr = (SessionRequest) resultData.getSerializable("sessionRequest");
                                listener.onSuccess(sr);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * Sends feedback specific to the quality of a call to the service.
     *
     * @param sessionRequestId The ID of the session to send feedback for.
     * @param callQuality The current learner's rating of the quality of their call. This parameter
     *                    may be {@code null}.
     * @param teacherWasUnderstandable Whether the current learner was able to understand the tutor
     *                                 he was paired with.
     * @param teacherHelpfulness The current learner's rating of how helpful the tutor was during
     *                           the session.
     * @param listener A {@link LiveSDKResultListener} to notify of success with a
     *                 {@link SessionRequest} object, or failure with an
     *                 {@link LiveSDKException}. May be {@code null}.
     */
    public void sendSessionFeedback(@NonNull String sessionRequestId, @Nullable SessionRequest.CallQuality callQuality, @Nullable boolean teacherWasUnderstandable,
                                    @NonNull SessionRequest.TeacherHelpfulness teacherHelpfulness, @Nullable final LiveSDKResultListener<SessionRequest> listener) {
        // teacherWasUnderstandable is a primitive, so it is always sent, never null.
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "sendSessionFeedback")
                .putExtra("sdkTarget", target)
                .putExtra("sessionRequestId", sessionRequestId)
                .putExtra("callQuality", callQuality)
                .putExtra("teacherWasUnderstandable", teacherWasUnderstandable)
                .putExtra("teacherHelpfulness", teacherHelpfulness)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        // The result is still requested when listener is null; it is simply
                        // discarded.
                        if (listener == null) {
                            return;
                        }

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                SessionRequest sr = (SessionRequest) resultData.getSerializable("sessionRequest");
                                listener.onSuccess(sr);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    /**
     * A null name becomes "Student". Throws if Zoom is not yet initialized; the caller turns that
     * into a listener failure.
     */
    private void startMeeting(@NonNull String meetingId, @Nullable String learnerName, @NonNull LiveSDKResultListener<Void> listener) throws LiveSDKException.MeetingInitializationException {
        if (learnerName == null) {
            learnerName = "Student";
        }

        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (!zoomSDK.isInitialized()) {
            throw new LiveSDKException.MeetingInitializationException("Zoom SDK was not initialized before starting meeting.");
        }

        MeetingService meetingService = zoomSDK.getMeetingService();

        JoinMeetingOptions opts = new JoinMeetingOptions();
        opts.no_invite = true;
        opts.no_dial_in_via_phone = true;
        opts.no_dial_out_to_phone = true;
        opts.no_share = true;
        opts.no_driving_mode = true;
        opts.no_disconnect_audio = true;
        opts.invite_options = 0;
        opts.meeting_views_options = 60;
        opts.no_bottom_toolbar = true;
        opts.no_disconnect_audio = true;

        // Success here means Zoom accepted the join request, not that the meeting has ended.
        int meetingStartValue = meetingService.joinMeeting(appContext, meetingId, learnerName, opts);

        // 0 means the join request succeeded
        if (meetingStartValue != 0) {
            // Any nonzero join result is reported with its code in a SessionException.
            listener.onFailure(new LiveSDKException.SessionException(meetingStartValue));
            return;
        }

        listener.onSuccess(null);
    }

    /**
     * Prepares and joins the next session.
     *
     * <p>This method manages retrieving session parameters, {@link ZoomSDK} initialization,
     * meeting configuration, and actually starting the meeting.
     *
     * @param sessionRequestId The ID of the {@link SessionRequest} of which we are starting a session
     *                         for.
     * @param sessionLocale The {@link Locale} of the session to start. The {@link ZoomSDK}
     *                           resources will be translated according to this locale. If {@code null},
     *                           {@link Locale#getDefault()} is assumed.
     * @param listener A {@link LiveSDKResultListener} to notify of success with no result object
     *                 or failure with a {@link LiveSDKException}.
     */
    public void startSession(@NonNull String sessionRequestId, @Nullable Locale sessionLocale, @NonNull LiveSDKResultListener<Void> listener) {
        // No query parameters and no left-session listener.
        startSession(sessionRequestId, sessionLocale, listener, null);
    }

    public void startSession(@NonNull String sessionRequestId, @Nullable Locale sessionLocale, @NonNull LiveSDKResultListener<Void> listener, @Nullable LiveSDKOnLeftSessionListener onLeftSessionListener) {
        // No query parameters are passed.
        startSession(sessionRequestId, sessionLocale, listener, null, onLeftSessionListener);
    }
    /**
     * Prepares and joins the next session.
     *
     * <p>This method manages retrieving session parameters, {@link ZoomSDK} initialization,
     * meeting configuration, and actually starting the meeting.
     *
     * @param sessionRequestId The ID of the {@link SessionRequest} of which we are starting a session
     *                         for.
     * @param sessionLocale The {@link Locale} of the session to start. The {@link ZoomSDK}
     *                           resources will be translated according to this locale. If {@code null},
     *                           {@link Locale#getDefault()} is assumed.
     * @param listener A {@link LiveSDKResultListener} to notify of success with no result object
     *                 or failure with a {@link LiveSDKException}.
     * @param queryParams Query parameters for the lesson content URL.
     * @param onLeftSessionListener Notified when the learner has left the session.
     */
    public void startSession(@NonNull String sessionRequestId, @Nullable Locale sessionLocale, @NonNull final LiveSDKResultListener<Void> listener, @Nullable HashMap<String, String> queryParams, @Nullable final LiveSDKOnLeftSessionListener onLeftSessionListener) {
        // A second call while a start is pending fails at once and leaves the flag as it is.
        if (isStartingSession()) {
            listener.onFailure(new LiveSDKException.SessionBeingStartedException());
            return;
        }

        // The default is resolved here, so the service always receives a non-null locale.
        if (sessionLocale == null) {
            sessionLocale = Locale.getDefault();
        }

        // Set before the request is sent and cleared only through preListener, so every outcome
        // must pass through preListener: the null check, the failure reply and the Zoom result.
        startingSession = true;

        // clears the starting flag and reports the learner as joined before notifying the caller
        final LiveSDKResultListener<Void> preListener = new LiveSDKResultListener<Void>() {
            @Override
            public void onSuccess(Void object) {
                startingSession = false;
                sendIntent(new Intent(appContext, LiveService.class)
                        .putExtra("methodName", "learnerJoined")
                        .putExtra("sdkTarget", LiveSDK.this.target)
                        .putExtra("sessionRequestId", sessionRequestId));
                listener.onSuccess(object);
            }

            @Override
            public void onFailure(LiveSDKException e) {
                startingSession = false;
                listener.onFailure(e);
            }
        };

        // Copy needed because sessionLocale is reassigned above, so it is not effectively final
        // and cannot be captured by the anonymous receiver.
        final Locale locale = sessionLocale;
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "startSession")
                .putExtra("sdkTarget", LiveSDK.this.target)
                .putExtra("sessionRequestId", sessionRequestId)
                .putExtra("lessonContentUrlQueryParams", queryParams)
                .putExtra("lessonLocale", sessionLocale)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        switch (resultCode) {
                        case LiveService.RESULT_SUCCESS:
                            // on success, resultData holds all data retrieved from the server
                            ZoomSDK zoomSDK = ZoomSDK.getInstance();

                            String zoomMeetingNumber = resultData.getString("meetingId");
                            String learnerName = resultData.getString("learnerName");
                            String zoomAPIKey = resultData.getString("zoomAPIKey");
                            String zoomAPISecret = resultData.getString("zoomAPISecret");

                            try {
                                // A missing value fails through preListener, which also clears
                                // startingSession.
                                Utils.ensureNonNull(zoomMeetingNumber, learnerName, zoomAPIKey, zoomAPISecret);
                            } catch (LiveSDKException.CheckedNullException e) {
                                preListener.onFailure(e);
                                return;
                            }

                            initializeZoomAndStartMeeting(zoomSDK, zoomMeetingNumber, locale, learnerName, zoomAPIKey, zoomAPISecret, preListener);

                            break;
                        case LiveService.RESULT_FAILURE:
                            preListener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                            break;
                        }
                    }
                })).putExtra("onSessionEndedResultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
            // Fires separately from the start result. Only code 0 reaches onLeftSessionListener;
            // other codes are ignored.
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == LiveService.RESULT_SUCCESS) {
                    if (onLeftSessionListener != null) {
                        // Bundle.getLong returns 0 for an absent key, so missing times arrive as
                        // 0.
                        onLeftSessionListener.onLeftSession(resultData.getLong("initialTime"), resultData.getLong("timeRemaining"), sessionRequestId);
                    }
                }
            }
        })));
    }

    /**
     * Zoom is initialized on every start, with the key and secret the service returned. The
     * outcome arrives later through the listener, not on return.
     */
    private void initializeZoomAndStartMeeting(@NonNull final ZoomSDK zoomSDK, @NonNull final String zoomMeetingNumber, @NonNull final Locale locale, @NonNull final String learnerName, @NonNull String zoomAPIKey, @NonNull String zoomAPISecret, @NonNull final LiveSDKResultListener<Void> preListener) {
        zoomSDK.initialize(appContext, zoomAPIKey, zoomAPISecret, new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                // Each nonzero code is turned into an exception and thrown into the catch below,
                // so all failures reach preListener through one path. Codes other than 3 and 99
                // become InitializationException, the same as 100.
                try {
                    // 0 means the Zoom SDK initialized successfully
                    if (errorCode != 0) {
                        switch (errorCode) {
                            case 3:
                                throw new LiveSDKException.NetworkUnavailableException(errorCode, internalErrorCode);
                            case 99:
                                throw new LiveSDKException.DeviceNotSupportedException(errorCode, internalErrorCode);
                            case 100:
                                throw new LiveSDKException.InitializationException(errorCode, internalErrorCode);
                            default:
                                throw new LiveSDKException.InitializationException(errorCode, internalErrorCode);
                        }
                    }

                    // Applied only after a successful init and before the join.
                    zoomSDK.setSdkLocale(appContext, locale);

                    // A MeetingInitializationException from startMeeting is also caught below and
                    // reported to preListener.
                    startMeeting(zoomMeetingNumber, learnerName, preListener);
                } catch (LiveSDKException e) {
                    preListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Prepares and joins a test session.
     *
     * <p>As with {@link #startSession(String, Locale, LiveSDKResultListener)}, this method manages
     * retrieving session parameters, {@link ZoomSDK} initialization, meeting configuration,
     * and actually starting the meeting.
     *
     * @param name The name to use for the learner while in the test session.
     * @param locale The {@link Locale} of the session to start. The {@link ZoomSDK}
     *                           resources will be translated according to this locale.
     * @param listener A {@link LiveSDKResultListener} to notify of success with no result object
     *                 or failure with a {@link LiveSDKException}.
     */
    public void startTestSession(@Nullable String name, @Nullable Locale locale, @NonNull final LiveSDKResultListener<Void> listener) {
        // Shares the startingSession flag with startSession, so a test start and a regular start
        // cannot overlap.
        if (isStartingSession()) {
            listener.onFailure(new LiveSDKException.SessionBeingStartedException());
            return;
        }

        startingSession = true;

        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "getTextSessionParams")
                .putExtra("sdkTarget", LiveSDK.this.target)
                .putExtra("name", name)
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(handler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        Log.i("startingsttesession", "startsession success");

                        // Cleared as soon as the service replies, before Zoom initialization
                        // begins. The caller's listener is used directly here rather than through
                        // a wrapper.
                        startingSession = false;

                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                // on success, resultData holds all data retrieved from the server
                                ZoomSDK zoomSDK = ZoomSDK.getInstance();

                                String zoomMeetingNumber = resultData.getString("meetingId");
                                String learnerName = resultData.getString("learnerName");
                                // This reply uses the keys zoomAppKey and zoomAppSecret, while
                                // startSession's reply uses zoomAPIKey and zoomAPISecret.
                                String zoomAPIKey = resultData.getString("zoomAppKey");
                                String zoomAPISecret = resultData.getString("zoomAppSecret");

                                try {
                                    Utils.ensureNonNull(zoomMeetingNumber, learnerName, zoomAPIKey, zoomAPISecret);
                                } catch (LiveSDKException.CheckedNullException e) {
                                    listener.onFailure(e);
                                    return;
                                }

                                // A null locale falls back to the device default, as in
                                // startSession.
                                initializeZoomAndStartMeeting(zoomSDK, zoomMeetingNumber, locale != null ? locale : Locale.getDefault(), learnerName, zoomAPIKey, zoomAPISecret, listener);
                                break;
                            case LiveService.RESULT_FAILURE:
                                listener.onFailure((LiveSDKException) resultData.getSerializable("cause"));
                                break;
                        }
                    }
                })));
    }

    public void startAudioVideoTestActivity(@NonNull Context activityContext) {
        // Passes no close time, so the activity does not finish on its own.
        startAudioVideoTestActivity(activityContext, null);
    }

    /**
     *
     * @param activityContext The {@link android.app.Activity} to use as a {@link Context}. This must be an
     *                        instance of an {@link Activity} subclass.
     * @param timeToClose When this {@link android.app.Activity} should automatically finish. May be
     *                    {@code null}.
     */
    public void startAudioVideoTestActivity(@NonNull Context activityContext, @Nullable Date timeToClose) {
        // Uses the device default locale.
        startAudioVideoTestActivity(activityContext, timeToClose, Locale.getDefault());
    }

    /**
     *
     * @param activityContext The {@link android.app.Activity} to use as a {@link Context}. This must be an
     *                        instance of an {@link Activity} subclass.
     * @param timeToClose When this {@link android.app.Activity} should automatically finish. May be
     *                    {@code null}.
     * @param locale The {@link Locale} in which to configure the text in the
     *               {@link android.app.Activity}.
     */
    public void startAudioVideoTestActivity(@NonNull Context activityContext, @Nullable Date timeToClose, @Nullable Locale locale) {
        // Checked before anything is sent, so a non-Activity context fails without side effects.
        // Starting an activity from a non-Activity context would otherwise need
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(activityContext instanceof Activity)) {
            throw new IllegalArgumentException("activityContext must be a subclass of Activity.");
        }

        Intent i = new Intent(activityContext, LiveTestBaseActivity.class);
        i.putExtra("timeToClose", timeToClose);
        i.putExtra("locale", locale);
        // The service stores this locale. If the service is not connected yet, this intent is
        // queued and the activity may start before the service has the locale.
        sendIntent(new Intent(appContext, LiveService.class)
                .putExtra("methodName", "storeAudioVideoTestLocale")
                .putExtra("locale", locale));

        activityContext.startActivity(i);
    }
}
