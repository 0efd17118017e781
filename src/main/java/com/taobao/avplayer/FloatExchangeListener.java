/*
 * Single callback taking a width and height pair as ints.
 */
package com.taobao.avplayer;

/**
 * 处理浮窗切换时的大小调整
 */

public interface FloatExchangeListener {
    public void onFloatExchange(int w, int h);
}
