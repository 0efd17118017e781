/*
 * Async result callback: a list of strings on success, onError otherwise.
 */
package com.taobao.avplayer;

import java.util.List;

public interface ListCallback {

  public void onResult(List<String> params);

  public void onError();
}
