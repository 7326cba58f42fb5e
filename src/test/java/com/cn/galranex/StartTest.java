/*
 * Checks app start-up and page routing under Robolectric, with the main looper advanced by hand
 * through idle. The splash tests cover both phone-permission outcomes and expect the same Flutter
 * home page either way, after a delay whose length the tests bracket. The routing test sends three
 * kinds of URL through the FlutterBoostPlugin singleton and reads the intents it starts. The
 * pte.host system property and the static host and site fields are cleared before each test, and
 * the property is restored afterwards, so a host chosen in one test cannot leak into another.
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
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.jsbrige.WebViewActivity;
import com.cn.galranex.splash.SplashActivity;
import com.cn.galranex.utils.SharedPreferenceUtil;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This is the action that Activity.requestPermissions puts on its intent. PackageManager's
     * constant for it is not part of the public SDK, so the string is spelled out here.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private Application app;
    private String savedHost;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The property is saved and then cleared so each test runs without it. tearDown puts back
        // whatever was found here, whether a value or its absence.
        savedHost = System.getProperty("pte.host");
        System.clearProperty("pte.host");
        PTEGlobal.currentSite = "";
        // HOST starts as null so that the later assertion on it proves the splash set it.
        PTEReqUrl.HOST = null;
    }

    @After
    public void tearDown() {
        if (savedHost == null) {
            System.clearProperty("pte.host");
        } else {
            System.setProperty("pte.host", savedHost);
        }
    }

    @Test
    public void splashWithPermissionOpensHomePageOnSavedSite() {
        // A saved site of au is expected to select the au host and become the current site.
        SharedPreferenceUtil.Companion.saveStr(app, "website", "au");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 900 ms, but the home page has started by 1100 ms, which places
        // the splash delay between those two times.
        idle(900);
        assertNull(shadowOf(app).getNextStartedActivity());

        idle(200);
        assertHomePage(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertEquals("https://example.com.au", PTEReqUrl.HOST);
        assertEquals("au", PTEGlobal.currentSite);
    }

    @Test
    public void deniedPhonePermissionStillOpensHomePage() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the permission, the splash's first started intent is the system permission
        // request, listing READ_PHONE_STATE alone.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, names);
        // The delay alone does not open the home page: after 1.5 s without a permission answer,
        // nothing has started.
        idle(1500);
        assertNull("no page before the answer", shadowOf(app).getNextStartedActivity());

        // This denied answer is shaped the way the system sends it, with names and results in
        // matching order. receiveResult delivers it to the splash under the request code of the
        // intent the splash started.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer);
        // Even a denial is expected to lead to the home page within 1.1 s of the answer.
        idle(1100);
        assertHomePage(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void routerOpensFlutterWebViewAndNativePages() {
        // A running Flutter page serves as the context that openPage starts from.
        Activity flutterPage = Robolectric.buildActivity(BoostFlutterActivity.class).setup().get();
        FlutterBoostPlugin boost = FlutterBoostPlugin.singleton();

        // For a plain route, the query string is expected to be dropped from the url extra, so
        // read?id=3 arrives as read.
        assertTrue(boost.openPage(flutterPage, "read?id=3", new HashMap<>()));
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostFlutterActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("read", read.getStringExtra("url"));

        Map<String, Object> web = new HashMap<>();
        web.put("arg", "https://x.test/p");
        web.put("arg1", "true");
        web.put("title", "T");
        web.put("extra", "WindowVideoView");
        assertTrue(boost.openPage(flutterPage, "native://webview", web));
        Intent webView = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("https://x.test/p", webView.getStringExtra("url"));
        assertEquals("true", webView.getStringExtra("showShare"));
        assertEquals("T", webView.getStringExtra("title"));
        assertEquals("WindowVideoView", webView.getStringExtra("extra"));

        // The sample scheme is expected to open a native activity rather than a Flutter one.
        assertTrue(boost.openPage(flutterPage, "sample://nativePage", new HashMap<>()));
        assertEquals(NativePageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every splash path must land on the home route with tab indexes 0, 0 and 1. HashMap equality
     * compares Integer values, so the extra must hold Integers rather than Longs or Strings.
     */
    private static void assertHomePage(Intent intent) {
        assertEquals(BoostFlutterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HomePage", intent.getStringExtra("url"));
        Map<String, Object> params = new HashMap<>();
        params.put("index", 0);
        params.put("currentIndex", 0);
        params.put("subIndex", 1);
        assertEquals(params, intent.getSerializableExtra("params"));
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward and runs every task due by then, so delays posted
        // by the splash fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
