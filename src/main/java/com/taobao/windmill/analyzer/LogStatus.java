/*
 * The outcome carried by each log. TLogReceiver treats ERROR as a failure report and both other
 * values as success.
 */
package com.taobao.windmill.analyzer;

public enum LogStatus {
    SUCCESS,
    ERROR,
    NORMAL
}
