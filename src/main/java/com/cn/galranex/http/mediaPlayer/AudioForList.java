/*
 * Singleton player for list audio that answers the Flutter method calls on the channel passed in.
 * onMethodCall stores that channel and dispatches. Setup builds a proxied player that starts
 * itself once prepared. Pause also reports "stop", slide seeks by a per-mille value, destroy
 * releases the player, and playCutVoice plays a clip. Its playFixed override always goes through
 * the proxy and stops the clip once it passes the end. The static isDestroy flag, set by destroy
 * and cleared when a clip is prepared, tells the clip's polling timer that the player was
 * released. The completion listener built for init releases the player itself and clears
 * mMediaPlayer.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;
import android.util.Log;

import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.TimeUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description: 列表音频播放
 */
public class AudioForList extends AudioBase {
    private static final String TAG = AudioForList.class.getSimpleName() + ">>>";
    /**
     * Double-checked locking; volatile makes a fully built instance visible to other threads.
     */
    private static volatile AudioForList instance;
    /**
     * Set true by destroy and false when a clip's player is prepared; a clip timer that finds it
     * true cancels itself without touching the player.
     */
    private static boolean isDestroy = false;
    /**
     * Last channel from onMethodCall; the completion listener reports through it.
     */
    private MethodChannel audioMethodChannel;

    private AudioForList() {
    }

    public static AudioForList getInstance() {
        if (instance == null) {
            synchronized (AudioForList.class) {
                if (instance == null) {
                    instance = new AudioForList();
                }
            }
        }
        return instance;
    }

    //#################################### @IMethodChannel接口的实现 #################################

    @Override
    public void onMethodCall(MethodChannel audioMethodChannel, MethodCall call, MethodChannel.Result result) throws Exception {
        LogUtil.printALogI(TAG, "AudioForList,method call" + call.method);
        // Stored before dispatch so the listeners init creates in this call already report through
        // the current channel.
        this.audioMethodChannel = audioMethodChannel;
        String audioUrl = "";

        switch (call.method) {
            case SETUP_PLAY_AUDIO:
                audioUrl = call.argument("urlStr");
                // Always proxied. An exception from init propagates, and result.success is then
                // not reached.
                init(true, false, audioUrl);
                result.success(null);
                break;

            case PLAY:
                // 准备完成后自动播放，这里不做处理
                result.success(null);
                break;

            case PAUSE:
                pause();
                // "stop" is sent even when nothing was playing, because pause() then does nothing.
                audioMethodChannel.invokeMethod("playStatus", "stop");
                result.success(null);
                break;

            case SLIDE:
                // Per-mille position expected as a Double; when it is missing, the call is only
                // logged.
                Double progressNumber = call.argument("progressNumber");
                if (progressNumber != null) {
                    seekTo(progressNumber);
                    LogUtil.printALogI(TAG, "拖动进度条" + progressNumber);
                } else {
                    LogUtil.printALogI(TAG, "onMethodCall: 获取音频播放进度条位置失败！！！");
                }
                result.success(null);
                break;

            case DESTROY:
                destroy();
                result.success(null);
                break;

            case PLAY_CUT_VOICE:
                LogUtil.printALogI(TAG, "onMethodCall: 剪切音频收到的参数 " + call.arguments().toString());
                audioUrl = call.argument("url");
                Double begin = call.argument("begin");
                Double end = call.argument("end");

                // If begin or end is missing, nothing plays.
                if (begin != null && end != null) {
                    // isProxy false has no effect here, because this class's playFixed override
                    // always proxies.
                    playFixed(false, this.audioMethodChannel, audioUrl, begin, end);
                }
                result.success(null);
                break;

            default:
                result.notImplemented();
                break;
        }
    }


    @Override
    public void playFixed(boolean isProxy, MethodChannel audioMethodChannel, String audioUrl, double begin, double end) throws Exception {
        LogUtil.printALogI(TAG, "cutAudio: 音频地址");

        // This override always uses the proxy. The previous player is released first.
        String proxyUrl = proxy.getProxyUrl(audioUrl);
        destroy();
        // Built directly instead of through init, so the clip uses the listeners set below, not
        // this class's listener factories.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDataSource(proxyUrl);
        mMediaPlayer.prepareAsync();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.printALogI(TAG, "剪切练习集锦音频加载完毕。duration>>>>>>>>>>.." + mediaPlayer.getDuration());
                LogUtil.printALogI(TAG, "duraction>>>>" + TimeUtil.getGapTime(mediaPlayer.getDuration()));

                //初始化标志位
                isDestroy = false;
                // Seconds to milliseconds, truncated: begin 3.2 gives 3200.
                int from = (int) (begin * 1000);
                int to = (int) (end * 1000);
                if (from > to) {
                    try {
                        throw new Exception("剪切播放音频，开始时间不能大于结束时间");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.printALogI(TAG, "playCutVoice: from" + from);
                LogUtil.printALogI(TAG, "playCutVoice: to" + to);
                //剪切音频从这里开始播放
                mediaPlayer.seekTo(from);
                mediaPlayer.start();

                // Polls every 100 ms from the first tick on the timer thread; the stop can come up
                // to about 100 ms past `to`.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.printALogI(TAG, "check media release");
                        // True once destroy has run since this clip was prepared, so the released
                        // player is not queried.
                        if (!isDestroy) {
                            try {
                                if (mediaPlayer.isPlaying()) {
                                    if (mediaPlayer.getCurrentPosition() > to) {
                                        // Stopped rather than paused as in the base class; the
                                        // next tick sees it not playing and cancels the timer.
                                        mediaPlayer.stop();
                                        HandlerUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                audioMethodChannel.invokeMethod("playStatus", "stop");
                                            }
                                        });
                                    }
                                } else {
                                    timer.cancel();
                                }
                            } catch (IllegalStateException e) {
                                // Thrown when the player was released by another path between
                                // checks.
                                Log.d(TAG, "run: >>> " + e.toString());
                                timer.cancel();
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                }, 0, 100);
            }
        });

        //剪切播放音频时播放结束监听
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Clip completion only reports; the player is left for destroy to release.
                audioMethodChannel.invokeMethod("playStatus", "stop");
                LogUtil.printALogI(TAG, "音频播放完毕");
            }
        });
    }

    @Override
    public void destroy() {
        LogUtil.printALogI(TAG, "destroy");
        if (mMediaPlayer != null) {
            // Set before release so a running clip timer cancels on its next tick.
            isDestroy = true;
            LogUtil.printALogI(TAG, "onDestroy: 音频播放器被回收了");
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    //############################################### AudioBase抽象方法的实现################################
    @Override
    public MediaPlayer.OnPreparedListener setOnPreparedListener() {
        return mediaPlayer -> {


            LogUtil.printALogI(TAG + "练习集锦音频加载完毕。duration>>>>>>>>>>..", mediaPlayer.getDuration() + "");
            LogUtil.printALogI(TAG, "duraction>>>>" + TimeUtil.getGapTime(mediaPlayer.getDuration()));
            // Playback starts as soon as preparation ends, which is why PLAY needs no action.
            mediaPlayer.start();
        };
    }

    @Override
    public MediaPlayer.OnCompletionListener setOnCompletionListener() {
        // Releases the finished player and clears the field, so later pause, slide or destroy
        // calls find no player and do nothing.
        return mediaPlayer -> {
            audioMethodChannel.invokeMethod("playStatus", "stop");
            LogUtil.printALogI(TAG, "音频播放完毕111");
            mediaPlayer.stop();
            mediaPlayer.release();
            mMediaPlayer = null;
        };
    }

    @Override
    public MediaPlayer.OnErrorListener setOnErrorListener() {
        // Returning null leaves players built by init without an error listener.
        return null;
    }

}
