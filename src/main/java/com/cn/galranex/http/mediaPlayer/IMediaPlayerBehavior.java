/*
 * Declares the player operations that AudioForWord's channel handler relies on: pause, play, range
 * playback, seeking, init with proxy flags, speed change and release.
 */
package com.cn.galranex.http.mediaPlayer;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

public interface IMediaPlayerBehavior {
    /**
     * 音频暂定播放，音频需要存在
     */
    void pause();
    void play(MethodChannel audioMethodChannel) throws Exception;
    void playFixed(boolean isProxy,MethodChannel audioMethodChannel, String urlStr, double begin, double end) throws Exception;

    void seekTo(double position);
    void init(boolean isProxy,boolean isFrontUrl, String url) throws IOException;
    boolean setPlaySpeed(float speed);
    void destroy();
}
