/*
 * Declares a single source of the current time as a long.
 */
package com.taobao.adapter;

public interface Clock {

    public long getTime();
}
