/*
 * Control surface of one video player: state, position, duration and frame-size queries, full and
 * normal screen switching, and play, pause, start, close and destroy. It also covers looping,
 * start offset, playback rate, snapshot and buffer percent. Listener setters attach
 * loop-completion, float-switch, full-screen-button and float-state callbacks.
 */
package com.taobao.avplayer;

import android.graphics.Bitmap;

public interface IDWVideo {

	public int getVideoState();

    public int getCurrentPosition();

    public int getDuration();

	public void toFullScreen();

	public void toNormalScreen();

	public void closeVideo();

	public void setLooping(boolean shouldRepeat);

	public void playVideo();

	public void pauseVideo();

	public void startVideo();

	public void destroy();

	public int getVideoWidth();

	public int getVideoHeight();

	public void setFloatPosition(float f);

	public void setStartPosition(int startSeek);

	public void setLoopCompletionListener(LoopCompletionListener loopCompletionListener); // 循环播放

	public void setFloatExchangeListener(FloatExchangeListener floatExchangeListener); // 浮窗切换监听

	public void setFullScreenOperateListener(ActionCallback fullscreenOperateListener); // 全屏按钮

	public void setFloatOperateListener(DWVideoStateListener floatOperateListener); // 浮窗

	public void setVideoStartTime(int videoStartTime);

	public void setPlayRate(float videoSpeed);//视频倍速

	public Bitmap getSnapshot();

	public float getPlayRate();

	public int getBufferPercent();
}
