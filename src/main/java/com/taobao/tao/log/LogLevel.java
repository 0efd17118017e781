package com.taobao.tao.log;

/**
 * Log level of a module; TLogController answers D for every module.
 */
public enum LogLevel {
    /**
     * The only level, so every module logs at debug.
     */
    D
}
