/*
 * Stand-in for the Flutter embedding's BinaryMessenger, which no registry serves. The Dart side
 * is absent: calls from Dart reach the handler registered for a channel's name through
 * call(...), and what native code sends goes, in order, to whoever plays the Dart side
 * (setDartSide). Messages stay objects; no codec is involved.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** Whoever plays the Dart side: receives each (channel, method, arguments) native code sends. */
    public interface DartSide {
        void receive(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, String method, Object arguments) {
        if (dartSide != null) {
            dartSide.receive(channel, method, arguments);
        }
    }

    /** A call from Dart: false when no handler is registered for the channel. */
    public boolean call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }
}
