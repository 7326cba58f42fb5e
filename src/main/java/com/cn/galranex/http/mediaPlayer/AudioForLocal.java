/*
 * Plays one audio URL at a time for a Flutter method channel, through a MediaPlayer kept in a
 * static field of the single instance. A "setupPlayAudio" call builds and synchronously prepares
 * the player through init. "play" starts it along with a 100 ms Timer that posts progress to the
 * UI thread, and completion or "destroy" stops the timer and resets the reported progress.
 * Progress moves both ways as a per-mille value from 0 to 1000 of the duration. Every callback and
 * progress update reports to the channel stored by the latest onMethodCall, so such a call must
 * come before any playback.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.TimeUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioForLocal extends AudioBase {

    /**
     * Set from the "autoPlay" argument of "setupPlayAudio". The prepared listener reads it to
     * decide whether to start playback on its own.
     */
    private boolean mAutoPlay;
    private static volatile AudioForLocal instance = null;
    private MethodChannel audioMethodChannel;
    /**
     * Static, so the player, the progress timer and the play flag are shared state, read from the
     * Timer thread as well as from the calling thread.
     */
    private static MediaPlayer mediaPlayer;
    private static Timer timer;
    /**
     * Becomes 1 once playback is started through startPlay or auto play, and 0 after completion or
     * "destroy". The progress task reports only while it is 1, and pausing leaves it at 1.
     */
    private static int isPlaying;
    /**
     * destroy sets this before releasing the player, so a running progress task sees it and
     * cancels its timer. init clears it again.
     */
    private boolean isDestroy;
    /**
     * Tag echoed back in every progress and status message. destroy sets it back to "0".
     */
    private static String subType = "0";
    private static int timerStart; //定时器开始标志。 0：停止，1：开始
    private static String _audioUrl; //音频播放地址

    private AudioForLocal() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one instance is created.
     */
    public static AudioForLocal getInstance() {
        if (instance == null) {
            synchronized (AudioForLocal.class) {
                if (instance == null) {
                    instance = new AudioForLocal();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(boolean isProxy, boolean hasHead, String url) throws IOException {
        LogUtil.printALogI(TAG, "init player");
        // A null or empty URL fails before the existing player is touched, so the current player
        // keeps running.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("audioUrl must not be null,please check it!");
        }
        LogUtil.printALogI(TAG, "audio url -->" + url);
        try {
            // Any previous player is released first, which also makes its progress timer cancel
            // itself on the next tick.
            if (mediaPlayer != null) {
                destroy();
            }
            isDestroy = false;
            _audioUrl = url;
            mediaPlayer = new MediaPlayer();
            // When isProxy is true, the player reads through the proxy URL instead of the given
            // one.
            mediaPlayer.setDataSource(isProxy ? proxy.getProxyUrl(url) : url);
            // prepare() blocks until the source is ready, so init returns only after the player is
            // prepared, or else it throws IOException.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(setOnPreparedListener());
            mediaPlayer.setOnCompletionListener(setOnCompletionListener());
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On a playback error the player is torn down and rebuilt from the last URL,
                    // always without the proxy.
                    destroy();
                    try {
                        init(false, true, _audioUrl);
                    } catch (IOException e) {
                        // init has printed it and left no player; completion reports "stop".
                    }
                    Log.d(TAG, "onError: 播放器出错。。。。");
                    return false;
                }
            });
            LogUtil.printALogI(TAG, "mediaPlayer is null?-->" + (mediaPlayer == null));
        } catch (IOException e) {
            // A player that cannot be opened or prepared is released and the failure goes back
            // to the caller.
            e.printStackTrace();
            destroy();
            throw e;
        }
    }

    @Override
    public void onMethodCall(MethodChannel channel, MethodCall call, MethodChannel.Result result) throws Exception {
        LogUtil.printALogI(TAG, "AudioForLocal");
        audioMethodChannel = channel;
        switch (call.method) {
            case "setupPlayAudio":
                // The subtype from the previous setup is kept when this argument is absent.
                if (call.argument("subtype") != null) subType = call.argument("subtype");
                String autoPlay = call.argument("autoPlay");
                LogUtil.printALogI(TAG, "autoPlay-->" + autoPlay);
                // Only the exact string "yes" turns auto play on; null or any other value turns it
                // off.
                if (TextUtils.equals(autoPlay, "yes")) {
                    mAutoPlay = true;
                } else {
                    mAutoPlay = false;
                }
                //先重置播放器
                if (mediaPlayer != null) mediaPlayer.reset();
                init(false, mAutoPlay, call.argument("urlStr"));
                result.success(null);
                break;
            case "play":
                LogUtil.printALogI(TAG, "play>>>>>>>>>> play-------------------------------------------");
                startPlay();
                result.success(null);
                break;
            case "pause":
                pause();
                result.success(null);
                break;
            case "slide":
                //拖动进度条跳转到指定位置
                Double progressNumber = call.argument("progressNumber");
                // A missing progressNumber leaves the position unchanged, but the call still
                // answers success.
                if (progressNumber != null) {
                    seekTo(progressNumber);
                    LogUtil.printALogI(TAG, "拖动进度条" + progressNumber);
                } else {
                    LogUtil.printALogI(TAG, "onMethodCall: 获取音频播放进度条位置失败！！！");
                }
                result.success(null);
                break;
            case "destroy":
                destroy();
                // Clears the play flag so no tick reports progress until play is called again.
                isPlaying = 0;
                result.success(null);
                break;
            case "playCutVoice": //裁剪音频，播放
                String audiourl = call.argument("url");
                Double begin = call.argument("begin");
                Double end = call.argument("end");
                // Cut playback runs only when both bounds are given, and the URL is passed on as
                // received, even if null. Success is answered either way.
                if (begin != null && end != null)
                    playFixed(false, channel, audiourl, begin, end);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() throws IOException {
        // After destroy the player is rebuilt from the last URL, so "play" works again without a
        // new "setupPlayAudio". If no URL was ever set, nothing happens.
        if (mediaPlayer == null && _audioUrl != null) init(false, true, _audioUrl);
        // A player that is already playing is skipped, so repeated "play" calls do not restart the
        // progress timer.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            //更新进度条
            updateProgressTimer();
            isPlaying = 1;
        }
    }

    /**
     * 定义一个定时器来定时更新进度条
     */
    private void updateProgressTimer() {
        // Runs on the Timer's own thread. The task cancels itself once the player is gone or
        // destroyed; the timer of an earlier start is cancelled here.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick reports only while the player exists, is not destroyed, was started and
                // is actually playing. A paused player keeps the timer alive, but no progress is
                // sent.
                if (mediaPlayer != null && !isDestroy) {
                    if (isPlaying == 1) {
                        if (mediaPlayer.isPlaying()) {
                            updateProgressNumber();
                            timerStart = 1;
                        }
                    }
                } else {
                    timer.cancel();
                    timerStart = 0;
                }

            }
        }, 0, 100);//每隔100毫秒，更新一次
    }

    protected void updateProgressNumber() {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    return;
                }
                // Despite the names, both the duration and the position are in milliseconds.
                int progressTimeSecond = mediaPlayer.getDuration();
                int remainingTimeSecond = progressTimeSecond - mediaPlayer.getCurrentPosition();
                // Per-mille progress is computed in long arithmetic and truncated before it widens
                // to double. A position of 50000 in a duration of 200000 gives 50000*1000/200000 =
                // 250.0, and a position of 1 in 3 ms gives 333.0.
                double progress = (getCurrentPosition(mediaPlayer) * 1000) / progressTimeSecond;
                LogUtil.printALogI(TAG, "progressNumber-->" + progress);
                //更新剩余时间
                Map<String, String> map = new HashMap<>();
                map.put("updateProgressNumber", String.valueOf(progress));
                map.put("remainingTime", TimeUtil.getGapTime(remainingTimeSecond));
                map.put("subType", subType);

                LogUtil.printALogE("updateProgressNumber:" + map.toString());
                // Uses the same method name as setInitProgressNumber, so the Flutter side receives
                // the initial and the running progress under one name.
                audioMethodChannel.invokeMethod("updateProgressNumber", map);
            }
        });
    }

    private long getCurrentPosition(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) return mediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public void destroy() {
        // Set before the null check, so even a call with no player marks the state destroyed for
        // any progress task still running.
        isDestroy = true;
        if (mediaPlayer == null) return;
        //先暂停
        LogUtil.printALogI(TAG, "暂停播放，并重置进度条");
        // The player is paused, rewound, stopped and reset before release. The field is then
        // cleared so that later calls see no player.
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);//播放条回到最开始位置
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        // The next session reports "0" unless its setup passes a subtype.
        subType = "0";
    }

    @Override
    protected MediaPlayer player() {
        return mediaPlayer;
    }

    /**
     * 音频加载完毕  回调
     */
    @Override
    public MediaPlayer.OnPreparedListener setOnPreparedListener() {
        return mp -> {
            LogUtil.printALogI(TAG, "音频加载完毕。duration>>>>>>>>>>>>>>>>>>>>>>" + mp.getDuration());
            //初始化进度条
            setInitProgressNumber();
            LogUtil.printALogI(TAG, "duraction>>>>" + TimeUtil.getGapTime(mp.getDuration()));
            LogUtil.printALogI(TAG, "mAutoPlay-->" + mAutoPlay);
            // Preparation starts playback only in auto play mode, setting the same timer and flag
            // that startPlay sets.
            if (mAutoPlay) {
                LogUtil.printALogI(TAG, "开始自动播放");
                mp.start();
                //更新进度条
                updateProgressTimer();
                isPlaying = 1;
            }
        };
    }

    /**
     * 播放完毕 回调
     */
    @Override
    public MediaPlayer.OnCompletionListener setOnCompletionListener() {
        return mp -> {
            // The timer is cancelled first so that no progress tick races the reset to 0 sent
            // below.
            if (timer != null) timer.cancel();
            timerStart = 0;

            Map<String, String> map = new HashMap<>();
            map.put("status", "stop");
            map.put("subType", subType);
            // The status goes out as a map that carries subType alongside "stop".
            audioMethodChannel.invokeMethod("playStatus", map);
            LogUtil.printALogI(TAG, "音频播放完毕");
            //把播放设为初始位置
            seekTo(0);
            //初始化进度条
            setInitProgressNumber();
            // Cleared last, so a tick from a timer still running skips reporting.
            isPlaying = 0;
        };
    }

    /**
     * 设置初始的进度条位置
     */
    protected void setInitProgressNumber() {
        // Copied to a local so that the null check and the later getDuration read the same player.
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) return;

        Map<String, String> map = new HashMap<>();
        map.put("updateProgressNumber", "0");
        // At the start, the remaining time is the whole duration.
        map.put("remainingTime", TimeUtil.getGapTime(mediaPlayer.getDuration()));
        map.put("subType", subType);

        audioMethodChannel.invokeMethod("updateProgressNumber", map);
    }

    @Override
    public void pause() {
        LogUtil.printALogI(TAG, "接收到站厅信息1");
        if (mediaPlayer != null) {
            LogUtil.printALogI(TAG, "接收到站厅信息2");
            LogUtil.printALogI(TAG, "pause>>>>>>>>>>> position------" + mediaPlayer.getCurrentPosition());
            // isPlaying stays at 1 and the timer keeps running, but the timer sends nothing until
            // playback resumes.
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(double progressNumber) {
        LogUtil.printALogI(TAG, "seekTo-->" + progressNumber);
        if (mediaPlayer != null) {
            // progressNumber is per-mille of the duration: 250 on a 200000 ms track seeks to
            // 200000 * 0.25 = 50000 ms. The value is not clamped.
            int positionMs = (int) (mediaPlayer.getDuration() * (progressNumber / 1000d));
            mediaPlayer.seekTo(positionMs);
        }
    }

    @Override
    public MediaPlayer.OnErrorListener setOnErrorListener() {
        // The error listener actually in use is the one init installs directly on the player.
        return null;
    }
}
