/*
 * Receives the toggle's new danmaku state: true when enabled, false when disabled.
 */
package com.taobao.avplayer.playercontrol.danmaku;

public interface DanmakuVisibilityListener {
    void onVisibilityChanged(boolean z);
}
