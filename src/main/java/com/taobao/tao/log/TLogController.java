/*
 * Lazily created singleton that implements the controller contract with no behaviour: setters do
 * nothing, queries report logging off, no filtering and level D, and compress and encrypt ignore
 * their input.
 */
package com.taobao.tao.log;

import java.util.Map;

/**
 * 业务日志的控制类，各方法均为空实现
 *
 */
public class TLogController implements ITLogController {

  private static final String TAG = "TLogController";

  /**
   * The holder class defers creating the instance until getInstance first touches it, and class
   * initialisation makes that creation happen once even across threads.
   */
  private static class SingletonHolder {
    private static final TLogController INSTANCE = new TLogController();
  }

  /**
   * 获取单例实例
   *
   * @return TLogController实例，非空
   */
  public static final TLogController getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Private, so getInstance is the only source of an instance.
   */
  private TLogController() {
  }

  /**
   * 获取日志级别，始终返回D
   */
  @Override
  public LogLevel getLogLevel(String module) {
    return LogLevel.D;
  }

  @Override
  public void setEndTime(long endTime) {
  }

  /**
   * 始终返回false
   */
  @Override
  public boolean isOpenLog() {
    return false;
  }

  @Override
  public void destroyLog(boolean memoryOnly) {
  }

  /**
   * 始终返回false
   */
  @Override
  public boolean isFilter(LogLevel level, String moduleName) {
    return false;
  }

  /**
   * 始终返回false
   */
  @Override
  public boolean checkLogLength(String filePath) {
    return false;
  }

  /**
   * 始终返回null
   */
  @Override
  public String compress(String filePath) {
    return null;
  }

  /**
   * 始终返回空数组
   */
  @Override
  public byte[] ecrypted(byte[] input) {
    // A fresh empty array rather than null lets callers read its length without a null check.
    return new byte[0];
  }

  /**
   * 始终返回空数组
   */
  @Override
  public byte[] ecrypted(byte[] input, int reqType, int actionType) {
    return new byte[0];
  }

  @Override
  public void openLog(boolean autoUpdate) {
  }

  @Override
  public void setModuleFilter(Map<String, LogLevel> moduleLevelStringMap) {
  }

  @Override
  public void setLogLevel(String level) {
  }

}
