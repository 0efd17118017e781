/*
 * Single callback interface with one no-argument method, onAction.
 */
package com.taobao.avplayer;

public interface ActionCallback {

  public void onAction();
}
