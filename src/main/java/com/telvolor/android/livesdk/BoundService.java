/*
 * Provides a bound service whose clients send it Messages through a single Messenger. onCreate
 * starts a HandlerThread, builds IncomingHandler on its Looper, and wraps that handler in the
 * Messenger whose binder onBind returns. Messages are handled one at a time, in order, on that
 * background thread. Codes 1–4 store or clear the replyTo Messenger of the SDK or poller client.
 * Every other code goes to the subclass's onHandleIntent, and onDestroy quits the looper to end
 * the thread.
 */
package com.telvolor.android.livesdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import androidx.annotation.Nullable;

public abstract class BoundService extends Service {

    // Commands SDK can send
    static final int MSG_REGISTER_SDK = 1;
    static final int MSG_UNREGISTER_SDK = 2;

    // Commands the poller can send
    static final int MSG_REGISTER_POLLER = 3;
    static final int MSG_UNREGISTER_POLLER = 4;

    // Message sender
    private Messenger mMessenger;

    // Message receiving queue
    private volatile IncomingHandler mHandler;

    // Thread looper
    private volatile Looper mLooper;

    /**
     * Handle incoming messages from bound clients
     */
    private final class IncomingHandler extends Handler {
        /**
         * Touched only on the handler thread. A second register replaces the earlier Messenger.
         */
        Messenger sdk;
        Messenger poller;

        public IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_POLLER:
                    poller = msg.replyTo;
                    break;
                case MSG_UNREGISTER_POLLER:
                    poller = null;
                    break;
                case MSG_REGISTER_SDK:
                    sdk = msg.replyTo;
                    break;
                case MSG_UNREGISTER_SDK:
                    sdk = null;
                    break;
                default:
                    // msg.obj must be an Intent or null here; any other object throws
                    // ClassCastException on this thread.
                    onHandleIntent((Intent) msg.obj);
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("BoundService");
        thread.start();

        mLooper = thread.getLooper();
        mHandler = new IncomingHandler(mLooper);
        mMessenger = new Messenger(mHandler);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // quit makes the loop stop without handling messages still queued.
        mLooper.quit();
        super.onDestroy();
    }

    /**
     * Called on the service's background thread, not the main thread.
     */
    protected abstract void onHandleIntent(final Intent intent);
}
