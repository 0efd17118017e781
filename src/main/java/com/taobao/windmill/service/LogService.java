/*
 * Logging contract with four levels, each taking a tag and a message.
 */
package com.taobao.windmill.service;

/**
 * 日志服务
 */
public interface LogService {

    void debug(final String tag, final String msg);

    void info(final String tag, final String msg);

    void warn(final String tag, final String msg);

    void error(final String tag, final String msg);

}
