/*
 * Flow log record that adds an event id, info text and stage to the LogInfo fields.
 */
package com.alibaba.triver.utils;

public class FlowLogInfo extends LogInfo{
    public String eventId;
    public String info;
    /**
     * Hides LogInfo.ext: this toString and FlowLogInfo references use this field, while a LogInfo
     * reference sees the inherited one.
     */
    public String ext;
    public String stage;

    @Override
    public String toString() {
        return "StageInfo{" +
                "appId='" + appId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", info='" + info + '\'' +
                ", ext='" + ext + '\'' +
                ", stage='" + stage + '\'' +
                ", processName='" + processName + '\'' +
                '}';
    }
}
