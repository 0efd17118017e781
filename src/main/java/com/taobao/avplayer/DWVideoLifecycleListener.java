package com.taobao.avplayer;

/**
 * 播放器各个生命周期步骤回调
 */
public interface DWVideoLifecycleListener {

    // 视频prepare 回调
    public void onVideoPrepared(Object o);

    // 视频播放异常回调
    public void onVideoError(Object mp, int errorCode, int errorType);

    // 视频开始播放回调
    public void onVideoStart();

    /**
     * 视频进度更新回调
     * 
     * @param playedMilliseconds 已播放毫秒数
     * @param totalMilliseconds 总共毫秒数
     * @param playingPercent 当前播放的进度
     */
    public void onVideoProgressChanged(int playedMilliseconds, int totalMilliseconds, int playingPercent);

    // 视频暂停回调
    public void onVideoPause(boolean current);

    // 视频播放回调
    public void onVideoPlay();

    // 视频播放完毕回调
    public void onVideoComplete();

    // 视频播放时的一些状态回调
    public void onVideoInfo(Object obj, int category, int value);

    // 视频seek 完成回调
    public void onVideoSeekTo(int position);

    /**
     * Screen mode and close notifications, sent after the player state has changed.
     */
    public void onVideoClose();

    public void onVideoNormalScreen();

    public void onVideoFullScreen();
}
