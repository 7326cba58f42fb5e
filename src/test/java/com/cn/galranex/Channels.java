package com.cn.galranex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.http.tools.okhttp.OkHttpClientManager;
import com.cn.galranex.utils.SiteUtil;
import com.cn.galranex.wechat.WeChatLoginManager;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Plays the Dart side in tests: calls a channel as Flutter would and keeps what the app sends
 * back to Dart; serves the app's HTTP on this machine.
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

    /**
     * Starts a server on 127.0.0.1 and makes it the app's host (the pte.host setting), with no
     * cookies kept from earlier tests.
     */
    public static MockWebServer serve() throws IOException {
        ((CookieJar) OkHttpClientManager.getInstance().cookieJar()).getCookie().clear();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("pte.host", "http://127.0.0.1:" + server.getPort());
        SiteUtil.changeHost(PTEGlobal.currentSite);
        return server;
    }

    /** Call arguments as Flutter's codec hands them over: a HashMap of the name, value pairs. */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> args(Object... pairs) {
        HashMap<String, V> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (V) pairs[i + 1]);
        }
        return map;
    }

    /** The fields of a url-encoded form body. */
    public static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /** A tapped link as Android opens it: ACTION_VIEW from a browser, resolved through the manifest. */
    public static Intent tappedLink(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        return intent.setClassName(target.packageName, target.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * WeChat's answer to a sign-in as WeChat delivers it: to the app's wxapi.WXEntryActivity, with the
     * SendAuth.Resp and the sender's marks that the SDK's handleIntent checks (token, checksum).
     */
    public static Intent wechatAnswer(Context context, int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=" + WeChatLoginManager.APP_ID;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** WeChat installed, signed as the WeChat SDK checks (WXApiImplComm.WX_APP_SIGNATURE). */
    public static void installWeChat(Context context) throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    /** The event ids Umeng has stored in its ua.db; it stores them when the app's page pauses. */
    public static List<String> umengEvents(Context context) {
        List<String> events = new ArrayList<>();
        try (SQLiteDatabase ua = SQLiteDatabase.openDatabase(context.getDatabasePath("ua.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = ua.rawQuery("select __e from __et", null)) {
            while (rows.moveToNext()) {
                events.add(rows.getString(0));
            }
        }
        return events;
    }
}
