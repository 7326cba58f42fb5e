package com.cn.galranex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app as Android does and plays the host's part and no more: the system
 * (activities, permission answers as -Dgrant says), the device (a SIM, any media as a 10 s track,
 * a tone from the microphone) and the Dart side, fed by the calls file -Dcalls, one line each:
 * "CHANNEL METHOD JSON-ARGUMENTS", "open URL JSON-PARAMS" or "wait MS". It prints each reply,
 * what the app sends to Dart, the activities started and the toasts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final long STEP_MS = 50;
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private final Gson gson = new Gson();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final boolean grant = Boolean.parseBoolean(System.getProperty("grant", "true"));
    private Application app;
    private int toastsShown;
    private String reply;

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        playDevice();
        BinaryMessenger messenger = FlutterBoostPlugin.singleton().messenger();
        messenger.setDartSide((channel, method, arguments) ->
                System.out.println("to dart: " + channel + " " + method + " " + gson.toJson(arguments)));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        System.out.println("launch: " + launcher.activityInfo.name);
        start(main.setClassName(app, launcher.activityInfo.name));
        run(1500);

        String calls = System.getProperty("calls");
        for (String line : calls == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("wait")) {
                run(Long.parseLong(parts[1]));
                continue;
            }
            Object arguments = parts.length > 2 ? toPlain(gson.fromJson(parts[2], Object.class)) : null;
            reply = null;
            if (parts[0].equals("open")) {
                Activity from = running.isEmpty() ? null : running.get(running.size() - 1).get();
                reply = "opened " + FlutterBoostPlugin.singleton().openPage(from == null ? app : from, parts[1], (Map) arguments);
            } else if (!messenger.call(parts[0], parts[1], arguments, result())) {
                reply = "no handler on channel " + parts[0];
            }
            for (long waited = 0; reply == null && waited < 5000; waited += STEP_MS) {
                run(STEP_MS);
            }
            run(STEP_MS);
            System.out.println("reply: " + (reply == null ? "none" : reply));
        }
    }

    private MethodChannel.Result result() {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply = "success " + gson.toJson(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply = "error " + errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply = "notImplemented";
            }
        };
    }

    /** A SIM from China Mobile with a number and mobile data on; any media plays as a 10 s track; a 440 Hz tone. */
    private void playDevice() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(telephony).setDataEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 1 < sizeInBytes; i += 2, sample++) {
                    short value = (short) (Math.sin(2 * Math.PI * 440 * sample / 48000.0) * 8000);
                    audioData[offsetInBytes + i] = (byte) value;
                    audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
                }
                sleep(sizeInBytes / 96);
                return sizeInBytes - sizeInBytes % 2;
            }
        });
    }

    /** Lets ms pass on the main looper and in real time, playing the system meanwhile. */
    private void run(long ms) {
        for (long passed = 0; passed < ms; passed += STEP_MS) {
            sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            answerPermissions();
            startActivities();
            printToasts();
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                if (controller.get().isFinishing()) {
                    running.remove(controller);
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    private void answerPermissions() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            ShadowActivity activity = shadowOf(controller.get());
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer(request.requestedPermissions));
        }
    }

    /** Grants or denies as -Dgrant says and gives the results that Android hands back. */
    private int[] answer(String[] permissions) {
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
            if (REQUEST_PERMISSIONS.equals(intent.getAction()) && !running.isEmpty()) {
                // A fragment's request: the answer goes back as the result of the front activity.
                String[] permissions = intent.getStringArrayExtra(PERMISSION_NAMES);
                Intent data = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, answer(permissions));
                shadowOf(running.get(running.size() - 1).get()).receiveResult(intent, Activity.RESULT_OK, data);
                continue;
            }
            System.out.println("activity started: " + intent.getComponent() + " " + intent.getAction() + " " + describe(intent.getExtras()));
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() != null && info != null) {
                start(intent);
            }
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            running.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("no activity class " + intent.getComponent());
        }
    }

    private void printToasts() {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String describe(Bundle extras) {
        StringBuilder text = new StringBuilder("{");
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            text.append(key).append('=').append(extras.get(key)).append(' ');
        }
        return text.append('}').toString();
    }

    /** Gson's maps become HashMaps, as Flutter's codec hands them to Java. */
    private static Object toPlain(Object value) {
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
            Thread.currentThread().interrupt();
        }
    }
}
