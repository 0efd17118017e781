/*
 * Contract for controlling business logging: per-module level, on/off and end time, module
 * filtering, and processing of log files by length check, compression and encryption.
 */
package com.taobao.tao.log;

import java.util.Map;

/**
 * 业务日志的控制类
 *
 */
public interface ITLogController {

    /**
     * 设置日志级别
     */
    void setLogLevel(String level);

    /**
     * 获取模块当前的日志级别
     *
     * @param module 模块名字
     */
    LogLevel getLogLevel(String module);

    /**
     * 设置截止时间
     */
    void setEndTime(long endTime);

    /**
     * 打开log
     */
    void openLog(boolean autoUpdate);

    /**
     * 是否打开log
     */
    boolean isOpenLog();

    /**
     * 销毁日志
     */
    void destroyLog(boolean memoryOnly);

    /**
     * 是否属于模块过滤，不输出的，则过滤掉
     */
    boolean isFilter(LogLevel level, String moduleName);

    /**
     * 设置模块过滤
     */
    void setModuleFilter(Map<String, LogLevel> moduleLevelStringMap);

    /**
     * 输出日志的时候是否过长控制
     */
    boolean checkLogLength(String filePath);

    /**
     * 压缩内容
     */
    String compress(String filePath);

    /**
     * 加密内容
     */
    byte[] ecrypted(byte[] input);

    /**
     * Encryption overload that also takes request and action type codes, whose meaning is left to
     * the implementation.
     */
    byte[] ecrypted(byte[] input, int reqType, int actionType);

}
