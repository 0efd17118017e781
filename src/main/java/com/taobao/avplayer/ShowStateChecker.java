/*
 * Reports two flags: whether something is showing and whether it is ready.
 */
package com.taobao.avplayer;

public interface ShowStateChecker {
  boolean isShowing();

  boolean isReady();
}
