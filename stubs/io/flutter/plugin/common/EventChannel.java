/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.plugin.common;

/**
 * A named stream of events from the platform. The Dart side starts listening through
 * {@link #listenFromDart} with the sink that receives the events.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Returns false when the platform has no stream handler on this channel. */
    public boolean listenFromDart(Object arguments, EventSink sink) {
        Object handler = messenger.getMessageHandler(name);
        if (!(handler instanceof StreamHandler)) return false;
        ((StreamHandler) handler).onListen(arguments, sink);
        return true;
    }
}
