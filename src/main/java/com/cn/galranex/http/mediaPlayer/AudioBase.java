/*
 * Plays audio through one Android MediaPlayer that a Flutter MethodChannel controls, and reports
 * progress and play status back over the same channel. init releases any current player, builds a
 * new one from a URL (optionally through the caching proxy) and prepares it asynchronously,
 * attaching the prepared, completion and error listeners that subclasses supply through the three
 * abstract factory methods. play, pause, seekTo and setPlaySpeed then act on that player.
 * playFixed rebuilds the player and, once it is prepared, plays a window given in seconds, polling
 * every 100 ms to pause it past the end. Progress goes to Flutter as a per-mille value plus
 * formatted remaining time.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;

import com.cn.galranex.GalranexApplication;
import com.cn.galranex.interfaces.IMethodChannel;
import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.TimeUtil;
import com.danikula.videocache.HttpProxyCacheServer;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description: 播放音频基类
 */
public abstract class AudioBase implements IMethodChannel, IMediaPlayerBehavior {

    /**
     * Not final; AudioForList hides it with its own TAG constant.
     */
    protected static String TAG = "Pte-Audio";
    /**
     * Volatile so that the reference set by init and the null written by destroy are visible to
     * listener and timer threads.
     */
    protected volatile MediaPlayer mMediaPlayer;

    /**
     * Method names Flutter sends; subclasses switch on these in onMethodCall.
     */
    protected static final String SETUP_PLAY_AUDIO = "setupPlayAudio";
    protected static final String PLAY_CUT_VOICE = "playCutVoice";
    protected static final String PLAY = "play";
    protected static final String PAUSE = "pause";
    protected static final String SLIDE = "slide";
    protected static final String DESTROY = "destroy";
    protected static final String CHANGE_SPEED = "changeSpeed";//改变播放速度

    /**
     * 视频代理，带缓存视频
     */
    protected static HttpProxyCacheServer proxy = GalranexApplication.getProxy(GalranexApplication.getContext());


    /**
     * 获取总时长
     *
     * @return
     */
    protected long getDuration(MediaPlayer mediaPlayer) {
        // Returns 0 when there is no player; MediaPlayer's int milliseconds are widened to long.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }


    /**
     * 获取当前位置
     *
     * @return
     */
    private long getCurrentPosition(MediaPlayer mediaPlayer) {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 初始化进度条的进度和剩余时间
     *
     * @param methodChannel
     * @param mediaPlayer
     */
    protected void setInitProgressNumber(MethodChannel methodChannel, MediaPlayer mediaPlayer) {
        // Reports progress 0 with the whole duration as remaining time; mediaPlayer is
        // dereferenced without a null check, so it must be non-null.
        Map<String, String> map = new HashMap<>();
        map.put("updateProgressNumber", "0");
        map.put("remainingTime", TimeUtil.getGapTime(mediaPlayer.getDuration()));

        methodChannel.invokeMethod("updateProgressNumber", map);
    }


    /**
     * 更新原生进度条的进度
     *
     * @param audioMethodChannel 方法通道
     * @param mediaPlayer        媒体播放对象
     */
    protected void updateProgressNumber(MethodChannel audioMethodChannel, MediaPlayer mediaPlayer) {
        // Posted to the UI thread because Flutter platform channel calls must be made on the main
        // thread.
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    return;
                }
                try {
                    int duration = mediaPlayer.getDuration();
                    int position = mediaPlayer.getCurrentPosition();
                    position = Math.max(position, 0);
                    // position now holds the remaining milliseconds: duration 120000 and current
                    // 30000 give 90000.
                    position = duration - position;

                    // Per-mille progress by long integer division: 30000 * 1000 / 120000 = 250. A
                    // duration of 0 throws ArithmeticException, which the catch below only logs.
                    double progressValue = getCurrentPosition(mediaPlayer) * 1000 / duration;
                    Map<String, String> map = new HashMap<>();
                    map.put("updateProgressNumber", progressValue + "");
                    map.put("remainingTime", TimeUtil.getGapTime(position));

                    audioMethodChannel.invokeMethod("updateProgressNumber", map);
                } catch (Exception e) {
                    LogUtil.printALogI(TAG, "updateProgressNumber 出错：" + e.toString());
                }
            }
        });
    }


    /**
     * 设置播放监听器
     *
     * @param audioMethodChannel
     * @param mediaPlayer
     */
    protected void mediaPlayerListener(MethodChannel audioMethodChannel, MediaPlayer mediaPlayer) {
        // On natural completion Flutter receives "playStatus" with "stop".
        mediaPlayer.setOnCompletionListener(player -> {
            audioMethodChannel.invokeMethod("playStatus", "stop");
            LogUtil.printALogI(TAG, "音频播放完毕");
        });

    }


    //############################################### IMediaPlayerBehavior接口的实现################################
    @Override
    public void init(boolean isProxy, boolean isLocalAudio, String audioUrl) throws IOException {
        LogUtil.printALogI(TAG, "init player");
        // A null or empty URL throws before any existing player is touched.
        if (TextUtils.isEmpty(audioUrl)) {
            throw new NullPointerException("audioUrl must not be null,please check it!");
        }
        LogUtil.printALogI(TAG, "audio url -->" + audioUrl);
        try {
            // An earlier player is released before the new one replaces it.
            destroy();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(isProxy ? proxy.getProxyUrl(audioUrl) : audioUrl);
            // Preparation runs in the background; the listeners set below receive its result.
            mMediaPlayer.prepareAsync();

            // Each build asks the subclass for new listeners; a null from setOnErrorListener
            // leaves no error listener attached.
            mMediaPlayer.setOnPreparedListener(setOnPreparedListener());
            mMediaPlayer.setOnCompletionListener(setOnCompletionListener());
            mMediaPlayer.setOnErrorListener(setOnErrorListener());

            LogUtil.printALogI(TAG, "mMediaPlayer is null?-->" + (mMediaPlayer == null));
        } catch (IOException e) {
            // A setDataSource failure releases the new, unprepared player and goes back to the
            // caller.
            e.printStackTrace();
            destroy();
            throw e;
        }
    }

    @Override
    public void seekTo(double progressNumber) {
        LogUtil.printALogI(TAG, "seekTo-->" + progressNumber);
        if (player() != null) {
            // progressNumber is per mille of the duration: 250 on a 120000 ms track seeks to 30000
            // ms.
            int positionMs = (int) ((progressNumber / 1000) * getDuration(player()));
            player().seekTo(positionMs);
        }
    }

    @Override
    public void play(MethodChannel audioMethodChannel) throws Exception {
        LogUtil.printALogI(TAG, "mMediaPlayer is null?-->" + (mMediaPlayer == null));
        // Start is skipped when there is no player or it is already playing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            LogUtil.printALogI(TAG, "play media start");
            mMediaPlayer.start();
        }
    }

    @Override
    public void playFixed(boolean isProxy, MethodChannel audioMethodChannel, String audioUrl, double begin, double end) throws Exception {
        LogUtil.printALogI(TAG, "playFixed cutAudio: 音频地址-->" + audioUrl);

        destroy();
        init(isProxy, false, audioUrl);

        // Seconds to milliseconds, truncated: begin 1.5 gives 1500, end 2.25 gives 2250.
        int from = (int) (begin * 1000);
        int to = (int) (end * 1000);
        if (from > to) {
            throw new Exception("剪切播放音频，开始时间不能大于结束时间");
        } else {
            LogUtil.printALogI(TAG, "playCutVoice: from--->" + from + "   to---->" + to);

            // Seeking and starting wait until init's player is prepared; this listener replaces
            // the one init set.
            player().setOnPreparedListener(mp -> {
                //剪切音频从这里开始播放
                mp.seekTo(from);
                mp.start();

                // Checks run on the timer's own thread every 100 ms from the first tick, so
                // playback can overrun `to` by up to about 100 ms. The status message is posted
                // back to the UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (mp.isPlaying()) {
                                if (mp.getCurrentPosition() > to) {
                                    // Paused, not stopped, so a later play can start it again.
                                    mp.pause();
                                    HandlerUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            audioMethodChannel.invokeMethod("playStatus", "stop");
                                        }
                                    });
                                }
                            } else {
                                // Once the player is no longer playing, including right after the
                                // pause above, the next tick ends the timer.
                                timer.cancel();
                            }
                        } catch (IllegalStateException e) {
                            // destroy or another clip has released this player.
                            timer.cancel();
                        }
                    }
                }, 0, 100);
            });
        }
    }

    @Override
    public void pause() {
        // Does nothing when nothing is playing, so repeated pauses are harmless.
        if (player() != null && player().isPlaying()) {
            LogUtil.printALogI(TAG, "pause>>>>>>>>>>> position------" + player().getCurrentPosition());
            player().pause();
        }
    }

    @Override
    public void destroy() {
        LogUtil.printALogI(TAG, "destroy");
        if (mMediaPlayer != null) {
            LogUtil.printALogI(TAG, "onDestroy: 音频播放器被回收了");
            // Stop, reset and release free the native player; nulling the field makes every later
            // null check skip it.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean setPlaySpeed(float speed) {
        LogUtil.printALogI(TAG, "setPlaySpeed");
        // PlaybackParams needs API 23 (M). Below that the speed is left unchanged and false tells
        // the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = mMediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mMediaPlayer.setPlaybackParams(playbackParams);
            return true;
        } else {
            return false;
        }
    }


    /** The player that init built; AudioForLocal and AudioForWord keep theirs in their own field. */
    protected MediaPlayer player() {
        // seekTo, pause and playFixed reach the player only through this method, so an override
        // redirects them to another field.
        return mMediaPlayer;
    }

    /**
     * Called by init each time it builds a player, so every player gets freshly created listeners.
     */
    public abstract MediaPlayer.OnPreparedListener setOnPreparedListener();

    public abstract MediaPlayer.OnCompletionListener setOnCompletionListener();

    public abstract MediaPlayer.OnErrorListener setOnErrorListener();
}
