/*
 * Plays items of a user audio list for a Flutter method channel through the AudioBase player, and
 * starts each item as soon as it is prepared. "setupPlayAudio" loads a URL, the prepared listener
 * starts it, and "pause" and "slide" act on it. On completion it reports "stop" and stops the
 * player. A stopped MediaPlayer must be prepared again before it can start, so the next item or a
 * replay needs another "setupPlayAudio"; "play" itself does nothing.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;

import com.cn.galranex.utils.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 用户音频播放列表
 */
public class AudioForUserAudioList extends AudioBase {

    private static final String TAG = AudioForUserAudioList.class.getSimpleName() + ">>>";
    private static volatile AudioForUserAudioList instance = null;
    private MethodChannel audioMethodChannel;

    private AudioForUserAudioList() {
    }

    /**
     * Double-checked locking over the volatile field creates exactly one instance.
     */
    public static AudioForUserAudioList getInstance() {
        if (instance == null) {
            synchronized (AudioForUserAudioList.class) {
                if (instance == null) {
                    instance = new AudioForUserAudioList();
                }
            }
        }
        return instance;
    }

    @Override
    public void onMethodCall(MethodChannel channel, MethodCall call, MethodChannel.Result result) throws Exception {
        LogUtil.printALogI(TAG, "AudioForUserAudioList");
        // The completion listener reports on the channel stored here, which is the one from the
        // most recent call.
        audioMethodChannel = channel;
        switch (call.method) {
            case "setupPlayAudio":
                init(false, false, call.argument("urlStr"));
                result.success(null);
                break;
            // Starts nothing, because playback starts from the prepared listener.
            case "play":
                result.success(null);
                break;
            case "pause":
                pause();
                result.success(null);
                break;
            case "slide":
                //拖动进度条跳转到指定位置
                Double progressNumber = call.argument("progressNumber");
                // A missing progressNumber leaves playback alone, but the call still answers
                // success.
                if (null != progressNumber) {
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
                // Cut playback runs only when both bounds are present, and success is answered
                // either way.
                if (begin != null && end != null) {
                    playFixed(false, channel, url, begin, end);
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public MediaPlayer.OnPreparedListener setOnPreparedListener() {
        return mp -> {
            LogUtil.printALogI(TAG, "音频加载完毕。duration>>>>>>>>>>>>>>>>>>>>>>.." + mp.getDuration());
            // Starts with no flag check, so every successful setup plays at once.
            mp.start();
        };
    }

    @Override
    public MediaPlayer.OnCompletionListener setOnCompletionListener() {
        return mp -> {
            // Reported before the player is stopped, as the bare string "stop".
            audioMethodChannel.invokeMethod("playStatus", "stop");
            LogUtil.printALogI(TAG, "音频播放完毕");
            //停止播放
            mp.stop();
        };
    }

    @Override
    public MediaPlayer.OnErrorListener setOnErrorListener() {
        // No error listener is added by this class.
        return null;
    }
}
