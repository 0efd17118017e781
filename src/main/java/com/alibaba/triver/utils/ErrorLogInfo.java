/*
 * Error log record that adds a message, subtype, page name and error code to the LogInfo fields.
 */
package com.alibaba.triver.utils;

public class ErrorLogInfo extends LogInfo{
    public String errorMsg;
    public String subType;
    public String pageName;
    public String errorCode;

    @Override
    public String toString() {
        // Prints the inherited appId, processName and ext, but not timeStamp.
        return "ErrorLogInfo{" +
                "errorMsg='" + errorMsg + '\'' +
                ", subType='" + subType + '\'' +
                ", appId='" + appId + '\'' +
                ", pageName='" + pageName + '\'' +
                ", processName='" + processName + '\'' +
                ", ext='" + ext + '\'' +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }
}
