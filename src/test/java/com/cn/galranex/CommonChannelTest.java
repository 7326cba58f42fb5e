package com.cn.galranex;

import static com.cn.galranex.Channels.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.http.tools.okhttp.OkHttpClientManager;
import com.cn.galranex.splash.SplashActivity;
import com.cn.galranex.utils.SiteUtil;

import java.util.Collections;
import java.util.HashMap;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonChannelTest {
    private MockWebServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = Channels.serve();
        host = System.getProperty("pte.host");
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
        Channels.Reply reply = Channels.call("common", "changeSite", args("site", "au"));
        assertEquals(host, reply.value);
        assertEquals("au", PTEGlobal.currentSite);
    }

    @Test
    public void hostFollowsSiteWithoutSetting() {
        System.clearProperty("pte.host");
        try {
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
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "MoodleSession=abc; Path=/").setBody("{\"code\":\"200\"}"));
        Channels.call("api", "LoginApi", args("account", "me@example.com", "password", "pw", "country_code", "61", "account_type", "email"));
        assertEquals("/api/auth/login", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().encodedPath());
        Channels.Reply reply = Channels.call("common", "getCookies", args());
        assertEquals(Collections.singletonMap("127.0.0.1", Collections.singletonList("MoodleSession=abc")), reply.value);

        // each host answers its own cookies
        HttpUrl other = HttpUrl.get("https://example.com/");
        ((CookieJar) OkHttpClientManager.getInstance().cookieJar()).saveFromResponse(other,
                Collections.singletonList(Cookie.parse(other, "MoodleSession=xyz")));
        Map<?, ?> both = (Map<?, ?>) Channels.call("common", "getCookies", args()).value;
        assertEquals(Collections.singletonList("MoodleSession=abc"), both.get("127.0.0.1"));
        assertEquals(Collections.singletonList("MoodleSession=xyz"), both.get("example.com"));
    }

    @Test
    public void checkPermissionAnswersFalseForUnknownOrMissingName() {
        Robolectric.buildActivity(NativePageActivity.class).setup();
        assertEquals(false, Channels.call("common", "checkPermission", args("permissionName", "bluetooth")).value);
        assertEquals(false, Channels.call("common", "checkPermission", args()).value);
    }

    @Test
    public void jumpToLoginPageAnswersPageBySiteAndKeepsTarget() {
        Robolectric.buildActivity(NativePageActivity.class).setup();
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT); // Robolectric's default is READY
        PTEGlobal.currentSite = "au";
        assertEquals("/EmailLoginPage", Channels.call("common", "jumpToLoginPage", args("targetPage", "/MinePage")).value);
        assertEquals("/MinePage", PTEGlobal.targetPage);
        PTEGlobal.currentSite = "cn";
        assertEquals("/VerificationLoginPage", Channels.call("common", "jumpToLoginPage", args("targetPage", "/RecallPage")).value);
        assertEquals("/RecallPage", PTEGlobal.targetPage);
    }

    @Test
    public void getMobIdAnswersIdForScene() {
        Channels.Reply reply = Channels.call("moblink", "getMobId", args("path", "/invite", "params", args("code", "abc")));
        Map<?, ?> answer = (Map<?, ?>) reply.value;
        assertEquals(2, answer.size());
        assertFalse(((String) answer.get("mobid")).isEmpty());
        assertEquals("", answer.get("domain"));
    }

    @Test
    public void linkWithSceneIsRestored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/invite?code=abc")));
        Channels.Reply reply = Channels.call("moblink", "restoreScene", null);
        assertEquals(args("path", "/invite", "params", args("code", "abc")), reply.value);
    }

}
