/*
 * Holds a small flag: isSmall reads it, setSmall writes it.
 */
package com.taobao.avplayer;

// 全屏按钮监听
public interface FullScreenButtonListener {

   public boolean isSmall();

   public void setSmall(boolean isSmall);
}
