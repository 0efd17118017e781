/*
 * Declares logging at four severity levels, each taking one string.
 */
package com.taobao.adapter;

public interface Logger {

    public void debug(String tag);

    public void info(String tag);

    public void warn(String tag);

    public void error(String tag);
}
