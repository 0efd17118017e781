/*
 * Serializable base class holding the fields shared by the error and flow log records.
 */
package com.alibaba.triver.utils;

import java.io.Serializable;

public class LogInfo implements Serializable {
    public String appId;
    public long timeStamp;
    public String processName;
    public String ext;
}
