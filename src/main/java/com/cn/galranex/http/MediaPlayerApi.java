package com.cn.galranex.http;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.cn.galranex.GalranexApplication;
import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.TimeUtil;
import com.danikula.videocache.HttpProxyCacheServer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Flutter audio bridge kept entirely in static state, so there is at most one MediaPlayer per
 * process. Events go back on the channel passed to the most recent call.
 */
public class MediaPlayerApi {
    private static String TAG = MediaPlayerApi.class.getSimpleName() + ">>>";
    private static MediaPlayer mediaPlayer;

    private static String sourceUrl = "";
    private static HttpProxyCacheServer proxy;
    private static MethodChannel audioMethodChannel;
    /** Set by "pause", so that "play" resumes the paused player. */
    private static boolean isPaused = false;

    static {
        // Looked up once, when the class is first loaded, from the application context.
        proxy = GalranexApplication.getProxy(GalranexApplication.getContext());
    }

    public static void onMethodCall(MethodChannel audioMethodChannel, MethodCall call, MethodChannel.Result result) throws Exception {
        // Stored so the listeners and timers set up later report on the channel of the latest
        // call.
        MediaPlayerApi.audioMethodChannel = audioMethodChannel;
        if (call.method.equals("setupPlayAudio")) {
            initMediaPlayer(call.argument("urlStr"));
        } else if (call.method.equals("play")) {
            // Playback starts on its own once the player is prepared; after a pause this resumes it.
            if (isPaused && mediaPlayer != null) {
                mediaPlayer.start();
                isPaused = false;
            }
        } else if (call.method.equals("pause")) {
            LogUtil.printALogI(TAG, "pause>>>>>>>>>>> " + "pause-------------------------------------------");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                LogUtil.printALogI(TAG, "position>>>>>>>>>>>>..." + mediaPlayer.getCurrentPosition());
                mediaPlayer.pause();
                isPaused = true;
            }
        } else if (call.method.equals("slide")) {
            // Checked before unboxing into a double, because a null argument would throw
            // NullPointerException on unboxing.
            if (call.argument("progressNumber") != null) {
                double progressNumber = call.argument("progressNumber");
                slideSeekTo(progressNumber);
                LogUtil.printALogI(TAG, "拖动进度条---->" + progressNumber);
            } else {
                LogUtil.printALogI(TAG, "onMethodCall: 获取音频播放进度条位置失败！！！");
            }
        } else if (call.method.equals("destroy")) {
            onDestroy();
        } else if (call.method.equals("changeSpeed")) {
            // The speed arrives as a string. If it is missing or not a number, parseFloat throws
            // and the exception leaves onMethodCall.
            String speed = call.argument("speed");
            if (setPlaySpeed(Float.parseFloat(speed))) {
                LogUtil.printALogI(TAG, "onMethodCall: 音频播放倍数设置成功-" + speed);
            } else {
                LogUtil.printALogI(TAG, "onMethodCall: 音频播放倍数设置失败-" + speed);
            }
        } else if (call.method.equals("playCutVoice")) {
            String url = call.argument("url");
            // These are unboxed when passed to playCutVoice, so a missing begin or end throws
            // NullPointerException.
            Double begin = call.argument("begin");
            Double end = call.argument("end");
            playCutVoice(url, begin, end);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Releases any previous player first. A data source that cannot be set is thrown to the caller.
     */
    private static void initMediaPlayer(String url) throws IOException {
        try {
            onDestroy();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync(); // 异步加载音频
            // Reports progress 0 and the full duration as the remaining time, then starts
            // playback. This is why "play" acts only after a pause.
            mediaPlayer.setOnPreparedListener(player -> {
                LogUtil.printALogI(TAG, "音频加载完毕。duration>>>>>>>>>>>>>>>>>>>>>>.." + player.getDuration());
                HashMap<String, String> params = new HashMap<>();
                String remainingTime = TimeUtil.getGapTime(player.getDuration());
                params.put("updateProgressNumber", "0");
                params.put("remainingTime", remainingTime);
                audioMethodChannel.invokeMethod("updateProgressNumber", params);
                LogUtil.printALogI(TAG, "duration>>>>" + TimeUtil.getGapTime(player.getDuration()));
                player.start(); // 开始播放音频
            });
            // After sending "stop", the player is released and the field is set to null, so later
            // calls find no player.
            mediaPlayer.setOnCompletionListener(player -> {
                audioMethodChannel.invokeMethod("playStatus", "stop");
                LogUtil.printALogI(TAG, "音频播放完毕");
                // 释放MediaPlayer对象，避免内存泄漏
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            });

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void mediaPlayerListener() {
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            audioMethodChannel.invokeMethod("playStatus", "stop");
            LogUtil.printALogI(TAG, "音频播放完毕");

        });
    }

    /**
     * Reports progress every 1000 ms. The timer cancels itself once the player is gone or not
     * playing.
     */
    private static void updateProgressNumber() {
        Timer timer = new Timer();
        long delay = 0;
        long interval = 1000; // 每秒更新一次进度
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    HandlerUtil.runOnUiThread(() -> {
                        HashMap<String, String> params = new HashMap<>();
                        int duration = mediaPlayer.getDuration();
                        int delta = duration - mediaPlayer.getCurrentPosition();
                        // Progress is per-mille and uses long division before the conversion to
                        // double. For example, 30,500 ms of 120,000 ms gives 254, not 254.17.
                        double progressNumber = getCurrentPosition() * 1000 / duration;
                        LogUtil.printALogI(TAG, "progressNumber-->" + progressNumber);
                        String remainingTime = TimeUtil.getGapTime(delta);
                        params.put("updateProgressNumber", String.valueOf(progressNumber));
                        params.put("remainingTime", remainingTime);
                        audioMethodChannel.invokeMethod("updateProgressNumber", params);
                    });
                } else {
                    timer.cancel();
                }
            }
        }, delay, interval);
    }

    /**
     * Returns 0 when there is no player.
     */
    private static long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    private static long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    private static void slideSeekTo(double progress) {
        if (mediaPlayer != null) {
            // Progress is per-mille (0–1000). For example, 250 of a 120,000 ms track seeks to
            // 30,000 ms.
            int positionMs = (int) (getDuration() * (progress / 1000));
            mediaPlayer.seekTo(positionMs);
        }
    }

    /**
     * Releases the player in any state: playing, paused, preparing or stopped after a cut.
     */
    private static void onDestroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isPaused = false;
        }
    }

    /**
     * PlaybackParams needs API 23. On older devices, or when there is no player, this returns false
     * and the speed is left as it was.
     */
    private static boolean setPlaySpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null) {
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
            // A non-zero speed starts a prepared player, so a paused track is paused again.
            if (isPaused) {
                mediaPlayer.pause();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * begin and end are in seconds. They are converted to milliseconds by truncation, so 1.5
     * becomes 1500. Equal values are allowed.
     */
    private static void playCutVoice(String url, double begin, double end) throws Exception {
        LogUtil.printALogI(TAG, "cutAudio: 音频地址-->" + url);
        //强化逻辑复用，保证只有一个播放器。
        onDestroy();
        initMediaPlayer(url);

        int beginMs = (int) (begin * 1000);
        int endMs = (int) (end * 1000);
        // This check runs after the new player has already been created.
        if (beginMs > endMs) {
            throw new Exception("剪切播放音频，开始时间不能大于结束时间");
        }
        // Seeking and starting wait until the new player is prepared; this listener replaces the
        // one initMediaPlayer set.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.seekTo(beginMs);
            mp.start();

            // Polls every 100 ms, so the cut can run up to about 100 ms past end. The timer cancels
            // itself once playback is no longer running, including after the stop below, and once
            // its player has been released on the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mp.isPlaying()) {
                            int pos = mp.getCurrentPosition();
                            if (pos > endMs) {
                                mp.stop();
                                // Flutter channel calls must run on the platform main thread, and
                                // this TimerTask runs on the timer's own thread.
                                HandlerUtil.runOnUiThread(()->{audioMethodChannel.invokeMethod("playStatus", "stop");});
                            }

                        } else {
                            timer.cancel();
                        }
                    } catch (IllegalStateException e) {
                        timer.cancel();
                    }
                }
            }, 0, 100);
        });
    }


}
