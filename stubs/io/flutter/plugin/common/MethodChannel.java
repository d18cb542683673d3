/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.plugin.common;

/**
 * A named channel of method calls. The platform side sets its handler; the Dart side's calls arrive
 * through {@link #invokeFromDart}.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Delivers a call from the Dart side to the platform's handler; without one it is not implemented. */
    public void invokeFromDart(String method, Object arguments, Result result) {
        Object handler = messenger.getMessageHandler(name);
        if (handler instanceof MethodCallHandler) {
            ((MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }
}
