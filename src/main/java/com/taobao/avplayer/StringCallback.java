/*
 * One-method callback delivering a single string result.
 */
package com.taobao.avplayer;

public interface StringCallback {

  void onResult(String string);
}
