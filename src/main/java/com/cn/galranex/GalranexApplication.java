/*
 * On start, onCreate stores the application context for static lookups, registers the
 * front-activity tracker, and initialises the MobSDK, MobLink and Umeng SDKs. It then gives
 * FlutterBoost PageRouter.openPageByUrl as its router and opens method channels on FlutterBoost's
 * messenger. Each channel is bound through register to an IMethodChannel handler, and register
 * turns any exception the handler throws into a Flutter error reply. The "api" channel resolves
 * its handler class from the call's method name at each call, so a new handler class in
 * com.cn.galranex.http needs no registration here.
 */
package com.cn.galranex;

import android.app.Application;
import android.content.Context;

import com.cn.galranex.http.AudioRecordApi;
import com.cn.galranex.http.common.Common;
import com.cn.galranex.http.mediaPlayer.Audio;
import com.cn.galranex.http.mediaPlayer.AudioForList;
import com.cn.galranex.http.mediaPlayer.AudioForLocal;
import com.cn.galranex.http.mediaPlayer.AudioForUser;
import com.cn.galranex.http.mediaPlayer.AudioForUserAudioList;
import com.cn.galranex.http.mediaPlayer.AudioForWord;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.interfaces.IMethodChannel;
import com.cn.galranex.mobsdk.MobSDKManager;
import com.cn.galranex.moblink.MobLinkPlugin;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.mob.MobSDK;
import com.mob.moblink.MobLink;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Starts the SDKs, hands the page router to FlutterBoost and registers the Flutter channels.
 */
public class GalranexApplication extends Application {
    /**
     * Set in onCreate and null before it runs, so static users such as UmengApi and
     * WeChatLoginManager need the Application to have started.
     */
    private static Context context;
    /**
     * Built on the first getProxy call and then kept for the life of the process.
     */
    private static HttpProxyCacheServer proxy;

    public static Context getContext() {
        return context;
    }

    /** One audio cache proxy for the whole app. */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Only the first call's context builds the proxy; later calls get that same instance
        // whatever context they pass.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Registered in Application.onCreate, before any activity is created, so the tracker sees
        // the first activity too.
        registerActivityLifecycleCallbacks(new ActivityManagerUtil());
        MobSDK.init(this);
        MobSDKManager.grant();
        MobLink.setRestoreSceneListener(new MobLinkPlugin.SceneListener());
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "galranex", UMConfigure.DEVICE_TYPE_PHONE, null);

        // FlutterBoost calls PageRouter.openPageByUrl for the page URLs it is asked to open.
        FlutterBoostPlugin.singleton().setRouter(PageRouter::openPageByUrl);
        // All channels below use this one messenger, so they all talk to FlutterBoost's engine.
        BinaryMessenger messenger = FlutterBoostPlugin.singleton().messenger();
        register(messenger, "common", new Common());
        register(messenger, "moblink", new MobLinkPlugin());
        // AudioRecordApi reads the front activity when its class loads, so it is made on the first call.
        register(messenger, "record", new IMethodChannel() {
            private AudioRecordApi record;

            @Override
            public void onMethodCall(MethodChannel channel, MethodCall call, MethodChannel.Result result) {
                // Built on the first "record" call and then reused for every later call on that
                // channel.
                if (record == null) {
                    record = new AudioRecordApi();
                }
                record.onMethodCall(channel, call, result);
            }
        });
        // Each audio channel is bound to the object its class's getInstance returns.
        register(messenger, "audio", Audio.getInstance());
        register(messenger, "audioForList", AudioForList.getInstance());
        register(messenger, "audioForLocal", AudioForLocal.getInstance());
        register(messenger, "audioForUser", AudioForUser.getInstance());
        register(messenger, "audioForUserAudioList", AudioForUserAudioList.getInstance());
        register(messenger, "audioForWord", AudioForWord.getInstance());
        // The method names the handler class in com.cn.galranex.http, e.g. "LoginApi".
        register(messenger, "api", new IMethodChannel() {
            // An unknown method name fails in Class.forName and a class that is not an IHandle
            // fails in the cast; register answers both as errors named ClassNotFoundException or
            // ClassCastException. A new instance per call keeps the mResult of concurrent calls
            // apart.
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) throws Exception {
                ((IHandle) Class.forName("com.cn.galranex.http." + call.method).newInstance())
                        .handle(result, call.arguments());
            }
        });
    }

    /**
     * Opens one MethodChannel per name; the channel object itself is passed to the handler with
     * each call.
     */
    private static void register(BinaryMessenger messenger, String name, IMethodChannel handler) {
        MethodChannel channel = new MethodChannel(messenger, name);
        channel.setMethodCallHandler((call, result) -> {
            try {
                handler.onMethodCall(channel, call, result);
            } catch (Exception e) {
                // The lambda cannot pass on checked exceptions, so they are answered here: the
                // error code is the exception's simple class name, the message its message, with
                // no details.
                result.error(e.getClass().getSimpleName(), e.getMessage(), null);
            }
        });
    }
}
