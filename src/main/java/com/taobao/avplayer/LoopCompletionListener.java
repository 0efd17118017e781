/*
 * No-argument callback registered through setLoopCompletionListener on IDWVideo.
 */
package com.taobao.avplayer;

/**
 * 循环播放回调
 */

public interface LoopCompletionListener {
    public void onLoopCompletion();
}
