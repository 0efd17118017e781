/*
 * Callbacks a player raises through its lifecycle: prepare, start and play, pause, progress, info,
 * seek, screen change, error, completion and close. Info carries three long codes plus two opaque
 * objects.
 */
package com.taobao.avplayer;

/**
 * 播放器生命周期回调
 */

public interface DWVideoStateListener {
    void onVideoPlay();//视频开始播放
    void onVideoStart();//视频开始渲染
    void onVideoPause(boolean isPause);//视频暂停时的状态回调
    void onVideoInfo(Object mp, long what, long extra, long obj, Object reserve);//视频播放信息的回调信息
    void onVideoComplete();//videoPlay播放完成
    void onVideoPrepared(Object mp);//视频info加载完成
    void onVideoError(Object mp, int what, int extra);//播放异常
    /**
     * 进度回调
     */
    void onVideoProgressChanged(int current, int duration, int percent);

    // 屏幕改变回调
    void onVideoScreenChanged(DWVideoScreenType screenType);

    void onVideoClose();

    void onVideoSeekTo(int progress);


}
