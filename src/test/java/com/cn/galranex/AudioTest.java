/*
 * Robolectric tests that drive the app's audio and recording method channels as Dart would,
 * through the FlutterBoost messenger, then check what the app sends back to Dart and what happens
 * to the Android players and recorder. setUp gives every shadow media source a ten-second duration
 * and captures each outgoing message in toDart. Tests use send when they do not wait for a reply,
 * Channels.call when they do, and Channels.run to advance real time for worker threads and the
 * main looper's clock for posted work together. emulated hooks player creation so a test can
 * inspect each MediaPlayer in creation order, and sent filters the captured messages by channel
 * and method.
 */
package com.cn.galranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.cn.galranex.http.MediaPlayerApi;
import com.cn.galranex.utils.SharedPreferenceUtil;
import com.cn.galranex.utils.TimeUtil;
import com.idlefish.flutterboost.FlutterBoostPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /** What the app sent to Dart, as {channel, method, arguments}. */
    private final List<Object[]> toDart = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // Duration 10000 ms and preparation delay 0, so a prepare completes as soon as the looper
        // runs and remaining time starts at "00:10".
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Replaces Dart: every message the app sends over any channel lands in toDart instead.
        FlutterBoostPlugin.singleton().messenger().setDartSide((channel, method, args) -> toDart.add(new Object[]{channel, method, args}));
    }

    @After
    public void tearDown() {
        // Only these two channels are destroyed here; tests that use other channels destroy them
        // themselves where they need to.
        send("audio", "destroy", new HashMap<>());
        send("audioForUser", "destroy", new HashMap<>());
    }

    @Test
    public void playReportsProgressOfTheTenSecondTrack() {
        send("audio", "setupPlayAudio", Map.of("urlStr", "https://example.com/a.mp3"));
        send("audio", "play", new HashMap<>());
        List<Map<?, ?>> updates = sent("audio", "updateProgressNumber");
        double progress = 0;
        for (int i = 0; i < 15 && progress == 0; i++) { // 750 ms at most: still "00:09" left
            Channels.run(50);
            updates = sent("audio", "updateProgressNumber");
            // The newest update is read each round; the loop ends on the first non-zero progress.
            progress = Double.parseDouble((String) updates.get(updates.size() - 1).get("updateProgressNumber"));
        }
        // The first update is sent before any time passes: position 0 of 10000 ms gives "0" and
        // "00:10".
        assertEquals(Map.of("updateProgressNumber", "0", "remainingTime", "00:10"), updates.get(0));
        assertTrue("progress " + progress, progress > 0 && progress < 75);
        Map<?, ?> last = updates.get(updates.size() - 1);
        // Position between 1 and 750 ms leaves 9250 to 9999 ms, which getGapTime truncates to
        // "00:09" (9999 gives "00:09" below).
        assertEquals("00:09", last.get("remainingTime"));
    }

    @Test
    public void playCutVoiceRejectsBeginAfterEndAndPlaysTheClipOnceItsPlayerIsPrepared() {
        List<MediaPlayer> players = emulated();
        // begin 3.0 is after end 1.0, so the call must fail with code "Exception" and this
        // message.
        Recorded bad = send("audioForUser", "playCutVoice", Map.of("url", "https://example.com/u.mp3", "begin", 3.0, "end", 1.0));
        assertEquals("Exception", bad.code);
        assertEquals("剪切播放音频，开始时间不能大于结束时间", bad.message);
        for (String channel : Arrays.asList("audioForUser", "audioForLocal", "audioForWord")) {
            Recorded good = send(channel, "playCutVoice", Map.of("url", "https://example.com/u.mp3", "begin", 1.0, "end", 2.0));
            // With no preparation delay, 100 ms is enough to prepare, seek to begin (1.0 s, so
            // position at least 1000 ms) and start.
            Channels.run(100);
            assertNull(channel, good.code);
            MediaPlayer player = players.get(players.size() - 1);
            assertTrue(channel, player.isPlaying() && player.getCurrentPosition() >= 1000);
            // The clip is 1 s long; up to 20 rounds of 100 ms give it 2 s to stop at its end.
            for (int i = 0; i < 20 && player.isPlaying(); i++) {
                Channels.run(100);
            }
            Channels.run(100);
            // toDart is not cleared between channels, so each is filtered by name; exactly one
            // "stop" means the clip's end is reported once.
            assertEquals(channel, List.of("stop"), toDart.stream().filter(m -> m[0].equals(channel) && m[1].equals("playStatus")).map(m -> m[2]).toList());
        }
    }

    @Test
    public void listPauseAfterCompletionLeavesTheReleasedPlayerAlone() {
        emulated();
        send("audioForList", "setupPlayAudio", Map.of("urlStr", "https://example.com/l.mp3"));
        // Moves only the main looper's clock 11 s, past the 10 s duration, so completion runs
        // before pause is called.
        ShadowLooper.idleMainLooper(11000); // past the end of the ten-second track
        assertNull(send("audioForList", "pause", new HashMap<>()).code);
    }

    @Test
    @Config(shadows = Launch.DevicePlayer.class)
    public void audioAnswersEachCallKeepsAPausedTrackPausedAndReleasesTheOldTrack() {
        List<MediaPlayer> players = emulated();
        // One map serves all five methods; each reads only the keys it needs.
        Map<String, Object> args = Channels.args("urlStr", "https://example.com/a.mp3", "autoPlay", "yes", "progressNumber", 100.0, "speed", "1.5");
        for (String method : Arrays.asList("setupPlayAudio", "play", "slide", "pause", "changeSpeed")) {
            Channels.Reply reply = Channels.call("audio", method, args);
            Channels.run(100);
            // Channels.call waits up to 5 s; each method must answer with success.
            assertTrue(method, reply.done && reply.failure == null);
        }
        // pause followed by changeSpeed must leave the track paused.
        assertFalse(players.get(0).isPlaying());
        assertTrue(Channels.call("audio", "setupPlayAudio", args).done);
        // A second setup must release the first player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void localSetupReleasesTheOldPlayerRunsOneTimerAndReportsABadSource() {
        List<MediaPlayer> players = emulated();
        send("audioForLocal", "setupPlayAudio", Map.of("urlStr", "https://example.com/c.mp3", "autoPlay", "yes"));
        Channels.run(100);
        // Two pause/play toggles; each play could start a progress timer.
        for (int i = 0; i < 2; i++) {
            send("audioForLocal", "pause", Map.of());
            send("audioForLocal", "play", Map.of());
        }
        Channels.run(100);
        // Cleared so the next count covers only the following 500 ms.
        toDart.clear();
        Channels.run(500);
        // Fewer than 9 messages in 500 ms bounds how many progress timers the toggling may leave
        // running.
        assertTrue(toDart.size() + " updates", toDart.size() < 9);
        send("audioForLocal", "setupPlayAudio", Map.of("urlStr", "https://example.com/d.mp3"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Makes setting this url as a data source throw IOException, so setup must reply with code
        // "IOException".
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://example.com/bad.mp3"), new IOException("bad"));
        assertEquals("IOException", send("audioForLocal", "setupPlayAudio", Map.of("urlStr", "https://example.com/bad.mp3")).code);
        // play after the failed setup also reports "IOException".
        assertEquals("IOException", send("audioForLocal", "play", Map.of()).code);
    }

    @Test
    public void clipsPauseAtTheirEndAndPlayersAreReleasedBeforeNewOnes() throws Exception {
        List<MediaPlayer> players = emulated();
        List<Throwable> crashes = new ArrayList<>();
        // Catches exceptions thrown on worker threads, which would not fail the test otherwise;
        // reset before asserting so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A 300 ms clip, from 1.0 s to 1.3 s.
        Map<String, Object> clip = Map.of("url", "https://example.com/u.mp3", "begin", 1.0, "end", 1.3);
        send("audioForUser", "playCutVoice", clip);
        // At least 2 rounds (200 ms) so the player exists and starts, then until it stops, 2 s at
        // most.
        for (int i = 0; i < 20 && (i < 2 || players.get(0).isPlaying()); i++) {
            Channels.run(100);
        }
        Channels.run(200);
        // play after the clip stopped must resume the same first player.
        assertNull(send("audioForUser", "play", Map.of()).code);
        assertTrue(players.get(0).isPlaying());
        send("audioForUser", "playCutVoice", clip);
        Channels.run(100);
        send("audioForUser", "destroy", Map.of());
        // 300 ms after destroy lets any timer still scheduled run against the released player; a
        // crash there lands in crashes.
        Channels.run(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        assertNull(send("audioForUser", "pause", Map.of()).code);
        // pause and a repeated destroy after destroy must still answer without error.
        assertNull(send("audioForUser", "destroy", Map.of()).code);

        send("audioForList", "playCutVoice", clip);
        send("audioForList", "playCutVoice", clip);
        // Players 0 and 1 came from the two audioForUser clips, so index 2 is the first
        // audioForList clip, released when the second starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
        send("audioForList", "destroy", Map.of());

        // A local server with one empty response queued for each of the two setups.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            Channels.call("audioForWord", "setupPlayAudio", Map.of("urlStr", server.url("/w1.mp3").toString()));
            Channels.run(100);
            send("audioForWord", "pause", Map.of());
            assertTrue(Channels.call("audioForWord", "setupPlayAudio", Map.of("urlStr", server.url("/w2.mp3").toString())).done);
            // Players 0 to 3 came from the clips above, so index 4 is the first audioForWord
            // player, released by the second setup even after pause.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(4)).getState());
            send("audioForWord", "destroy", Map.of());
        }
    }

    /** Players that keep Android's state rules, as they are created. */
    private static List<MediaPlayer> emulated() {
        // Synchronized since the create listener may run on worker threads; each call replaces the
        // listener, so the list sees only players created afterwards.
        List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Calls made in a wrong player state behave as on a device instead of being ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        return players;
    }

    @Test
    public void recordTwiceWritesWavAndZip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NativePageActivity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Writes 16-bit little-endian samples of a 440 Hz tone at 48000 samples a second;
                // i + 1 < size skips a trailing odd byte.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short value = (short) (Math.sin(2 * Math.PI * 440 * sample / 48000.0) * 8000);
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                LockSupport.parkNanos(3_000_000); // about real time at 96000 bytes a second
                // Reports only whole samples: a size of 7 returns 6.
                return size - size % 2;
            }
        });
        send("record", "setupRecord", new HashMap<>());
        // The second record call with the same questionId stops the session the first one started.
        send("record", "record", Map.of("questionId", "7"));
        Channels.run(300);
        send("record", "record", Map.of("questionId", "7"));
        // Waits up to 100 rounds of 50 ms, 5 s, for the stop report.
        for (int i = 0; i < 100 && sent("record", "recordStatus").isEmpty(); i++) {
            Channels.run(50);
        }
        Map<?, ?> status = sent("record", "recordStatus").get(0);
        assertEquals("stop", status.get("status"));
        assertEquals("7", status.get("questionId"));
        Map<?, ?> files = (Map<?, ?>) status.get("arguments");
        String wavPath = (String) files.get("localUrl");
        assertTrue(wavPath, wavPath.endsWith("/AudioRecord2/record.wav"));
        // The zip sits beside the wav with the same name; "url" is the zip path, "localUrl" the
        // wav.
        assertEquals(wavPath.replaceAll("\\.wav$", ".zip"), files.get("url"));

        byte[] wav = Files.readAllBytes(new File(wavPath).toPath());
        // The header is 44 bytes, so anything longer holds samples.
        assertTrue("no samples", wav.length > 44);
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // RIFF size excludes the 8 bytes of "RIFF" and the size field itself.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        // Format 1 is PCM; mono at offset 22.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(48000, header.getInt(24));
        // Byte rate 96000 = 48000 samples × 1 channel × 2 bytes; block align at 32 is 2 bytes.
        assertEquals(96000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        // The data chunk size at offset 40 covers every byte after the 44-byte header.
        assertEquals(wav.length - 44, header.getInt(40));
        try (ZipFile zip = new ZipFile((String) files.get("url"))) {
            assertEquals(1, zip.size());
            ZipEntry entry = zip.getEntry("record.wav");
            assertNotNull(entry);
            // The zip holds only record.wav, with the wav file's full uncompressed length.
            assertEquals(wav.length, entry.getSize());
        }
    }

    @Test
    public void recordStoppedAndStartedAtOnceReportsEachSessionAndAFailedOneReportsError() throws Exception {
        Robolectric.buildActivity(NativePageActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Returns size without writing, so the recording holds whatever the buffer held.
                LockSupport.parkNanos(3_000_000);
                return size;
            }
        });
        send("record", "setupRecord", new HashMap<>());
        send("record", "record", Map.of("questionId", "7"));
        Channels.run(300);
        send("record", "record", Map.of("questionId", "7"));
        // Stops session 7 and starts session 8 straight away.
        send("record", "record", Map.of("questionId", "8")); // the next one starts at once
        Channels.run(300);
        List<Map<?, ?>> statuses = sent("record", "recordStatus");
        // After 300 ms only session 7 has reported; the running session 8 has not.
        assertEquals(1, statuses.size());
        assertEquals("7", statuses.get(0).get("questionId"));
        String wav = (String) ((Map<?, ?>) statuses.get(0).get("arguments")).get("localUrl");
        // A player opening this recorded file now throws, and the test expects that to turn the
        // next stop report into an error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav), new IOException("unreadable"));
        send("record", "record", Map.of("questionId", "8"));
        for (int i = 0; i < 100 && sent("record", "recordStatus").size() < 2; i++) {
            Channels.run(50);
        }
        // The error report carries only status and questionId, no file paths.
        assertEquals(Map.of("status", "error", "questionId", "8"), sent("record", "recordStatus").get(1));
    }

    @Test
    @Config(shadows = Launch.DevicePlayer.class)
    public void mediaPlayerApiResumesAfterPauseReleasesTheOldPlayerAndPlaysTheClipOncePrepared() throws Exception {
        List<MediaPlayer> players = emulated();
        // A channel named "player" on the same messenger, so messages MediaPlayerApi sends land in
        // toDart under that name.
        MethodChannel channel = new MethodChannel(FlutterBoostPlugin.singleton().messenger(), "player");
        // onMethodCall is called directly, not through the messenger; replies are discarded.
        MediaPlayerApi.onMethodCall(channel, new MethodCall("setupPlayAudio", Map.of("urlStr", "https://example.com/a.mp3")), new Recorded());
        Channels.run(100);
        MediaPlayer first = players.get(0);
        MediaPlayerApi.onMethodCall(channel, new MethodCall("pause", Map.of()), new Recorded());
        MediaPlayerApi.onMethodCall(channel, new MethodCall("play", Map.of()), new Recorded());
        // play after pause resumes the existing player rather than creating one.
        assertTrue(first.isPlaying());
        MediaPlayerApi.onMethodCall(channel, new MethodCall("pause", Map.of()), new Recorded());
        MediaPlayerApi.onMethodCall(channel, new MethodCall("changeSpeed", Map.of("speed", "1.5")), new Recorded());
        // changeSpeed while paused must not start playback.
        assertFalse(first.isPlaying());
        MediaPlayerApi.onMethodCall(channel, new MethodCall("playCutVoice", Map.of("url", "https://example.com/a.mp3", "begin", 1.0, "end", 2.0)), new Recorded());
        // playCutVoice releases the previous player before the clip's player is prepared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        Channels.run(100);
        MediaPlayer clip = players.get(players.size() - 1);
        assertTrue(clip.isPlaying() && clip.getCurrentPosition() >= 1000);
        for (int i = 0; i < 20 && clip.isPlaying(); i++) {
            Channels.run(100);
        }
        Channels.run(100);
        // Only one "stop" for the clip's end reaches the "player" channel.
        assertEquals(List.of("stop"), toDart.stream().filter(m -> m[0].equals("player") && m[1].equals("playStatus")).map(m -> m[2]).toList());
        MediaPlayerApi.onMethodCall(channel, new MethodCall("destroy", Map.of()), new Recorded());
    }

    @Test
    public void prefsKeepListsUnderFlutterKeysAndTimesFormatAsMinutesSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> list = Arrays.asList("13800138000", "secret", "cn");
        SharedPreferenceUtil.Companion.saveListString(app, "tC_list", list);
        assertEquals(list, SharedPreferenceUtil.Companion.getListString(app, "tC_list"));
        Map<String, ?> raw = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getAll();
        // The list is stored in the file Flutter's preferences use, under its key with a
        // "flutter." prefix, as the only entry.
        assertEquals(Collections.singleton("flutter.tC_list"), raw.keySet());
        // A key never saved gives null, not an empty list.
        assertNull(SharedPreferenceUtil.Companion.getListString(app, "tC_missing"));

        // Milliseconds to "MM:SS", truncating: 9999 ms is 9 s, "00:09".
        assertEquals("00:00", TimeUtil.getGapTime(0));
        assertEquals("00:09", TimeUtil.getGapTime(9999));
        assertEquals("01:30", TimeUtil.getGapTime(90000));
        // 3723000 ms is 62 min 3 s; minutes do not roll over into hours.
        assertEquals("62:03", TimeUtil.getGapTime(3723000));
    }

    private List<Map<?, ?>> sent(String channel, String method) {
        List<Map<?, ?>> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock held by hand.
        synchronized (toDart) {
            for (Object[] message : toDart) {
                if (message[0].equals(channel) && message[1].equals(method)) {
                    found.add((Map<?, ?>) message[2]);
                }
            }
        }
        // Arguments in the order the app sent them.
        return found;
    }

    /** Calls the channel as Dart does, without waiting: only a failure is kept. */
    private static Recorded send(String channel, String method, Map<String, ?> args) {
        Recorded result = new Recorded();
        // Copies args into a HashMap, as Flutter's codec delivers them, and fails the test unless
        // call returns true.
        assertTrue(FlutterBoostPlugin.singleton().messenger().call(channel, method, new HashMap<>(args), result));
        return result;
    }

    /**
     * code stays null on success and also while no reply has come yet, since send does not wait.
     */
    private static final class Recorded implements MethodChannel.Result {
        String code;
        String message;

        @Override public void success(Object result) {
        }

        @Override public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
        }

        @Override public void notImplemented() {
            // Marks unknown methods as failures too, so assertNull on code catches them.
            code = "notImplemented";
        }
    }
}
