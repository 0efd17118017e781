/*
 * Read-only source of media settings, also usable as a ParamResolver. Most methods are plain
 * feature switches or sizes. The rest test a single name or key string for being enabled,
 * white-listed or black-listed, and getConfigValue returns a raw value for a name.
 */
package com.taobao.avplayer;

import com.taobao.adapter.ParamResolver;

/**
 * 媒体中心所需参数获取
 */

public interface MediaConfigAdapter extends ParamResolver {
  public boolean isCacheEnabled();

  public boolean isPreloadEnabled();

  public boolean isHardwareDecodeEnabled();

  public int getMaxCacheSize();

  public int getBufferSize();

  public boolean isAudioOnlyEnabled();

  public boolean isMonitorEnabled();

  public boolean isRetryEnabled();

  public boolean isH265Enabled();

  public boolean isLowLatencyEnabled();
  public boolean isAutoPlayEnabled();
  public boolean isMuteEnabled();

  public boolean isDegradeEnabled();
  public boolean isLoopEnabled();
  public boolean isNetworkCheckEnabled();
  public boolean isReportEnabled();
  public boolean isInWhiteList(String habboName);
  public boolean isInBlackList(String habboName);
  public boolean isBizEnabled(String habboName);

  public boolean isBizCacheEnabled(String habboName);
  public String getConfigValue(String habboName);
  public boolean isKeyEnabled(String habboKey);
  public boolean isKeyInWhiteList(String habboKey);
  public boolean isKeyInBlackList(String habboKey);
}
