/*
 * Bridges the live session screen to LiveService: it binds to the service on construction and,
 * once connected, asks whether to open a test session, then fetches the matching locale. Requests
 * are Intents that carry a method name and a ResultReceiver, sent as Message objects through a
 * Messenger. Replies run on the Handler created with the controller and are forwarded to the
 * listener. The listener is held through a SoftReference, and each callback is skipped once it has
 * been cleared.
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
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Locale;

class LiveSessionController {

    interface Listener {
        void onFetchedShouldOpenTestSession(boolean shouldOpenTestSession);
        void onUpdatedLocale(Locale locale);
    }

    private final Context context;
    /**
     * A soft reference, so the controller does not keep the listener strongly reachable; every
     * reply checks it for null.
     */
    private SoftReference<Listener> listenerRef;
    /**
     * Tied to the looper of the thread that builds the controller, so replies run on that thread;
     * the activity builds it in onCreate, on the main thread.
     */
    private Handler uiHandler = new Handler();
    Messenger mService;
    boolean isBound = false;

    LiveSessionController(@NonNull Context context, @NonNull Listener listener) {
        Log.i("service", "init");
        this.context = context;
        doBindService();
        listenerRef = new SoftReference<>(listener);
    }

    private void doBindService() {
        context.bindService(new Intent(context, LiveService.class), connection, Context.BIND_AUTO_CREATE);
        // Set once bindService has been requested; doUnbindService checks it, so a second call
        // does nothing.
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
     * A request is dropped silently when the service is not connected, and a RemoteException from
     * send is ignored, so the caller gets no reply in either case.
     */
    private void sendIntent(Intent intent) {
        if (mService != null) {
            Message msg = Message.obtain();
            msg.obj = intent;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The request chain starts here: the first request can only be sent once the
            // connection exists, because sendIntent needs mService.
            mService = new Messenger(service);
            Log.i("service", "connected");
            getShouldOpenTestSession();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // unexpectedly disconnected from service
            mService = null;
        }
    };

    /**
     * On success it reads "shouldOpen" (false if missing), tells the listener, then fetches the
     * test locale or the lesson locale to match. On failure the listener gets false and no locale
     * is requested; other result codes are ignored, and if the listener is gone no locale is
     * fetched.
     */
    private void getShouldOpenTestSession() {
        sendIntent(new Intent(context, LiveService.class)
                .putExtra("methodName", "getShouldOpenTestSession")
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(uiHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        Listener listener = listenerRef.get();
                        switch (resultCode) {
                            case LiveService.RESULT_SUCCESS: {
                                boolean shouldOpenTestSession = resultData.getBoolean("shouldOpen", false);
                                if (listener != null) {
                                    listener.onFetchedShouldOpenTestSession(shouldOpenTestSession);
                                    if (shouldOpenTestSession) {
                                        getTestLocale();
                                    } else {
                                        getLessonLocale();
                                    }
                                }
                                break;
                            }
                            case LiveService.RESULT_FAILURE:
                                if (listener != null)
                                    listener.onFetchedShouldOpenTestSession(false);
                                break;
                        }
                    }
                })));
    }

    /**
     * Applies the lesson locale to the context through Utils.setLocale before telling the
     * listener, so the resources the listener reloads are in the new language; a failed reply
     * leaves the locale unchanged.
     */
    private void getLessonLocale() {
        sendIntent(new Intent(context, LiveService.class)
                .putExtra("methodName", "getLocale")
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(uiHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        if (resultCode == LiveService.RESULT_SUCCESS) {
                            Locale locale = (Locale) resultData.getSerializable("locale");
                            Utils.setLocale(context, locale);
                            Listener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onUpdatedLocale(locale);
                            }
                        }
                    }
                })));
    }

    /**
     * Works like getLessonLocale, but asks the service for the audio/video test locale.
     */
    private void getTestLocale() {
        sendIntent(new Intent(context, LiveService.class)
                .putExtra("methodName", "getAudioVideoTestLocale")
                .putExtra("resultReceiver", Utils.receiverForSending(new ResultReceiver(uiHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        if (resultCode == LiveService.RESULT_SUCCESS) {
                            Locale locale = (Locale) resultData.getSerializable("locale");
                            Utils.setLocale(context, locale);
                            Listener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onUpdatedLocale(locale);
                            }
                        }
                    }
                })));
    }

}
