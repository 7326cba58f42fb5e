/*
 * Covers the in-app web view, its JavaScript bridge, and the share and install calls that Dart can
 * reach. Web view tests open WebViewActivity from an intent and inspect the page through its
 * Robolectric shadow: the loaded URL, the chrome client, the registered bridge and the evaluated
 * script. Share tests read either the intents the share code starts or the AlertDialog board it
 * shows. The api channel is called through callApi, which records every answer in replies. setUp
 * clears the OkHttp cookie jar, the site, the language and replies before each test.
 */
package com.cn.galranex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.http.AppUtils;
import com.cn.galranex.http.ShareManagerApi;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.http.tools.okhttp.OkHttpClientManager;
import com.cn.galranex.jsbrige.WebViewActivity;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAndShareTest {
    private Application app;
    /**
     * This list holds the answers to callApi as success, error or notImplemented lines. An empty
     * list after a call means the handler did not answer.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PTEGlobal.currentSite = "";
        PTEGlobal.currentLanguage = "";
        ((CookieJar) OkHttpClientManager.getInstance().cookieJar()).getCookie().clear();
        replies.clear();
    }

    @Test
    public void webViewLoadsPageWithSessionCookieAndClosesVideoPage() throws Exception {
        CookieJar jar = (CookieJar) OkHttpClientManager.getInstance().cookieJar();
        // The session cookie is saved only into the OkHttp jar. The CookieManager assertion below
        // then proves that the activity copies it into the web view's cookie store.
        jar.saveFromResponse(HttpUrl.get("https://example.com/"),
                Collections.singletonList(Cookie.parse(HttpUrl.get("https://example.com/"), "MoodleSession=s1")));
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://example.com/page")
                .putExtra("title", "Invite").putExtra("showShare", "true").putExtra("extra", "WindowVideoView");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        DWebView webView = activity.findViewById(R.id.dwv_webview);
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
        assertTrue(CookieManager.getInstance().getCookie("https://example.com").contains("MoodleSession=s1"));

        // Listening starts after setup, so the back click's message is what gets recorded.
        Channels.listen();
        activity.findViewById(R.id.fl_back).performClick();
        // Back is expected to send exactly one message, flutter_boost's closeOpPage with a fixed
        // parameter map, and then finish the page.
        assertEquals(Collections.singletonList("flutter_boost closeOpPage {param1=value1, param2=value2}"), Channels.toDart);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micGrantReloadsPageUrlBeforeAnyNavigation() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://example.com/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.dwv_webview));
        List<String> granted = new ArrayList<>();
        // When the page asks for the microphone, the activity is expected to ask Android for
        // RECORD_AUDIO first instead of answering the page at once.
        page.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.com"); }
            public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { granted.addAll(Arrays.asList(resources)); }
            public void deny() { }
        });
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // This calls the result handler directly, as Android would, passing 101 as the request
        // code the activity is expected to match.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the OS grant is the page's request granted, and then with exactly the audio
        // resource it asked for.
        assertEquals(Collections.singletonList(PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted);
        assertEquals("https://example.com/page", page.getLastLoadedUrl());
    }

    @Test
    public void pageGetsOnlyTheMicAndDeniedRequestsAreAnswered() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://example.com/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebChromeClient client = shadowOf((WebView) activity.findViewById(R.id.dwv_webview)).getWebChromeClient();
        List<String> log = new ArrayList<>();
        // With a rationale due, the audio request is expected to be denied straight away instead
        // of prompting again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        client.onPermissionRequest(ask(log, PermissionRequest.RESOURCE_AUDIO_CAPTURE)); // denied once before
        // A video-only request is expected to be denied.
        client.onPermissionRequest(ask(log, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once RECORD_AUDIO is held, a mixed request is granted only its audio part, and the video
        // resource is left out of the grant.
        client.onPermissionRequest(ask(log, PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        assertEquals(Arrays.asList("deny", "deny", "grant [" + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]"), log);
    }

    /**
     * Builds a request for the given resources that logs the page's answer, writing grant with
     * Arrays.toString of the granted array. This lets the log check both the order of answers and
     * which resources were granted.
     */
    private static PermissionRequest ask(List<String> log, String... resources) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.com"); }
            public String[] getResources() { return resources; }
            public void grant(String[] granted) { log.add("grant " + Arrays.toString(granted)); }
            public void deny() { log.add("deny"); }
        };
    }

    @Test
    public void videoAndMusicSharesCarryTheirTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installing this package in the shadow package manager gives a FACEBOOK share an app to
        // go to. All four shares below are expected to start an activity.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        String url = "https://v.test/1", thumb = "https://v.test/t.png";
        ShareManagerApi.shareVideo(activity, SHARE_MEDIA.FACEBOOK, url, "T", thumb, "D");
        ShareManagerApi.shareMusic(activity, SHARE_MEDIA.FACEBOOK, url, "T", thumb, "D", "https://v.test/p");
        // The overloads without a platform ask through a board first, so an item click is needed
        // before any intent starts.
        ShareManagerApi.shareVideo(activity, url, "T", thumb, "D");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // FACEBOOK
        ShareManagerApi.shareMusic(activity, url, "T", thumb, "D", "https://v.test/p");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Two direct shares and two through the board give four intents, each with title,
        // description and URL on separate lines. The thumbnail and the music page URL are not part
        // of the text.
        for (int i = 0; i < 4; i++) {
            assertEquals("T\nD\n" + url, shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void jsBridgeCallsFromThePageCopyAndOpenOnlyWebLinks() throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://example.com/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.dwv_webview));
        // DWebView registers this bridge object as the _dsbridge JavaScript interface. Calling it
        // directly plays the page's side of a bridge call.
        DWebView.Bridge bridge = (DWebView.Bridge) page.getJavascriptInterface("_dsbridge");
        // Activities started while the page opened are cleared, so the assertions below see only
        // what the bridge starts.
        shadowOf(app).clearNextStartedActivities();

        String copy = "{\"method\":\"copyInformationToClipboard\",\"copyInfo\":\"X1\"}";
        // A synchronous ObjCEcho call is expected to echo its data back under code 0.
        assertEquals("{\"code\":0,\"data\":" + copy + "}", bridge.call("ObjCEcho", "{\"data\":" + copy + "}"));
        // Before copying, the native side is expected to check that the page defines the named
        // function and to wait for that script's result.
        assertEquals("typeof window[\"copyInformationToClipboard\"] === 'function'", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true"); // the page defines it
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copy happens only after the check has answered true.
        assertEquals("X1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // _dscbstub marks an asynchronous call. The immediate reply carries only code 0, and the
        // real result goes to the page's dscb1 callback later.
        String async = "{\"data\":{\"method\":\"externalLink\",\"url\":\"%s://example.com/a\"},\"_dscbstub\":\"dscb1\"}";
        assertEquals("{\"code\":0}", bridge.call("ObjCEcho", String.format(async, "https")));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // Only web schemes are opened, so an ftp link starts nothing.
        bridge.call("ObjCEcho", String.format(async, "ftp"));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle(); // ObjCEcho completes: the page's dscb1 runs
        assertTrue(page.getLastEvaluatedJavascript().startsWith("dscb1("));
    }

    @Test
    @Config(instrumentedPackages = "com.cn.galranex.http.umeng") // a sandbox of its own: Umeng starts once, with the sandbox's first app
    public void shareLinkBoardFollowsSiteAndSendsWeChatEvent() {
        // A live Flutter page is the current activity when the share board appears. pause below
        // then takes it to the background.
        ActivityController<BoostFlutterActivity> page = Robolectric.buildActivity(BoostFlutterActivity.class).setup();
        PTEGlobal.currentLanguage = "zh";
        PTEGlobal.currentSite = "cn";
        // A link share on site cn is expected to offer both WeChat targets as well as FACEBOOK.
        callApi("ShareManagerApi", link());
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE", "FACEBOOK"}, shadowOf(board).getItems());
        shadowOf(board).clickOnItem(0);
        page.pause(); // as under the share sheet; Umeng stores its events on its own thread
        // The loop polls until the event name, which ends in the current site, appears among the
        // stored events.
        for (int i = 0; i < 100 && !Channels.umengEvents(app).contains("click_share_btn_wechat_cn"); i++) {
            Channels.run(50);
        }
        assertTrue(Channels.umengEvents(app).contains("click_share_btn_wechat_cn"));

        // With site us, the board offers FACEBOOK alone.
        PTEGlobal.currentSite = "us";
        callApi("ShareManagerApi", link());
        assertArrayEquals(new CharSequence[]{"FACEBOOK"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // Neither link share answers the Dart result, so replies stays empty.
        assertEquals(Collections.emptyList(), replies);
    }

    @Test
    public void installOfMissingApkDoesNothing() {
        // A path to a missing file returns false when called directly.
        assertFalse(AppUtils.installAppSilent("/no/such.apk"));
        Map<String, Object> args = new HashMap<>();
        args.put("path", "/no/such.apk");
        callApi("AppUtils", args);
        // The api channel passes that false back to Dart as a success value, not as an error.
        assertEquals(Collections.singletonList("success false"), replies);
    }

    private static Map<String, Object> link() {
        Map<String, Object> args = new HashMap<>();
        args.put("type", "link");
        args.put("linkUrl", "https://example.com/invite");
        args.put("title", "Invite");
        args.put("thumbUrl", "");
        args.put("desc", "Join");
        return args;
    }

    /** Calls the api channel as Dart does; the handlers answer synchronously or not at all. */
    private void callApi(String method, Object args) {
        // call is expected to return true. Each callback adds one line to replies, so tests
        // compare the whole list of answers.
        assertTrue(FlutterBoostPlugin.singleton().messenger().call("api", method, args, new MethodChannel.Result() {
            public void success(Object result) { replies.add("success " + result); }
            public void error(String code, String message, Object details) { replies.add("error " + code); }
            public void notImplemented() { replies.add("notImplemented"); }
        }));
        // Draining the main looper makes sure anything the handler posted has run before replies
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
