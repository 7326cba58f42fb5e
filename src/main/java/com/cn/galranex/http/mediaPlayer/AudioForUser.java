/*
 * Routes Flutter method channel calls to a single-instance player built on AudioBase, and starts
 * the inherited mMediaPlayer directly. "setupPlayAudio" loads a URL, and playback waits for "play"
 * because the prepared listener here only logs. On completion it reports "stop" on the channel
 * last stored by onMethodCall and rewinds the player, so a later "play" starts it again from the
 * beginning. Unlike AudioForLocal, it sends no progress updates.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;

import com.cn.galranex.utils.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AudioForUser extends AudioBase {

    private static final String TAG = AudioForUser.class.getSimpleName() + ">>>";
    private static volatile AudioForUser instance = null;
    private MethodChannel audioMethodChannel;

    private AudioForUser() {
    }

    /**
     * Double-checked locking over the volatile field creates exactly one instance.
     */
    public static AudioForUser getInstance() {
        if (instance == null) {
            synchronized (AudioForUser.class) {
                if (instance == null) {
                    instance = new AudioForUser();
                }
            }
        }
        return instance;
    }


    @Override
    public void onMethodCall(MethodChannel channel, MethodCall call, MethodChannel.Result result) throws Exception {
        LogUtil.printALogI(TAG, "AudioForUser");
        // The completion listener reports on this channel, so it always answers the most recent
        // caller.
        audioMethodChannel = channel;
        switch (call.method) {
            case "setupPlayAudio":
                init(false, false, call.argument("urlStr"));
                result.success(null);
                break;
            case "play":
                // A "play" before setup, or on a player that is already playing, does nothing but
                // answer success.
                if (mMediaPlayer != null) {
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                }
                result.success(null);
                break;
            case "pause":
                pause();
                result.success(null);
                break;
            case "slide":
                //拖动进度条跳转到指定位置
                Double progressNumber = call.argument("progressNumber");
                // A missing progressNumber leaves the position alone, but the call still answers
                // success.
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
            case "playCutVoice": //裁剪音频，播放
                String url = call.argument("url");
                Double begin = call.argument("begin");
                Double end = call.argument("end");
                // Cut playback needs both bounds, and success is answered either way.
                if (begin != null && end != null)
                    playFixed(false, channel, url, begin, end);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public MediaPlayer.OnPreparedListener setOnPreparedListener() {
        return mp -> LogUtil.printALogI(TAG, "音频加载完毕。duration>>>>>>>>>>>>>>>>>>>>>>.." + mp.getDuration());
    }

    @Override
    public MediaPlayer.OnCompletionListener setOnCompletionListener() {
        return mp -> {
            // The status is sent as the bare string "stop", not as a map.
            audioMethodChannel.invokeMethod("playStatus", "stop");
            LogUtil.printALogI(TAG, "音频播放完毕");
            //暂停
            mp.pause();
            //再seek(0)  设为初始位置
            mp.seekTo(0);
        };
    }

    @Override
    public MediaPlayer.OnErrorListener setOnErrorListener() {
        // This class supplies no error listener.
        return null;
    }
}
