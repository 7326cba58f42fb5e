/*
 * Robolectric tests that drive the app's "common", "api" and "moblink" channels through the
 * Channels helper, checking each answer together with the static PTEGlobal state it leaves behind.
 * Each test gets a fresh MockWebServer and a reset PTEGlobal, and the server is shut down
 * afterwards. The login request is checked on the mock server, whose host comes from the pte.host
 * property. Shadows supply the SIM state, permissions, a content provider cursor and incoming
 * activities, so site, cookie, login-page, link-scene, WeChat login and mini-program answers can
 * be checked without a device.
 */
package com.cn.galranex;

import static com.cn.galranex.Channels.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.http.tools.okhttp.OkHttpClientManager;
import com.cn.galranex.splash.SplashActivity;
import com.cn.galranex.utils.SiteUtil;
import com.cn.galranex.wxapi.WXEntryActivity;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class CommonChannelTest {
    /**
     * Created per test by Channels.serve() and shut down in tearDown, so each test starts with its
     * own empty queue of responses.
     */
    private MockWebServer server;
    /**
     * Host read from pte.host; changeSite must answer it, and hostFollowsSiteWithoutSetting puts
     * it back after clearing it.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        server = Channels.serve();
        host = System.getProperty("pte.host");
        // PTEGlobal fields are static, so they are reset here: no site, no target page, not
        // pre-logged-in and no pending result. The assertions on currentSite, targetPage and
        // result rely on this.
        PTEGlobal.currentSite = "";
        PTEGlobal.targetPage = "";
        PTEGlobal.isPreLogin = false;
        PTEGlobal.result = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void changeSiteAnswersHostAndSetsSite() {
        // The reply's value is the host string, not the site.
        Channels.Reply reply = Channels.call("common", "changeSite", args("site", "au"));
        assertEquals(host, reply.value);
        assertEquals("au", PTEGlobal.currentSite);
    }

    @Test
    public void hostFollowsSiteWithoutSetting() {
        // Without pte.host the host comes from the site alone; the finally block restores the
        // property because later tests compare against it.
        System.clearProperty("pte.host");
        try {
            // Pairs of site and expected host; "uk" and null both give the same default host.
            String[][] cases = {{"cn", "https://example.cn"}, {"au", "https://example.com.au"}, {"uk", "https://example.com"}, {null, "https://example.com"}};
            for (String[] c : cases) {
                SiteUtil.changeHost(c[0]);
                assertEquals(c[1], PTEReqUrl.HOST);
                assertEquals(c[1] + "/api/auth/mobsdk_login", PTEReqUrl.MobSDK_Login);
            }
        } finally {
            System.setProperty("pte.host", host);
        }
    }

    @Test
    public void getCookiesAnswersSessionAfterLogin() throws Exception {
        // One queued response: the login reply sets MoodleSession=abc, which the client's cookie
        // jar must keep.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "MoodleSession=abc; Path=/").setBody("{\"code\":\"200\"}"));
        Channels.call("api", "LoginApi", args("account", "me@example.com", "password", "pw", "country_code", "61", "account_type", "email"));
        // Waits up to 5 s for the login request and checks that it reached the login path on the
        // mock server.
        assertEquals("/api/auth/login", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().encodedPath());
        Channels.Reply reply = Channels.call("common", "getCookies", args());
        // Cookies are grouped by host, each mapping to a list of name=value strings; the mock
        // server's host is 127.0.0.1.
        assertEquals(Collections.singletonMap("127.0.0.1", Collections.singletonList("MoodleSession=abc")), reply.value);

        // each host answers its own cookies
        HttpUrl other = HttpUrl.get("https://example.com/");
        ((CookieJar) OkHttpClientManager.getInstance().cookieJar()).saveFromResponse(other,
                Collections.singletonList(Cookie.parse(other, "MoodleSession=xyz")));
        // A cookie saved straight into the client's jar for a second host must appear beside the
        // first one without replacing it.
        Map<?, ?> both = (Map<?, ?>) Channels.call("common", "getCookies", args()).value;
        assertEquals(Collections.singletonList("MoodleSession=abc"), both.get("127.0.0.1"));
        assertEquals(Collections.singletonList("MoodleSession=xyz"), both.get("example.com"));
    }

    @Test
    public void checkPermissionAnswersFalseForUnknownOrMissingName() {
        // An activity is set up first so the call has one in front. Both an unknown permission
        // name and no name at all answer false.
        Robolectric.buildActivity(NativePageActivity.class).setup();
        assertEquals(false, Channels.call("common", "checkPermission", args("permissionName", "bluetooth")).value);
        assertEquals(false, Channels.call("common", "checkPermission", args()).value);
    }

    @Test
    public void jumpToLoginPageAnswersPageBySiteAndKeepsTarget() {
        Robolectric.buildActivity(NativePageActivity.class).setup();
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT); // Robolectric's default is READY
        // With no SIM, the page depends on the site: "au" answers /EmailLoginPage and "cn" answers
        // /VerificationLoginPage. In both cases targetPage keeps what the call passed.
        PTEGlobal.currentSite = "au";
        assertEquals("/EmailLoginPage", Channels.call("common", "jumpToLoginPage", args("targetPage", "/MinePage")).value);
        assertEquals("/MinePage", PTEGlobal.targetPage);
        PTEGlobal.currentSite = "cn";
        assertEquals("/VerificationLoginPage", Channels.call("common", "jumpToLoginPage", args("targetPage", "/RecallPage")).value);
        assertEquals("/RecallPage", PTEGlobal.targetPage);
    }

    @Test
    public void getMobIdAnswersIdForScene() {
        // params is a nested map, as the Dart side would send it.
        Channels.Reply reply = Channels.call("moblink", "getMobId", args("path", "/invite", "params", args("code", "abc")));
        Map<?, ?> answer = (Map<?, ?>) reply.value;
        // Exactly two keys: a non-empty mobid and an empty domain.
        assertEquals(2, answer.size());
        assertFalse(((String) answer.get("mobid")).isEmpty());
        assertEquals("", answer.get("domain"));
    }

    @Test
    public void tappedLinkRestoresItsScene() {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before the link is handled.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Map<?, ?> id = (Map<?, ?>) Channels.call("moblink", "getMobId", args("path", "/invite", "params", args("code", "abc"))).value;
        // The tapped link carries the mobid from getMobId and must resolve to SplashActivity.
        Intent link = Channels.tappedLink(app, "galranex://open/invite?mobid=" + id.get("mobid"));
        assertEquals(SplashActivity.class.getName(), link.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // Once SplashActivity has handled the link, restoreScene answers the path and params saved
        // under that mobid.
        assertEquals(args("path", "/invite", "params", args("code", "abc")), Channels.call("moblink", "restoreScene", null).value);

        // A link without a mobid: its path and query become the scene, so id=42 comes back as the
        // string "42".
        Robolectric.buildActivity(SplashActivity.class, Channels.tappedLink(app, "galranex://open/QuestionDetailPracticePage?id=42")).setup();
        assertEquals(args("path", "/QuestionDetailPracticePage", "params", args("id", "42")), Channels.call("moblink", "restoreScene", null).value);
    }

    @Test
    public void restoreSceneWithoutSceneAnswersNull() {
        Channels.Reply reply = Channels.call("moblink", "restoreScene", null);
        // Even with no scene the call completes and answers null, rather than never replying.
        assertTrue(reply.done);
        assertNull(reply.value);
    }

    @Test
    public void weChatAnswerGoesToPendingLogin() {
        // answerWeChat schedules the WeChat answer 100 ms ahead, so it arrives while doWeChatLogin
        // is still waiting.
        answerWeChat(0, "081abc");
        Object answer = Channels.call("common", "doWeChatLogin", args("type", "login")).value;
        // The answer echoes errCode, code and state from WeChat, plus the type passed in the call.
        assertEquals(Map.of("errCode", 0, "code", "081abc", "state", "galranex_wechat_login", "type", "login"), answer);
        // A denied answer has a null code; errCode carries the denial, and PTEGlobal.result stays
        // null.
        answerWeChat(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        answer = Channels.call("common", "doWeChatLogin", args("type", "bind")).value;
        assertEquals(BaseResp.ErrCode.ERR_AUTH_DENIED, ((Map<?, ?>) answer).get("errCode"));
        assertNull(PTEGlobal.result);
    }

    @Test
    public void jumpMiniProgramOpensItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NativePageActivity.class).setup();
        // WeChat is installed and an activity is in front. The launch request then goes through
        // the content provider cursor registered below.
        Channels.installWeChat(app);
        List<String> asked = new ArrayList<>();
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Records what the app queried for; only the first three selection arguments are
                // checked below.
                asked.addAll(Arrays.asList(selectionArgs));
            }

            // Nothing to release, since the cursor holds no rows.
            @Override
            public void close() {
            }
        });
        // Called with a null result handler, so only the provider query is checked, not any reply.
        FlutterBoostPlugin.singleton().messenger().call("common", "jumpMiniProgram", args("originalId", "gh_1", "path", "pages/test?id=7"), null);
        // Expected query order: the app id string, then originalId, then path.
        assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID", "gh_1", "pages/test?id=7"), asked.subList(0, 3));
    }

    /** WeChat answers while Dart waits: it opens the app's WXEntryActivity, exported for it. */
    private static void answerWeChat(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        // The answer carries errCode, code and the same state string that doWeChatLogin is
        // expected to echo back.
        Intent answer = Channels.wechatAnswer(app, errCode, code, "galranex_wechat_login");
        assertTrue(app.getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
        // Posted on the main looper, so the activity is set up only once the looper is idled past
        // 100 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> Robolectric.buildActivity(WXEntryActivity.class, answer).setup(), 100);
    }
}
