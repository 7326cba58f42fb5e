package com.cn.galranex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the Dart side in tests: calls a channel as Flutter would and keeps what the app sends
 * back to Dart.
 */
public final class Channels {
    /** What the app sent to Dart, as "channel method arguments". */
    public static final List<String> toDart = new ArrayList<>();

    /** The reply to a call: success value, or "error CODE" / "notImplemented" in {@link #failure}. */
    public static final class Reply {
        public Object value;
        public String failure;
        public boolean done;
    }

    private Channels() {
    }

    public static void listen() {
        toDart.clear();
        FlutterBoostPlugin.singleton().messenger().setDartSide(
                (channel, method, arguments) -> toDart.add(channel + " " + method + " " + arguments));
    }

    /** Calls the channel and runs the main looper until the reply, 5 s at most. */
    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        FlutterBoostPlugin.singleton().messenger().call(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.value = result;
                reply.done = true;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.failure = "error " + errorCode;
                reply.done = true;
            }

            @Override
            public void notImplemented() {
                reply.failure = "notImplemented";
                reply.done = true;
            }
        });
        for (int i = 0; i < 100 && !reply.done; i++) {
            run(50);
        }
        return reply;
    }

    /** Lets ms pass, in real time for worker threads and on the main looper's clock. */
    public static void run(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
