/*
 * Exercises the "api" channel end to end under Robolectric. Each test queues canned answers on a
 * MockWebServer from Channels.serve, calls a handler by class name with Channels.call, and checks
 * both the request the server recorded and the value or failure the call got. The covered paths
 * are GET with the client's common query parameters, form POST with session cookie reuse,
 * multipart upload, JSON POST, form DELETE, re-login after a 401, the form encoder and cookie jar
 * rules, and error answers. setUp resets the shared PTEGlobal state, so each test starts with an
 * empty site, English UI language and no pending result.
 */
package com.cn.galranex;

import static com.cn.galranex.Channels.args;
import static com.cn.galranex.Channels.form;
import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.http.Api;
import com.cn.galranex.http.GetMyOpExpireInfoApi;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.utils.MapUtil;
import com.cn.galranex.utils.SharedPreferenceUtil;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApiChannelTest {
    /**
     * MockWebServer answers requests with the queued responses in the order they were enqueued.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so a response one test left unused cannot answer the next test's
        // request.
        server = Channels.serve();
        PTEGlobal.currentSite = "";
        PTEGlobal.currentLanguage = "en";
        // Clearing the pending result keeps a login flow from one test from answering another
        // test's call.
        PTEGlobal.result = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getSendsQueryWithCommonParamsAndAnswersJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"total\":\"2\",\"list\":[\"a\",\"b\"]}"));
        // Camel-case arguments become the server's snake-case query names, for example colorId to
        // color_id. Some come out as flags, such as is_not_practised and is_like_list set to 1,
        // and filters not passed are sent as empty values.
        Channels.Reply reply = Channels.call("api", "GetQuestionListApi", args("section", "speaking", "questionType", "RA",
                "offset", "20", "colorId", "3", "practiceState", "not_practice", "isNotContacted", "0"));
        RecordedRequest request = take();
        HttpUrl url = request.getRequestUrl();
        assertEquals("GET", request.getMethod());
        assertEquals("/api/v3/speaking/RA/question_list", url.encodedPath());
        // TreeMap on both sides makes the comparison ignore parameter order. app_ui_lang is "en"
        // because setUp set currentLanguage to "en", and app_uuid is the device's ANDROID_ID.
        Map<String, String> expected = new TreeMap<>(args("is_keyking", "", "is_frequency", "", "is_new_question", "", "offset", "20", "color_id", "3",
                "is_like_list", "1", "is_not_practised", "1", "api_version", "1000042", "app_platform", "Android",
                "app_platform_lang", "zh-Hans", "app_platform_os_version", String.valueOf(Build.VERSION.SDK_INT),
                "app_version", "2.4.2", "app_ui_lang", "en",
                "app_uuid", Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID)));
        Map<String, String> sent = new TreeMap<>();
        // queryParameter returns the first value of each name, so every name counts once here.
        for (String name : url.queryParameterNames()) {
            sent.put(name, url.queryParameter(name));
        }
        assertEquals(expected, sent);
        // The JSON answer reaches Flutter as a map, with the JSON array as a list.
        assertEquals(args("total", "2", "list", Arrays.asList("a", "b")), reply.value);

        server.enqueue(new MockResponse().setBody("{}"));
        // examRoomInfo becomes exam_room_info. offset is sent as "" though it was not passed, so
        // absent arguments still appear as empty values.
        Channels.call("api", "RecallListApi", args("examRoomInfo", "quiet"));
        url = take().getRequestUrl();
        assertEquals("quiet", url.queryParameter("exam_room_info"));
        assertEquals("", url.queryParameter("offset"));
    }

    @Test
    public void loginPostsFormAndNextRequestCarriesSessionCookie() throws Exception {
        // This response sets the MoodleSession cookie that the next call must send back.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "MoodleSession=s1; Path=/").setBody("{\"code\":\"200\"}"));
        server.enqueue(new MockResponse().setBody("{\"name\":\"me\"}"));
        // The password holds '&' and a space to check they survive form encoding. The decoded form
        // must equal the four fields as given.
        HashMap<String, String> user = args("account", "13800138000", "password", "p&w d", "country_code", "86", "account_type", "mobile");
        Channels.Reply login = Channels.call("api", "LoginApi", user);
        RecordedRequest request = take();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/auth/login", request.getRequestUrl().encodedPath());
        assertEquals(user, form(request.getBody().readUtf8()));
        assertEquals(args("code", "200"), login.value);

        Channels.Reply next = Channels.call("api", "GetUserProfileInfoApi", args());
        // The follow-up request sends back only name=value of the saved session cookie, without
        // attributes such as Path.
        assertEquals("MoodleSession=s1", take().getHeader("Cookie"));
        assertEquals(args("name", "me"), next.value);
    }

    @Test
    public void uploadSendsMultipartWithNameAndImagePart() throws Exception {
        File image = File.createTempFile("head", ".jpg");
        // Eight known bytes let the test predict the file part's Content-Length of 8.
        Files.write(image.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("{\"url\":\"h.jpg\"}"));
        Channels.Reply reply = Channels.call("api", "UploadHeadImageApi", args("initWithImage", image.getPath()));
        RecordedRequest request = take();
        // The boundary differs per request, so it is read from the Content-Type header to rebuild
        // the expected body.
        String boundary = request.getHeader("Content-Type").replace("multipart/form-data; boundary=", "");
        assertEquals("/api/v3/user_profile/head_image", request.getRequestUrl().encodedPath());
        // The "name" field with value head_image (10 bytes, hence Content-Length 10) must come
        // first. The file part follows under the key head_image, with the temp file's name and the
        // image/jpeg type.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\nContent-Length: 10\r\n\r\nhead_image\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"head_image\"; filename=\"" + image.getName() + "\"\r\n"
                + "Content-Type: image/jpeg\r\nContent-Length: 8\r\n\r\nJPEGDATA\r\n--" + boundary + "--\r\n", request.getBody().readUtf8());
        assertEquals(args("url", "h.jpg"), reply.value);
        image.delete();
    }

    @Test
    public void postJsonSendsBodyAsIs() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":\"1\"}"));
        // Passed under jsonStr and expected byte for byte as the body, with the UTF-8 JSON content
        // type that okHttpPostJson sets.
        String json = "{\"target_score\":\"79\",\"exam_date\":\"2024-05-01\"}";
        Channels.Reply reply = Channels.call("api", "PostSetUserInfo", args("jsonStr", json));
        RecordedRequest request = take();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/learncenter/set/user/info", request.getRequestUrl().encodedPath());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals(json, request.getBody().readUtf8());
        assertEquals(args("ok", "1"), reply.value);
    }

    @Test
    public void deleteSendsRecallIdForm() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"deleted\":\"42\"}"));
        // initWithRecallId becomes the form field recall_id, sent in the body of a DELETE.
        Channels.Reply reply = Channels.call("api", "RecallDeleteApi", args("initWithRecallId", "42"));
        RecordedRequest request = take();
        assertEquals("DELETE", request.getMethod());
        assertEquals("/api/v3/recall/delete", request.getRequestUrl().encodedPath());
        assertEquals("recall_id=42", request.getBody().readUtf8());
        assertEquals(args("deleted", "42"), reply.value);
    }

    @Test
    public void unauthorizedLogsInAgainWithSavedUser() throws Exception {
        // An activity is set up to give a context for saving the user list. The saved list holds
        // only account, password and country code, so account_type must come from the account
        // itself: mobile for the phone number and email for the address.
        ActivityController<NativePageActivity> activity = Robolectric.buildActivity(NativePageActivity.class).setup();
        String[][] users = {{"13800138000", "pw1", "mobile"}, {"me@example.com", "pw2", "email"}};
        for (String[] user : users) {
            SharedPreferenceUtil.Companion.saveListString(activity.get(), "userInfo", Arrays.asList(user[0], user[1], "86"));
            // Three answers per round: the 401 for the first profile call, the login answer, and
            // the answer to the retried profile call.
            server.enqueue(new MockResponse().setResponseCode(401));
            server.enqueue(new MockResponse().setBody("{}"));
            server.enqueue(new MockResponse().setBody("{\"name\":\"" + user[0] + "\"}"));
            Channels.Reply reply = Channels.call("api", "GetUserProfileInfoApi", args());
            assertEquals("/api/v3/user_profile/info", take().getRequestUrl().encodedPath());
            RecordedRequest login = take();
            assertEquals("POST", login.getMethod());
            assertEquals("/api/auth/login", login.getRequestUrl().encodedPath());
            assertEquals(args("account", user[0], "password", user[1], "country_code", "86", "account_type", user[2]),
                    form(login.getBody().readUtf8()));
            // After the login the original request is sent again, and its answer, not the 401,
            // reaches Flutter.
            assertEquals("/api/v3/user_profile/info", take().getRequestUrl().encodedPath());
            assertEquals(args("name", user[0]), reply.value);
        }
    }

    @Test
    public void formEncodingAndCookieJarRules() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a b", "x&y=z");
        map.put("k", null);
        map.put("lang", "中");
        // Traced: "a b" gives "a+b", "x&y=z" gives "x%26y%3Dz", the null value gives "k=", and the
        // non-ASCII character becomes its three UTF-8 bytes percent-encoded.
        assertEquals("a+b=x%26y%3Dz&k=&lang=%E4%B8%AD", MapUtil.map2Form(map));

        CookieJar jar = new CookieJar();
        HttpUrl url = HttpUrl.get("http://127.0.0.1/api");
        Cookie old = Cookie.parse(url, "MoodleSession=old");
        Cookie other = Cookie.parse(url, "lang=en");
        Cookie latest = Cookie.parse(url, "MoodleSession=new");
        jar.saveFromResponse(url, Arrays.asList(old, other, latest));
        // Of the two MoodleSession cookies saved together only the later is kept, and it is listed
        // after lang=en.
        assertEquals(Arrays.asList(other, latest), jar.loadForRequest(url));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "tracking=1")));
        // Saving a response that only sets tracking=1 leaves the stored cookies as they were.
        assertEquals(Arrays.asList(other, latest), jar.loadForRequest(url));
        // A different host gets no cookies at all.
        assertEquals(Collections.emptyList(), jar.loadForRequest(HttpUrl.get("http://example.com/")));
    }

    @Test
    public void everyFailureAnswersAnErrorAndInstallAnswersItsOutcome() throws Exception {
        // A 500 reaches Flutter as the error code request_failed, through OkHttpUtil's non-2xx
        // check; Channels.call reports it as "error request_failed".
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("error request_failed", Channels.call("api", "SignupInternationalApi", args()).failure);
        // A connection dropped while the body is read also ends in request_failed, through
        // enqueue's body-read failure path.
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("error request_failed", Channels.call("api", "SignupInternationalApi", args()).failure);
        // each handler's failure path, also for an exception without a message
        Method failed = Api.class.getDeclaredMethod("onRequestFailed", Call.class, Exception.class);
        // Reflection reaches the protected onRequestFailed and mResult, so each handler's failure
        // path can be run without a network.
        Field field = Api.class.getDeclaredField("mResult");
        failed.setAccessible(true);
        field.setAccessible(true);
        // A one-element array lets the anonymous Result record the outcome that the loop then
        // reads.
        String[] code = new String[1];
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { code[0] = "success"; }
            public void error(String errorCode, String message, Object details) { code[0] = errorCode; }
            public void notImplemented() { }
        };
        List<String> checked = new ArrayList<>();
        List<String> unanswered = new ArrayList<>();
        // The path is relative, so the test must run from the module root after compiling; nested
        // and anonymous classes in the directory are listed too.
        for (String file : new File("target/classes/com/cn/galranex/http").list()) {
            // initialize=false loads each class without running its static initializer. Entries
            // that are not .class files map to Object, which has no onRequestFailed and is
            // skipped.
            Class<?> c = file.endsWith(".class") ? Class.forName("com.cn.galranex.http." + file.replace(".class", ""), false, Api.class.getClassLoader()) : Object.class;
            // the expiry info handler is left as it is: it feeds the expiry check
            if (c == GetMyOpExpireInfoApi.class || Arrays.stream(c.getDeclaredMethods()).noneMatch(m -> m.getName().equals("onRequestFailed"))) {
                // Classes that do not declare onRequestFailed use Api's, which already answers
                // request_failed.
                continue;
            }
            // newInstance needs an accessible no-argument constructor in every checked handler.
            Object api = c.newInstance();
            field.set(api, result);
            code[0] = null;
            checked.add(c.getSimpleName());
            try {
                // A null call and an IOException without a message check that each override copes
                // with both. An exception from an override is recorded by its text rather than
                // ending the test, so every class that does not answer is listed.
                failed.invoke(api, null, new IOException());
            } catch (java.lang.reflect.InvocationTargetException e) {
                code[0] = String.valueOf(e.getCause());
            }
            if (!"request_failed".equals(code[0])) {
                unanswered.add(c.getSimpleName() + ": " + code[0]);
            }
        }
        assertEquals(Collections.emptyList(), unanswered);
        // The count guard keeps the check from passing when the listing finds few or no handler
        // classes.
        assertEquals(true, checked.size() > 50);

        // AppUtils answers the value false for an APK path that does not exist.
        assertEquals(false, Channels.call("api", "AppUtils", args("path", "/no/such.apk")).value);
    }

    private RecordedRequest take() throws InterruptedException {
        // Waits up to five seconds for the next recorded request, and fails with "no request"
        // instead of hanging when none arrived.
        return Objects.requireNonNull(server.takeRequest(5, TimeUnit.SECONDS), "no request");
    }

}
