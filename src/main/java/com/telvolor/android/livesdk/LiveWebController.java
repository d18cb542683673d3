/*
 * Binds to LiveService on construction and talks to it through a Messenger. Each request is an
 * Intent whose methodName extra names the call and which carries a ResultReceiver for the reply.
 * Once connected, it asks for the session request and the locale. Replies arrive through uiHandler
 * on the thread that built the controller; they are cached in fields and handed to a listener held
 * through a SoftReference. Later connections replay the cached request instead of asking again.
 * The owner must call doUnbindService to release the binding.
 */
package com.telvolor.android.livesdk;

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

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Binds to LiveService and fetches the session request and locale for the web content
 */
public class LiveWebController {
    static final String INITIAL_TIME = "initialTime";
    static final String TIME_REMAINING = "timeRemaining";
    private final Context context;
    Messenger mService;
    boolean isBound = false;
    Date sessionScheduledEndAtOnClient;
    SessionRequest.SessionType sessionType;
    volatile Date lastPolledAtOnServer;
    /**
     * Held softly, so the controller does not by itself keep the listener alive; every callback
     * checks get() for null and skips the listener when it is gone.
     */
    private @NonNull SoftReference<Listener> listenerRef;
    private Handler uiHandler = new Handler();
    private SessionRequest sessionRequest;
    private Locale locale;
    private Map<String, String> queryMap;
    private String token;
    private String version;

    LiveWebController(@NonNull Context context, @Nullable Date lastPolledAtOnServer,
                      @Nullable Date sessionScheduledEndAtOnClient,
                      @Nullable SessionRequest.SessionType sessionType,
                      @NonNull Listener listener) {
        Log.i("service", "init");
        this.context = context;
        doBindService();
        this.lastPolledAtOnServer = lastPolledAtOnServer;
        this.sessionScheduledEndAtOnClient = sessionScheduledEndAtOnClient;
        this.sessionType = sessionType;
        this.listenerRef = new SoftReference<>(listener);
    }



    interface Listener {
        /**
         * Called when the content URL is fetched.
         */
        void onFetchedLessonUrl(final @NonNull String lessonUrl, @NonNull Locale localeToUseFinal,
                                @Nullable Map<String, String> queryMapMobile, String token, String version);
        /**
         * Called when session end time is fetched
         */
        void onFetchedSessionEndAt(Date sessionEndAt);

        /**
         * Run when something fails while fetching the session request
         */
        void onFetchSessionRequestFailure(LiveSDKException cause);
    }


    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Requests are issued here, so every reconnect after a disconnect asks for the locale
            // again and either replays or refetches the session request.
            mService = new Messenger(service);
            Log.i("service", "connected");
            getSessionRequest();
            getLocale();
        }

        public void onServiceDisconnected(ComponentName className) {
            // While mService is null, sendIntent and onSessionLeft drop their messages until the
            // next connection.
            mService = null;
        }
    };

    private void doBindService() {
        context.bindService(new Intent(context, LiveService.class), connection, Context.BIND_AUTO_CREATE);
        // isBound is set as soon as bindService is called, so doUnbindService unbinds even if the
        // connection never completed, and a second call does nothing.
        isBound = true;
        Log.i("service", "bind");
    }

    void doUnbindService() {
        if (isBound) {
            context.unbindService(connection);
            isBound = false;
            Log.i("service", "unbind");
        }
    }

    /**
     * Sends the Intent as Message.obj; nothing is sent while disconnected, and a RemoteException
     * is swallowed.
     */
    private void sendIntent(Intent i) {
        if (mService != null) {
            Message msg = Message.obtain();
            msg.obj = i;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    private void getLocale() {
        // The receiver goes through Utils.receiverForSending before being sent. Only
        // RESULT_SUCCESS is handled, by applying the returned locale to the context.
        sendIntent(new Intent(context, LiveService.class).putExtra("methodName", "getLocale")
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(uiHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS:
                                Locale locale = (Locale) resultData.getSerializable("locale");
                                Utils.setLocale(context, locale);
                                break;
                        }
                    }
                })));
    }

    private void getSessionRequest() {
        // A cached request skips the service call, and the listener gets the stored URL, locale,
        // query map, token and version again, plus the end time.
        if (sessionRequest == null) {
            sendIntent(new Intent(context, LiveService.class).putExtra("methodName", "getSessionRequest")
                    .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(uiHandler) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            switch (resultCode) {
                                case LiveService.RESULT_SUCCESS:
                                    sessionRequest = (SessionRequest) resultData.getSerializable("sessionRequest");
                                    locale = (Locale) resultData.getSerializable("locale");
                                    queryMap = null;
                                    queryMap = (Map<String, String>) resultData.getSerializable("queryMap");
                                    token = resultData.getString("token");
                                    version = resultData.getString("version");
                                    // A success reply without a request still stores the locale,
                                    // query map, token and version, but tells the listener
                                    // nothing.
                                    if (sessionRequest != null) {
                                        // The end time and session type from the request replace
                                        // the values passed to the constructor.
                                        sessionScheduledEndAtOnClient = sessionRequest.getSessionEndAt();
                                        sessionType = sessionRequest.sessionType;
                                        Listener listener = listenerRef.get();
                                        if (listener != null) {
                                            // The URL callback comes before the end time, so the
                                            // listener loads the page before its countdown starts.
                                            listener.onFetchedLessonUrl(sessionRequest.learnerSideLessonUrl, locale, queryMap, token, version);
                                            listener.onFetchedSessionEndAt(sessionRequest.getSessionEndAt());
                                        }
                                    }
                                    break;
                                case LiveService.RESULT_FAILURE:
                                    Listener listener = listenerRef.get();
                                    if (listener != null) {
                                        listener.onFetchSessionRequestFailure((LiveSDKException) resultData.getSerializable("cause"));
                                    }
                                    break;
                            }
                        }
                    })));
        } else {
            Listener listener = listenerRef.get();
            if (listener != null) {
                listener.onFetchedLessonUrl(sessionRequest.learnerSideLessonUrl, locale, queryMap, token, version);
                listener.onFetchedSessionEndAt(sessionRequest.getSessionEndAt());
            }
        }
    }

    /**
     * Send the current time left to the service
     * @param initialTime time left when started
     * @param timeRemaining current time left
     */
    void onSessionLeft(Long initialTime, Long timeRemaining) {
        // Without a connection the report is only logged; either value may be null if the fragment
        // has no end time yet or its countdown has not ticked.
        if (mService == null) {
            Log.i("poller", "session left not called");
            return;
        }
        Log.i("poller", "session left");
            sendIntent(new Intent(context, LiveService.class).putExtra("methodName", "leftSession")
                    .putExtra(INITIAL_TIME, initialTime)
                    .putExtra(TIME_REMAINING, timeRemaining));
    }
}
