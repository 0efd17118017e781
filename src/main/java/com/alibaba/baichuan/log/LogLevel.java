package com.alibaba.baichuan.log;

/**
 * Levels the log builder accepts; ALL keeps every level.
 */
public enum LogLevel {
    /**
     * Ordered from most to least verbose, ending with NONE.
     */
    ALL, DEBUG, INFO, WARN, ERROR, NONE
}
