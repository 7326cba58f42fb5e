/*
 * Runs the app under Robolectric as a scripted session. It seeds Flutter preferences, starts the
 * launcher activity, then plays each line of the calls file either as a system, device or user
 * event or as a channel call, and prints everything observable. Time advances only through run,
 * which in 50 ms steps sleeps, idles the main looper and then services started activities, pending
 * page loads, toasts, finishing activities and screen changes. The running list is the activity
 * back stack: start pushes and finished pops, with pause, stop and resume in Android's order. The
 * fields line and reply tie each asynchronous channel answer to the line that asked for it.
 */
package com.cn.galranex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import wendu.dsbridge.DWebView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches the app as Android does and plays the host's part and no more: the system
 * (activities and their lifecycle, permission answers as -Dgrant says, the other apps installed as
 * -Dapps says), the device (a SIM, players that keep Android's state rules, a local WAV as long as
 * its data and any other medium as a 10 s track, a tone from the microphone), the user (clicks,
 * the back key) and the Dart side (its calls and saved preferences), fed by the calls file -Dcalls.
 * The README lists its line kinds. It prints each reply, what the app sends to Dart, the
 * activities started, what comes to the screen and the toasts shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.DevicePlayer.class, Launch.Page.class})
public class Launch {
    // Step size of run(): run(1500) is 30 steps, and a call's reply may wait up to 100 steps.
    private static final long STEP_MS = 50;
    // The action and extras Android uses for requestPermissions; startActivities answers such
    // intents itself instead of starting an activity.
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    // Parses argument JSON and prints answers; the maps it parses are turned into HashMaps by
    // toPlain.
    private final Gson gson = new Gson();
    // The back stack, bottom first; the last element is the front activity.
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    // From -Dgrant, true by default; every permission request is answered the same way.
    private final boolean grant = Boolean.parseBoolean(System.getProperty("grant", "true"));
    private Application app;
    // Count of toasts already printed, compared against ShadowToast's count.
    private int toastsShown;
    // Identity of the front dialog or activity plus its printed texts, so a change in either one
    // prints again.
    private String onScreen;
    // Last clipboard text printed, or null.
    private String clipboard;
    // The calls-file line being played; result() compares each answer's line against it by
    // reference.
    private String line;
    // Answer to the current line; it stays null until the answer comes, and the wait loop ends
    // when it is set.
    private String reply;

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device is set up before anything starts, so the app sees the SIM, installed apps and
        // media shadows from its first activity.
        playDevice();
        BinaryMessenger messenger = FlutterBoostPlugin.singleton().messenger();
        // Messages the app sends to Dart are only printed; nothing answers them.
        messenger.setDartSide((channel, method, arguments) ->
                System.out.println("to dart: " + channel + " " + method + " " + gson.toJson(arguments)));
        String calls = System.getProperty("calls");
        List<String> lines = calls == null ? new ArrayList<>() : Files.readAllLines(Paths.get(calls));
        // First pass: each "pref name value" line is written before launch under "flutter." +
        // name, the prefix the shared_preferences plugin uses. For example, "pref token abc"
        // stores flutter.token = "abc".
        SharedPreferences.Editor prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit();
        for (String pref : lines) {
            String[] parts = pref.trim().split("\\s+", 3);
            // A pref line with only two parts is ignored here, and the second pass skips it too.
            if (parts[0].equals("pref") && parts.length == 3) {
                prefs.putString("flutter." + parts[1], parts[2]);
            }
        }
        // commit is synchronous, so the prefs are written before the launcher activity can read
        // them.
        prefs.commit();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity of the app's own package; get(0) throws if there is none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        System.out.println("launch: " + launcher.activityInfo.name);
        start(main.setClassName(app, launcher.activityInfo.name));
        // 1.5 s for the launch to settle before the first line is played.
        run(1500);

        for (String next : lines) {
            line = next.trim();
            // Comments, blank lines and pref lines already applied are skipped.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("pref ")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 3 keeps a JSON argument containing spaces in one piece: channel,
            // method, then the rest of the line.
            String[] parts = line.split("\\s+", 3);
            // Event lines are split in two, so their whole remainder, such as a JSON object, stays
            // one argument.
            if (play(line.split("\\s+", 2))) {
                run(STEP_MS);
                continue;
            }
            // No third part means null arguments.
            Object arguments = parts.length > 2 ? toPlain(gson.fromJson(parts[2], Object.class)) : null;
            reply = null;
            if (parts[0].equals("open")) {
                // openPage uses the front activity as context when there is one, otherwise the
                // application.
                reply = "opened " + FlutterBoostPlugin.singleton().openPage(front() == null ? app : front(), parts[1], (Map) arguments);
            } else if (!messenger.call(parts[0], parts[1], arguments, result(line))) {
                reply = "no handler on channel " + parts[0];
            }
            // Waits at most 5 s (100 steps) for the reply; an answer that comes after that is
            // printed by result() as a late reply.
            for (long waited = 0; reply == null && waited < 5000; waited += STEP_MS) {
                run(STEP_MS);
            }
            // One more step, so effects that follow the reply show before the reply is printed.
            run(STEP_MS);
            System.out.println("reply: " + (reply == null ? "none" : reply));
        }
        // The user leaves the app: the front activity pauses, and Umeng writes down its events.
        if (!running.isEmpty()) {
            // Pausing and stopping the front activity is the user leaving; run(500) then gives the
            // app time before the events are read.
            running.get(running.size() - 1).pause().stop();
        }
        run(500);
        System.out.println("umeng events: " + Channels.umengEvents(app));
    }

    /** Plays a line of the system, the device or the user; false for a call or an open. */
    private boolean play(String[] parts) {
        // parts[1] is the rest of the line. Each handled kind returns true, and launch() then runs
        // one step.
        switch (parts[0]) {
            case "wait":
                run(Long.parseLong(parts[1]));
                return true;
            case "click":
                String name = parts[1];
                // A showing dialog takes the click before the activity behind it; otherwise
                // front() must not be null.
                Dialog dialog = ShadowDialog.getLatestDialog();
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
                System.out.println(click(root, name) ? "clicked: " + name : "no view: " + name);
                return true;
            case "js":
            case "jsasync":
                // The page now claims to define the method named in the JSON, so the app's typeof
                // check answers true for it.
                Page.defines = String.valueOf(((Map) gson.fromJson(parts[1], Map.class)).get("method"));
                // For example, js {"method":"m"} sends {"data":{"method":"m"}}; jsasync also adds
                // the callback stub name "_dscbstub":"dscb0".
                String data = "{\"data\":" + parts[1] + (parts[0].equals("js") ? "}" : ",\"_dscbstub\":\"dscb0\"}");
                System.out.println("bridge answered: " + webView().bridge().call("ObjCEcho", data));
                return true;
            case "mic":
                Page page = webView();
                // The page asks for the microphone as a WebView page would; the app's chrome
                // client decides, and grant or deny is printed.
                page.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                    @Override
                    public Uri getOrigin() {
                        return Uri.parse(page.getLastLoadedUrl());
                    }

                    @Override
                    public String[] getResources() {
                        return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
                    }

                    @Override
                    public void grant(String[] resources) {
                        System.out.println("page granted: " + String.join(", ", resources));
                    }

                    @Override
                    public void deny() {
                        System.out.println("page denied");
                    }
                });
                return true;
            case "link":
                // The link is started from the application context; the next run step launches
                // what it resolves to.
                app.startActivity(Channels.tappedLink(app, parts[1]));
                return true;
            case "wechat":
                // "wechat deny" sends a refusal with no code; any other word is taken as the code,
                // sent with ERR_OK.
                boolean allowed = !parts[1].equals("deny");
                app.startActivity(Channels.wechatAnswer(app, allowed ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_AUTH_DENIED,
                        allowed ? parts[1] : null, "galranex_wechat_login"));
                return true;
            case "back":
                // Both down and up are sent, as a real key press does, since Android acts on back
                // when the key comes up.
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return true;
            default:
                return false;
        }
    }

    /** Answers of a call: the reply to the line being played, or a late reply printed as it comes. */
    private MethodChannel.Result result(String call) {
        // Each call gets its own handler, bound to the line that made it.
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer("success " + gson.toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answer("notImplemented");
            }

            private void answer(String text) {
                // Reference comparison: only the line still being played, with no answer yet,
                // takes the reply. Answers to earlier lines, and a second answer to this one, are
                // printed instead.
                if (call == line && reply == null) {
                    reply = text;
                } else {
                    System.out.println("reply to " + call + ": " + text);
                }
            }
        };
    }

    /**
     * A SIM from China Mobile with a number and mobile data on; the apps -Dapps names; players in
     * Android's states, a local WAV as long as its data and any other medium 10 s; a 440 Hz tone.
     */
    private void playDevice() throws ReflectiveOperationException {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // SIM ready, with operator, number and mobile data set, so code that reads them finds a
        // phone with a working line.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(telephony).setDataEnabled(true);
        // -Dapps is a comma-separated list of package names, empty by default. WeChat goes through
        // Channels.installWeChat; other names get a bare PackageInfo.
        for (String name : System.getProperty("apps", "").split(",")) {
            if (name.equals("com.tencent.mm")) {
                Channels.installWeChat(app);
            } else if (!name.isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
        // EMULATE makes a call in a state the player does not allow behave as on a device, rather
        // than as Robolectric's default.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Each source's duration comes from lengthMs on its dataSource field, with zero
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengthMs(ReflectionHelpers.getField(source, "dataSource")), 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample index, so the sine wave carries on across reads without a jump.
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // 16-bit little-endian mono at 48000 Hz with amplitude 8000: sample n is
                // sin(2π·440·n/48000)·8000, low byte first.
                for (int i = 0; i + 1 < sizeInBytes; i += 2, sample++) {
                    short value = (short) (Math.sin(2 * Math.PI * 440 * sample / 48000.0) * 8000);
                    audioData[offsetInBytes + i] = (byte) value;
                    audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
                }
                // Blocks as long as the audio lasts: 96 bytes is 1 ms of 48 kHz 16-bit mono, so a
                // read of 9600 bytes sleeps 100 ms.
                sleep(sizeInBytes / 96);
                // Only whole samples are reported; an odd trailing byte is left unwritten, so
                // asking for 9601 bytes gives 9600.
                return sizeInBytes - sizeInBytes % 2;
            }
        });
    }

    /** A local WAV lasts its data (after the 44-byte header) over the byte rate in the header; anything else 10 s. */
    private static int lengthMs(String source) {
        File file = new File(source);
        byte[] header = new byte[44];
        // A source that is not a readable file of at least 44 bytes fails here and gets 10 s.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(header);
        } catch (IOException e) {
            return 10000;
        }
        // Bytes 28 to 31 of a WAV header hold the byte rate, little-endian.
        int byteRate = ByteBuffer.wrap(header, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // Example: a RIFF file of 44 + 88200 bytes at a byte rate of 88200 lasts 1000 ms. A
        // non-RIFF header or a zero rate gives 10000.
        return new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") && byteRate > 0
                ? (int) ((file.length() - 44) * 1000 / byteRate) : 10000;
    }

    /** The device's player keeps its playback params, as MediaPlayer does on a device. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Starts at normal speed and pitch, so a read before any set matches a fresh player.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
            // As on a device: once prepared, a non-zero speed starts the player.
            if (params.getSpeed() != 0 && EnumSet.of(State.PREPARED, State.PAUSED, State.PLAYBACK_COMPLETED).contains(getState())) {
                start();
            }
        }
    }

    /** The front activity's web page. */
    private Page webView() {
        // Throws if there is no front activity or it has no dwv_webview.
        return Shadow.extract(front().findViewById(R.id.dwv_webview));
    }

    /**
     * The page in a WebView: each URL it is given loads at once; it defines the function that the
     * last "js" or "jsasync" line names, and prints what the app runs in it.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Pages given a URL and not yet loaded; shared by all pages and drained by load() on every
         * run step.
         */
        private static final List<Page> loading = new ArrayList<>();
        /**
         * Name of the one window function the page claims to have; set by the last js or jsasync
         * line, and null before any.
         */
        private static String defines;
        @RealObject
        private WebView view;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The shadow records the URL and the page is queued; the load callbacks come on the
            // next run step, not here.
            super.loadUrl(url);
            loading.add(this);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Only the exact question typeof window["name"] === 'function' is answered; any other
            // script is just printed.
            Matcher question = Pattern.compile("typeof window\\[\"(.*)\"\\] === 'function'").matcher(script);
            if (question.matches()) {
                // Answered later on the main looper, as a WebView answers asynchronously: "true"
                // only for the name that defines holds.
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(String.valueOf(question.group(1).equals(defines))));
            } else {
                System.out.println("page runs: " + script);
            }
        }

        DWebView.Bridge bridge() {
            // The object the app registered as _dsbridge, which js and jsasync lines call into.
            return (DWebView.Bridge) getJavascriptInterface("_dsbridge");
        }

        /** The page loads: started, progress 100, finished. */
        static void load() {
            // Drains the queue in load order; a page that loads again during its callbacks is
            // queued and loaded in the same call.
            while (!loading.isEmpty()) {
                Page page = loading.remove(0);
                String url = page.getLastLoadedUrl();
                page.getWebViewClient().onPageStarted(page.view, url, null);
                page.getWebChromeClient().onProgressChanged(page.view, 100);
                page.getWebViewClient().onPageFinished(page.view, url);
                System.out.println("page loaded: " + url);
            }
        }
    }

    /** Lets ms pass on the main looper and in real time, playing the system meanwhile. */
    private void run(long ms) {
        // Rounded up to whole steps, so run(120) passes 150 ms.
        for (long passed = 0; passed < ms; passed += STEP_MS) {
            // The real sleep lets work on other threads progress alongside the looper's time.
            sleep(STEP_MS);
            // The main looper then runs everything that falls due in the next 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            startActivities();
            Page.load();
            printToasts();
            // Iterates over a copy, because finished() removes from running.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                if (controller.get().isFinishing()) {
                    finished(controller);
                }
            }
            printScreen();
        }
    }

    /** A finished activity goes; when it was in front, the one below is resumed before it stops. */
    private void finished(ActivityController<? extends Activity> controller) {
        // Only the front activity goes through pause, handing the front to the one below.
        boolean inFront = controller.get() == front();
        running.remove(controller);
        if (inFront) {
            controller.pause();
            if (!running.isEmpty()) {
                // The one below is restarted and resumed before the finishing one stops, the order
                // Android uses.
                running.get(running.size() - 1).restart().resume();
            }
        }
        (inFront ? controller.stop() : controller).destroy();
    }

    // The top of running, or null when nothing runs.
    private Activity front() {
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    /** Grants or denies as -Dgrant says and gives the results that Android hands back. */
    private int[] answer(String[] permissions) {
        // Every permission gets the same result; when granting, the app is also given them, so
        // later permission checks pass.
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        }
        System.out.println("permissions " + (grant ? "granted: " : "denied: ") + String.join(", ", permissions));
        return results;
    }

    private void startActivities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // With no front activity, a permission request is just printed like any other intent.
            if (REQUEST_PERMISSIONS.equals(intent.getAction()) && front() != null) {
                // The answer goes back as the result of the front activity, to it or its fragment.
                String[] permissions = intent.getStringArrayExtra(PERMISSION_NAMES);
                Intent data = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, answer(permissions));
                // Handed back as RESULT_OK with names and results, as Android returns a permission
                // request.
                shadowOf(front()).receiveResult(intent, Activity.RESULT_OK, data);
                continue;
            }
            System.out.println("activity started: " + intent.getComponent() + " " + intent.getAction() + " "
                    + (intent.getData() == null ? "" : intent.getData() + " ") + describe(intent.getExtras()));
            // Only intents that name a component and resolve to an activity are started; others,
            // such as implicit views, are only printed.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() != null && info != null) {
                start(intent);
            }
        }
    }

    /** The new activity comes to the front: the one it covers pauses, and stops once it shows. */
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The current front, if any.
            ActivityController<? extends Activity> covered = running.isEmpty() ? null : running.get(running.size() - 1);
            if (covered != null) {
                covered.pause();
            }
            // setup runs create, start, resume and visible, so the new activity shows before the
            // covered one stops.
            running.add(Robolectric.buildActivity(type, intent).setup());
            if (covered != null) {
                covered.stop();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("no activity class " + intent.getComponent());
        }
    }

    private void printToasts() {
        // Only the latest toast's text is printed, so several toasts in one step print once.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Prints the visible texts of the dialog or activity in front each time it comes there or they change. */
    private void printScreen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog counts as the front instead of the activity.
        Object shown = dialog != null && dialog.isShowing() ? dialog : front();
        if (shown == null) {
            return;
        }
        List<String> texts = new ArrayList<>();
        texts(shown == dialog ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView(), texts);
        String screen = (shown == dialog ? "dialog" : "screen " + shown.getClass().getSimpleName()) + ": " + String.join(" | ", texts);
        // Printed only when the front object or its texts change, and never when there is no text;
        // onScreen is updated either way.
        if (!(shown + screen).equals(onScreen) && !texts.isEmpty()) {
            System.out.println(screen);
        }
        onScreen = shown + screen;
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Only the first item's text is read.
        String copied = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
        // A null clip resets clipboard, so the same text copied again later is printed again.
        if (copied != null && !copied.equals(clipboard)) {
            System.out.println("clipboard: " + copied);
        }
        clipboard = copied;
    }

    private static void texts(View view, List<String> texts) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, so texts come out in the order the layout nests them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks the view whose id name or text is name, or the link over the text name. */
    private static boolean click(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            // The text under the span must equal name exactly; the first such link is clicked.
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(name)) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        // Otherwise the view matches by its id's entry name or by its whole text.
        if (name.equals(idName(view)) || view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
            press(view);
            return true;
        }
        // The first match in depth-first order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    /** Presses the view, or the nearest clickable view around it, or the list item that holds it. */
    private static void press(View view) {
        // Climbs from the view through its parents until one takes the press.
        for (View pressed = view; ; pressed = (View) pressed.getParent()) {
            // Checked before clickability, so a list row gets an item click with its position and
            // id.
            if (pressed.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) pressed.getParent();
                int position = list.getPositionForView(pressed);
                list.performItemClick(pressed, position, list.getItemIdAtPosition(position));
                return;
            }
            // The top of the view tree is clicked when nothing on the way up is clickable.
            if (pressed.isClickable() || !(pressed.getParent() instanceof View)) {
                pressed.performClick();
                return;
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids at or below 0xFFFFFF have no package byte, so they are not resource ids
            // (generated ids, for one) and have no entry name.
            return view.getId() <= 0xFFFFFF ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String describe(Bundle extras) {
        StringBuilder text = new StringBuilder("{");
        // For example, extras a=1 and b=x give "{a=1 b=x }", and null extras give "{}".
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            text.append(key).append('=').append(extras.get(key)).append(' ');
        }
        return text.append('}').toString();
    }

    /** Gson's maps become HashMaps, as Flutter's codec hands them to Java. */
    private static Object toPlain(Object value) {
        // Keys become strings and nested maps and lists are converted too; other values, such as
        // Gson's numbers, are kept as they are.
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), toPlain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(toPlain(v)));
            return list;
        }
        return value;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it; the step still counts as passed.
            Thread.currentThread().interrupt();
        }
    }
}
