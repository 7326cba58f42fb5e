/*
 * Stand-in for FlutterBoost's FlutterBoostPlugin, which no registry serves. It owns the one
 * engine's messenger, hands events to the Dart side on the channel "flutter_boost", and holds the
 * router that the app hands it, through which Flutter opens pages (openPage).
 */
package com.idlefish.flutterboost;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

public class FlutterBoostPlugin {
    /** The app's router: opens the page for a URL and says whether it did. */
    public interface Router {
        boolean openPage(Context context, String url, Map params);
    }

    private static final FlutterBoostPlugin INSTANCE = new FlutterBoostPlugin();
    private final BinaryMessenger messenger = new BinaryMessenger();
    private Router router;

    public static FlutterBoostPlugin singleton() {
        return INSTANCE;
    }

    public BinaryMessenger messenger() {
        return messenger;
    }

    public void setRouter(Router router) {
        this.router = router;
    }

    /** Flutter asks to open a page; false when no router is set or it opened nothing. */
    public boolean openPage(Context context, String url, Map params) {
        return router != null && router.openPage(context, url, params);
    }

    public void sendEvent(String name, Map args) {
        messenger.send("flutter_boost", name, args);
    }
}
