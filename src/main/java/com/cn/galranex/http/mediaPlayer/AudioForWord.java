/*
 * Plays one word's pronunciation for Flutter. A singleton takes channel calls, checks the audio
 * URL with an OkHttp request, and builds a single static MediaPlayer that starts itself once
 * prepared. getAsyn compares the requested URL with the stored static urlStr to decide whether to
 * rebuild the player. init, the listeners and destroy all read and replace the same _mediaPlayer
 * field. On completion, a "stop" status with the URL goes back over the channel saved by the last
 * onMethodCall, and the player is released, so the next setup call creates a fresh one.
 */
package com.cn.galranex.http.mediaPlayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.TimeUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AudioForWord extends AudioBase {
    private static final String TAG = AudioForWord.class.getSimpleName() + ">>>";
    private MethodChannel audioMethodChannel;
    /**
     * volatile, so the unlocked first check in getInstance sees either null or a fully constructed
     * object.
     */
    private static volatile AudioForWord instance = null;
    /**
     * Static and shared by every call; null means no player exists, which getAsyn treats as
     * needing a new init.
     */
    private static MediaPlayer _mediaPlayer;
    //考虑到多个单词的话进行单词保存
    private static String urlStr = "";
    private static String word = "";
    /**
     * OkHttp callbacks post their channel replies through this handler instead of answering on the
     * worker thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private AudioForWord() {
    }


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both passed the outer check from creating two instances.
     */
    public static AudioForWord getInstance() {
        if (instance == null) {//第一层判断
            synchronized (AudioForWord.class) {
                if (instance == null) {//第二层判断
                    instance = new AudioForWord();
                }
            }
        }
        return instance;
    }


    /**
     * 方法执行
     *
     * @param audioMethodChannel
     * @param methodCall
     * @param result
     */
    @Override
    public void onMethodCall(MethodChannel audioMethodChannel, MethodCall methodCall, MethodChannel.Result result) throws Exception {
        LogUtil.printALogI(TAG, "AudioForWord" + methodCall.method);
        // Saved so the completion listener can report playStatus over the channel of the most
        // recent call.
        this.audioMethodChannel = audioMethodChannel;
        String method = methodCall.method;
        switch (method) {
            case "setupPlayAudio":
                Log.d(TAG, "onMethodCall: 初始化音频前>>>");
                Log.d(TAG, "onMethodCall: 初始化音频前>>>" + urlStr);
                Log.d(TAG, "onMethodCall: 初始化音频前>>>" + methodCall.arguments.toString());
                Log.d(TAG, "onMethodCall: 初始化音频中>>>" + urlStr);
                // The reply to Flutter is sent later from the OkHttp callback, not here.
                getAsyn(methodCall, result);
                break;
            case "play":
                // Answers success without touching the player; playback starts from the prepared
                // listener set up in init.
                result.success(null);
                break;
            case "pause":
                pause();
                result.success(null);
                break;
            case "slide":
                // Dart doubles arrive as Double, while an int value would fail this cast; a null
                // value only skips the seek, and Flutter still gets success.
                Double progressNumber = methodCall.argument("progressNumber");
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
                result.success(null);
                break;
            case "playCutVoice":
                String url = methodCall.argument("url");
                Double begin = methodCall.argument("begin");
                Double end = methodCall.argument("end");
                // Both bounds are required; if either is missing nothing plays, yet Flutter still
                // gets success. Proxying is off for this path.
                if (begin != null && end != null) {
                    playFixed(false, audioMethodChannel, url, begin, end);
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }

    }


    /**
     * 获取异步请求数据
     */
    public void getAsyn(MethodCall methodCall, MethodChannel.Result result) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // This local shadows the static urlStr, which keeps the last URL a player was built for.
        String urlStr = methodCall.argument("urlStr");

        Request request = new Request.Builder()
                .url(urlStr)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AudioForWord.handler.post(() ->
                        result.error(e.getClass().getSimpleName(), e.getMessage(), null)
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread. Only the status code is read.
                response.close();
                // Any status other than 200 is answered as a success carrying the string "404",
                // not as an error; for example, a 500 reply also yields "404".
                if (response.code() == 200) {
                    try {
                        // The player is rebuilt only for a new URL or when none exists; asking
                        // again for the current URL while a player exists just answers success.
                        if (!urlStr.equals(AudioForWord.urlStr) || AudioForWord._mediaPlayer == null) {//当单词不同
                            AudioForWord.urlStr = urlStr;
                            Log.d(TAG, "当前单词音频链接为>>> word: " + urlStr);
                            if (AudioForWord._mediaPlayer != null) {
                                // A new URL that arrives while audio is playing is not started, but
                                // the stored URL has already been replaced. A paused one is released.
                                if (!AudioForWord._mediaPlayer.isPlaying()) {
                                    destroy();
                                    // Both flags are false, so no proxy lookup takes place.
                                    init(false,false, urlStr);
                                }
                            } else {
                                init(false,false, urlStr);
                            }
                        }
                        // Success is sent even when a playing player kept the new URL from being
                        // started.
                        AudioForWord.handler.post(() -> result.success(null));
                    } catch (IOException e) {
                        AudioForWord.handler.post(() ->
                                result.error(e.getClass().getSimpleName(), e.getMessage(), null)
                        );
                    }
                } else {
                    AudioForWord.handler.post(() ->
                            result.success("404")
                    );
                }
            }
        });
    }


    @Override
    public void init(boolean isProxy,boolean isFrontUrl, String audioUrl) throws IOException {
        LogUtil.printALogI(TAG, "init player");
        // An empty or null URL throws NullPointerException before any player is created.
        if (TextUtils.isEmpty(audioUrl)) {
            throw new NullPointerException("audioUrl must not be null,please check it!");
        }
        LogUtil.printALogI(TAG, "audio url -->" + audioUrl);
        try {
            // With isProxy, the proxy URL is used if the proxy returns one; otherwise the original
            // URL is kept.
            if (isProxy) {
                String newAudioUrl = proxy.getProxyUrl(audioUrl);
                if (newAudioUrl != null) {
                    audioUrl = newAudioUrl;
                }
            }
            // Assigning a new player does not release an old one, so callers destroy first, as
            // getAsyn does.
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setDataSource(audioUrl);
            // Preparation is asynchronous; playback begins in the prepared listener.
            _mediaPlayer.prepareAsync();
            _mediaPlayer.setOnPreparedListener(setOnPreparedListener());
            _mediaPlayer.setOnCompletionListener(setOnCompletionListener());
            _mediaPlayer.setOnErrorListener(setOnErrorListener());
            LogUtil.printALogI(TAG, "mediaPlayer  is null?-->" + (_mediaPlayer == null));
        } catch (IOException e) {
            Log.d(TAG, "init: 初始化音频出错>>>");
            e.printStackTrace();
            // The unprepared player is released, so the same URL can be tried again.
            destroy();
            throw e;
        }
    }


    @Override
    protected MediaPlayer player() {
        return _mediaPlayer;
    }

    @Override
    public MediaPlayer.OnPreparedListener setOnPreparedListener() {
        // Every prepared player starts at once, so setupPlayAudio plays the word without a
        // separate play call.
        return mediaPlayer -> {
            LogUtil.printALogI(TAG, "单词发音。duration>>>>>>>>>>.." + _mediaPlayer.getDuration());
            LogUtil.printALogI(TAG, "duraction>>>>" + TimeUtil.getGapTime(_mediaPlayer.getDuration()));
            _mediaPlayer.start();
        };
    }

    @Override
    public MediaPlayer.OnCompletionListener setOnCompletionListener() {
        // Sends status "stop" with the stored URL to Flutter, then releases the player, so urlStr
        // stays set while _mediaPlayer becomes null.
        return mediaPlayer -> {
            HashMap<String, Object> playStatus = new HashMap<>();
            playStatus.put("status", "stop");
            playStatus.put("urlStr", urlStr);
            audioMethodChannel.invokeMethod("playStatus", playStatus);
            LogUtil.printALogI(TAG, "音频播放完毕>>>");
            destroy();
            LogUtil.printALogI(TAG, "音频播放完毕>>> 释放播放器");
        };
    }

    @Override
    public MediaPlayer.OnErrorListener setOnErrorListener() {
        return (mediaPlayer, what, extra) -> {
            Log.d(TAG, "onError: 播放器出错。。。。");
            destroy();
            // Returning false tells MediaPlayer the error was not handled.
            return false;
        };
    }

    @Override
    public void destroy() {
        LogUtil.printALogI(TAG, "destroy");
        // A second call finds null and does nothing.
        if (_mediaPlayer != null) {
            LogUtil.printALogI(TAG, "onDestroy: 音频播放器被回收了");
            _mediaPlayer.stop();
            _mediaPlayer.reset();
            _mediaPlayer.release();
            // Clearing the field is what makes the next getAsyn call build a new player, even for
            // the same URL.
            _mediaPlayer = null;
        }
    }


}
