/*
 * Outward player controls: play, pause, close, leave full screen, and info forwarding.
 */
package com.taobao.avplayer;

/**
 * 播放器对外暴露的接口
 */
public interface PlayerControl {

    public void onInfo(Object o, int what, int extra);

    public void play();

    /**
     * 取消全屏
     */
    void exitFullScreen();

    // 视频暂停
    void pause();

    void close();
}
