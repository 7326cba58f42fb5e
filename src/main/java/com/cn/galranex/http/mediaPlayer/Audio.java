/*
 * Runs one shared MediaPlayer for a Flutter audio channel. onMethodCall maps each method name to
 * init, play, pause, seekTo, setPlaySpeed or destroy, and answers success once that step returns.
 * init prepares the track asynchronously. The prepared listener then marks isPrepare, reports
 * progress 0 with the full duration, and starts playback if autoplay was asked for, either by
 * setupPlayAudio or by a play call that arrived before preparation finished. While the track
 * plays, a 100 ms timer sends progress back through the channel and stops itself once playback
 * halts or the player is gone. The player and its flags are static, so every call reaches the same
 * player.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.TimeUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Audio extends AudioBase{
    private static final String TAG = Audio.class.getSimpleName() + ">>>";

    private static String _audioUrl;
    private static Timer _timer;
    private static MediaPlayer mMediaPlayer;
    /**
     * Set when play or the prepared listener starts playback, and cleared by pause, completion and
     * destroy. setPlaySpeed reads it to pause a prepared track again if it is not meant to be
     * playing.
     */
    private static boolean _isPlaying = false;
    private static boolean isPrepare = false;//当前音频是否已准备完成
    private static boolean mAutoPlay = false; //是否自动播放
    /**
     * Holds 0 when no progress timer is scheduled and 1 while one is, so updateProgressTimer never
     * runs two timers at once.
     */
    private static int timerStart = 0;

    /**
     * Replaced on every onMethodCall. The listeners read the channel from the latest call.
     */
    private MethodChannel audioMethodChannel;

    /**
     * Declared volatile so that the double-checked locking in getInstance only hands out a fully
     * constructed instance.
     */
    private static volatile Audio instance;

    private Audio() {
    }

    /**
     * 获取Audio实例 ,单例模式
     */
    public static Audio getInstance() {
        if (instance == null) {
            synchronized (Audio.class) {
                if (instance == null) {
                    instance = new Audio();
                }
            }
        }
        return instance;
    }

    @Override
    public void onMethodCall(MethodChannel audioMethodChannel,MethodCall call, MethodChannel.Result result) throws Exception {
        this.audioMethodChannel = audioMethodChannel;

        LogUtil.printALogI(TAG, "Audio,call method-->" + call.method);

        switch (call.method) {
            case "setupPlayAudio":  //加载音频
                // Both flags are cleared first because the new player is neither prepared nor
                // playing until its prepared listener runs.
                isPrepare = false;
                _isPlaying = false;

                String autoPlay = call.argument("autoPlay");
                LogUtil.printALogE(TAG, "autoPlay: " + autoPlay);
                // Only the exact string "yes" turns autoplay on. A missing argument leaves it off.
                mAutoPlay = TextUtils.equals(autoPlay, "yes");
                LogUtil.printALogE(TAG, "mAutoPlay: " + mAutoPlay);
                if (mMediaPlayer != null) {
                    // 加载新音频前释放已有的播放器
                    destroy();
                }
                _audioUrl = call.argument("urlStr");
                // If init throws, because the url is empty or the data source cannot be set, the
                // exception leaves onMethodCall and result.success is not reached.
                init(true, false, _audioUrl);
                result.success(null);
                break;

            case "play":    //播放音频
                try {
                    Log.d(TAG, "onMethodCall: 当前准备状态 " + isPrepare);
                    // Before preparation finishes, play only sets mAutoPlay, and the prepared
                    // listener starts playback later.
                    if (isPrepare) {
                        play(this.audioMethodChannel);
                        updateProgressTimer(audioMethodChannel, mMediaPlayer);
                    } else {
                        mAutoPlay = true;
                        LogUtil.printALogI(TAG, "音频还在加载中。。。" + call.method);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.success(null);
                break;

            case "pause":   //暂停播放
                pause();
                result.success(null);
                break;

            case "slide":   //slide play
                // The value is on the 0 to 1000 scale that seekTo expects.
                Double progressNumber = call.argument("progressNumber");
                if (progressNumber != null) {
                    seekTo(progressNumber);
                    LogUtil.printALogI(TAG, "拖动进度条-->" + progressNumber);
                } else {
                    LogUtil.printALogI(TAG, "onMethodCall: 获取音频播放进度条位置失败！！！");
                }
                result.success(null);
                break;
            case "destroy":
                destroy();
                result.success(null);
                break;
            case "changeSpeed": //播放速度
                String speed = call.argument("speed");
                // A missing or empty speed skips the change. A non-numeric speed throws
                // NumberFormatException out of onMethodCall before result.success is reached.
                if (!TextUtils.isEmpty(speed)) {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        if (setPlaySpeed(Float.parseFloat(speed))) {
                            LogUtil.printALogI(TAG, "onMethodCall: 音频播放倍数设置成功-" + speed);
                        } else {
                            LogUtil.printALogI(TAG, "onMethodCall: 音频播放倍数设置失败-" + speed);
                        }
                    } else {
                        if (setPlaySpeed(Float.parseFloat(speed))) {
                            LogUtil.printALogI(TAG, "onMethodCall: 音频播放倍数设置成功-" + speed);
                        } else {
                            LogUtil.printALogI(TAG, "onMethodCall: 音频播放倍数设置失败-" + speed);
                        }
                    }
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void init(boolean isProxy, boolean mCache, String audioUrl) throws IOException {
        LogUtil.printALogI(TAG, "init player");
        // An empty or null url is rejected before any player is created.
        if (TextUtils.isEmpty(audioUrl)) {
            throw new NullPointerException("audioUrl must not be null,please check it!");
        }

        LogUtil.printALogI(TAG, "audio url -->" + audioUrl);

        try {
            mMediaPlayer = new MediaPlayer();
            // With isProxy set, the player reads through proxy.getProxyUrl instead of the raw url.
            // setupPlayAudio always passes true here.
            mMediaPlayer.setDataSource(isProxy ? proxy.getProxyUrl(audioUrl) : audioUrl); //getProxy -- proxyUrl
            mMediaPlayer.prepareAsync(); // 异步加载音频
            // The listeners are attached after prepareAsync has returned. Preparation completes
            // later and is reported through the prepared listener.
            mMediaPlayer.setOnPreparedListener(setOnPreparedListener());
            mMediaPlayer.setOnCompletionListener(setOnCompletionListener());
            mMediaPlayer.setOnErrorListener(setOnErrorListener());
            LogUtil.printALogI(TAG, "mMediaPlayer is null?-->" + (mMediaPlayer == null));
        } catch (IOException e) {
            e.printStackTrace();
            // The unprepared player is released and the failure goes back to the caller.
            destroy();
            throw e;
        }
    }


    @Override
    public boolean setPlaySpeed(float speed) {
        LogUtil.printALogI(TAG, "setPlaySpeed");
        // Needs mMediaPlayer to be non-null and API 23 or higher. Without a player or on older
        // devices it returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mMediaPlayer != null) {
            PlaybackParams playbackParams = mMediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mMediaPlayer.setPlaybackParams(playbackParams);
            // A non-zero speed starts a prepared player, so a paused track is paused again.
            if (!_isPlaying && isPrepare) {
                mMediaPlayer.pause();
            }
            Log.d(TAG, "setPlaySpeed: 当前setPlaySpeed播放进度" + _isPlaying);
            // Progress reporting is restarted because a speed change can resume playback. If the
            // player is not playing, the timer cancels itself on its first tick.
            updateProgressTimer(audioMethodChannel, mMediaPlayer);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void play(MethodChannel audioMethodChannel) throws Exception {
        LogUtil.printALogI(TAG, "mMediaPlayer is null?-->" + (mMediaPlayer == null));
        // A play call while the track is already playing does nothing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            LogUtil.printALogI(TAG, "play media start");
            mMediaPlayer.start();
            _isPlaying = true;
        }
    }

    /*
     * 滑动slider
     */
    @Override
    public void seekTo(double progress) {
        LogUtil.printALogI(TAG, "seekTo-->" + progress);
        if (mMediaPlayer != null) {
            // progress is in thousandths of the duration. For example, with a 200000 ms track, a
            // progress of 250 gives 200000 * 0.25 = 50000 ms.
            int positionMs = (int) (getDuration(mMediaPlayer) * (progress / 1000));
            mMediaPlayer.seekTo(positionMs);
        }
    }

    /**
     * Schedules a background timer that calls updateProgressNumber every 100 ms while the player
     * plays. Any tick that finds no player, a stopped player, or an IllegalStateException cancels
     * the timer and resets timerStart to 0, so the next play, prepare or speed change can start a
     * fresh timer.
     */
    private void updateProgressTimer(MethodChannel audioMethodChannel, MediaPlayer mediaPlayer) {
        if (timerStart == 0) {
            // Marked at once, so a second call before the first tick starts no second timer.
            timerStart = 1;
            _timer = new Timer();

            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The local copy keeps the null check and its later use on the same player.
                    MediaPlayer player = mMediaPlayer;
                    if (player == null) {
                        _timer.cancel();
                        timerStart = 0;
                    } else {
                        try {
                            if (player.isPlaying()) {
                                updateProgressNumber(audioMethodChannel, player);
                                timerStart = 1;
                            } else {
                                _timer.cancel();
                                timerStart = 0;
                            }
                        } catch (IllegalStateException e) {
                            Log.d(TAG, "run: >>> " + e.toString());
                            _timer.cancel();
                            timerStart = 0;
                        }
                    }
                }
            }, 0, 100);
        }

    }


    /*
     * 暂停
     */
    @Override
    public void pause() {
        Log.d(TAG, "pause: 暂停了");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            Log.d(TAG, "pause: 暂停了>>>>");
            LogUtil.printALogI(TAG, "pause>>>>>>>>>>> position------" + mMediaPlayer.getCurrentPosition());
            // Speed 0 is passed through setPlaySpeed before pause. Below API 23 that call returns
            // false, and only pause takes effect.
            setPlaySpeed(0);
            mMediaPlayer.pause();
            _isPlaying = false;
            // Flutter is told "stop" only when a playing track was actually paused.
            audioMethodChannel.invokeMethod("playStatus", "stop");
        }
    }

    @Override
    public MediaPlayer.OnPreparedListener setOnPreparedListener() {
        return mediaPlayer -> {
            // Readiness is marked first, so a later play call starts at once instead of being
            // deferred through mAutoPlay.
            isPrepare = true;
            LogUtil.printALogI(TAG, "音频加载完毕。duration>>>>>>>>>>>>>>>>>>>>>>.." + mediaPlayer.getDuration());
            HashMap<String, String> params = new HashMap<>();
            //计算剩余时间
            String remainingTime = TimeUtil.getGapTime(mediaPlayer.getDuration());
            params.put("updateProgressNumber", "0");
            params.put("remainingTime", remainingTime);
            audioMethodChannel.invokeMethod("updateProgressNumber", params);
            LogUtil.printALogI(TAG, "duraction>>>>" + TimeUtil.getGapTime(mediaPlayer.getDuration()));

            // mAutoPlay was set either by a "yes" in setupPlayAudio or by a play call that arrived
            // before preparation finished.
            if (mAutoPlay) {
                _isPlaying = true;
                mMediaPlayer.start();
                updateProgressTimer(audioMethodChannel, mMediaPlayer);
            }
        };
    }

    @Override
    public MediaPlayer.OnCompletionListener setOnCompletionListener() {
        return mediaPlayer -> {
            // The player is kept after completion. It is rewound to 0 and its progress is reset,
            // so the next play starts the track over.
            _isPlaying = false;
            // Any failure while reporting completion is only logged, so it does not leave the
            // listener.
            try {
                audioMethodChannel.invokeMethod("playStatus", "finished");
                LogUtil.printALogI(TAG, "音频播放完毕>>");
                seekTo(0);
                setInitProgressNumber(audioMethodChannel, mediaPlayer);
            } catch (Exception e) {
                LogUtil.printALogI(TAG, "音频播放完毕，但报错了>>> " + e.toString());
            }
        };

    }

    @Override
    public MediaPlayer.OnErrorListener setOnErrorListener() {
        return (mp, what, extra) -> {
            Log.d(TAG, "onError: 播放器出错。。。。");
            // reset returns the player to its idle state. Returning false makes MediaPlayer also
            // call the completion listener, which reports "finished".
            mMediaPlayer.reset();
            return false;
        };
    }

    @Override
    public void destroy() {
        // The player is paused if it is playing, then reset and released. Setting mMediaPlayer to
        // null lets a running progress timer cancel itself on its next tick.
        if (mMediaPlayer != null) {
            Log.d(TAG, "onDestroy: 音频播放器被回收了");
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            _isPlaying = false;
        }
    }
}
