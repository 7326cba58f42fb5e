/*
 * Drives the one-click login page end to end under Robolectric. Each test opens the authorization
 * page through MobSDKManager, clicks its buttons, and answers the login request from a
 * MockWebServer queue. The outcome is read from three places: the MethodChannel.Result in
 * PTEGlobal.result, which records into the answer map; the static PTEGlobal fields; and the saved
 * userInfo preference. setUp must run before any page opens, because it installs that result
 * callback, the routing target, and a ready SIM with the phone-state permission.
 */
package com.cn.galranex;

import static com.cn.galranex.Channels.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.mobsdk.MobSDKManager;
import com.cn.galranex.utils.SharedPreferenceUtil;
import com.mob.secverify.ui.OAuthPageActivity;

import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    /**
     * A new server comes from Channels.serve() for each test. Each test enqueues the replies its
     * login request will receive, and tearDown shuts the server down.
     */
    private MockWebServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callback installed in setUp fills this map under the keys success, error or
     * notImplemented. An empty map means the page has not answered Dart yet, which is the
     * condition awaitAnswer polls for.
     */
    private final Map<String, Object> answer = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = Channels.serve();
        // PTEGlobal fields are static, so they are set again before every test. Otherwise a value
        // left by an earlier test, such as loginState true, would carry over.
        PTEGlobal.currentSite = "";
        PTEGlobal.loginState = false;
        // The success answers are expected to echo this target page and its JSON parameter string.
        // For an existing user the string arrives parsed into a map; for a new user it is passed
        // on as the raw string.
        PTEGlobal.targetPage = "QuestionListPage";
        PTEGlobal.targetParams = "{\"id\":\"5\"}";
        PTEGlobal.result = new MethodChannel.Result() {
            @Override public void success(Object result) {
                answer.put("success", result);
            }

            // Only the error code is kept, so tests compare it against codes such as
            // request_failed and ignore the message.
            @Override public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.put("error", errorCode);
            }

            @Override public void notImplemented() {
                answer.put("notImplemented", true);
            }
        };
        // The one-click flow reads a ready SIM, an operator code, a line number and
        // READ_PHONE_STATE from the device. The first test expects the token to be built from this
        // same line number.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the callback here means one bound to this test's answer map cannot be reached
        // from the next test.
        PTEGlobal.result = null;
    }

    @Test
    public void oneClickLoginOpensTargetPageAndSavesAccount() throws Exception {
        // This reply describes an existing user (is_signup false), whose phone and pwd the page is
        // expected to save.
        server.enqueue(json("{\"code\":200,\"message\":{\"is_signup\":false,\"phone\":\"13800138000\",\"pwd\":\"p1\"}}"));
        Activity page = openLoginPage();
        page.findViewById(R.id.btn_one_key_login).performClick();
        // The answer arrives asynchronously after the HTTP round trip, so the test polls for it
        // instead of asserting at once.
        awaitAnswer();

        // Thanks to the one-second timeout, a request that never arrives shows up as null rather
        // than blocking the test forever.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/auth/mobsdk_login", request.getRequestUrl().encodedPath());
        Map<String, String> form = form(request.getBody().readUtf8());
        // The expected token is the line number from setUp in URL-safe Base64 without padding. Its
        // 11 bytes encode to 15 characters, and the one trailing '=' is dropped.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString("13800138000".getBytes(StandardCharsets.UTF_8));
        assertEquals(token, form.get("token"));
        assertEquals("CMCC", form.get("operator"));
        // Only non-emptiness is checked for opToken, since the test controls nothing its value is
        // built from.
        assertFalse(form.get("opToken").isEmpty());

        // targetParams was stored in setUp as a JSON string and is expected back as a parsed map,
        // so {"id":"5"} becomes id mapped to "5".
        assertEquals(Map.of("page", "QuestionListPage", "params", Map.of("id", "5")), answer.get("success"));
        assertTrue(PTEGlobal.loginState);
        // The pending result is expected to be cleared once it is answered, so it cannot be
        // answered twice.
        assertNull(PTEGlobal.result);
        assertEquals(Arrays.asList("13800138000", "p1", "cn"), SharedPreferenceUtil.Companion.getListString(app, "userInfo"));
    }

    @Test
    public void newUserIsSentToPerfectInformationPage() throws Exception {
        server.enqueue(json("{\"code\":200,\"message\":{\"is_signup\":true,\"phone\":\"13800138000\",\"pwd\":\"p1\"}}"));
        openLoginPage().findViewById(R.id.btn_one_key_login).performClick();
        awaitAnswer();
        Map<String, Object> params = Map.of("targetPage", "QuestionListPage", "targetParams", "{\"id\":\"5\"}");
        // A new user (is_signup true) is routed to the profile page instead. The routing target is
        // handed on unparsed, in the same string form that setUp stored.
        assertEquals(Map.of("page", "/PerfectInformationPage", "params", params), answer.get("success"));
        assertTrue(PTEGlobal.loginState);
        assertNull(PTEGlobal.result);
        // Nothing is saved for a new user, so the userInfo list stays absent.
        assertNull(SharedPreferenceUtil.Companion.getListString(app, "userInfo"));
    }

    @Test
    public void failedLoginAnswersThePendingPage() throws Exception {
        // The callback is kept because a failed login also clears PTEGlobal.result, and the second
        // attempt needs a callback to answer.
        MethodChannel.Result pending = PTEGlobal.result;
        // This is a server-side failure: the HTTP exchange succeeds, but the body's code is 500.
        // Its message is expected to reach the user as a toast.
        server.enqueue(json("{\"code\":500,\"message\":\"busy\"}"));
        openLoginPage().findViewById(R.id.btn_one_key_login).performClick();
        awaitAnswer();
        // Using remove instead of get empties the map, so the second awaitAnswer waits for a new
        // answer rather than returning at once.
        assertEquals("request_failed", answer.remove("error"));
        assertEquals("busy", ShadowToast.getTextOfLatestToast());

        PTEGlobal.result = pending;
        server.shutdown(); // the network fails
        openLoginPage().findViewById(R.id.btn_one_key_login).performClick();
        awaitAnswer();
        // A connection failure is expected to produce the same error code as the server-side
        // failure.
        assertEquals("request_failed", answer.get("error"));
        assertNull(PTEGlobal.result);
    }

    @Test
    public void customPageNeedsAgreementAndOffersPasswordLogin() throws Exception {
        Activity page = openLoginPage();
        // The agreement box is expected to start checked, so this click unchecks it and the login
        // click that follows must be refused.
        page.findViewById(R.id.cb_checkbox).performClick();
        page.findViewById(R.id.btn_one_key_login).performClick();
        // A fixed run is used instead of awaitAnswer because no answer is expected here, and
        // polling would only use up all its rounds.
        Channels.run(100);
        assertEquals("同意服务协议方可登录", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isEmpty());

        // Switching to password login is expected to answer Dart with the LoginPage route and
        // close this page, all without contacting the server.
        page.findViewById(R.id.ll_password).performClick();
        Map<String, Object> params = Map.of("targetPage", "QuestionListPage", "targetParams", "{\"id\":\"5\"}");
        assertEquals(Map.of("page", "/LoginPage", "params", params), answer.get("success"));
        assertNull(PTEGlobal.result);
        assertTrue(page.isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    /**
     * MobSDKManager.mobSDKLogin only starts the page. Robolectric records started intents without
     * launching them, so the test builds the activity itself from that intent and runs it through
     * setup (create, start, resume).
     */
    private Activity openLoginPage() {
        MobSDKManager.mobSDKLogin();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OAuthPageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OAuthPageActivity.class, intent).setup().get();
    }

    private void awaitAnswer() {
        // The loop runs at most 100 rounds of Channels.run(50) and stops as soon as any key lands
        // in answer. A timeout is left for the caller's assertions to catch.
        for (int i = 0; i < 100 && answer.isEmpty(); i++) {
            Channels.run(50);
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

}
