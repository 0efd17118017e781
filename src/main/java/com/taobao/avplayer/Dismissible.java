/*
 * One-method interface for anything that can be dismissed.
 */
package com.taobao.avplayer;

public interface Dismissible {

  public void dismiss();
}
