/*
 * Callback that gets the danmaku text after the publish request succeeds.
 */
package com.taobao.avplayer.playercontrol.danmaku;

public interface DanmakuSendListener {
    void onSend(String str);
}
