/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.plugin.common;

/**
 * Carries channel traffic between the platform and the Dart side in memory: the platform side
 * registers a handler per channel name, and the Dart side (a driver playing the Dart app) sends to it.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    Object getMessageHandler(String channel);
}
