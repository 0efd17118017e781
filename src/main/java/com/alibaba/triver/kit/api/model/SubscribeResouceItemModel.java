/*
 * Serializable bean for one resource under a subscription domain, with plain getters and setters
 * and string constants for comparing its fields.
 */
package com.alibaba.triver.kit.api.model;

import java.io.Serializable;

public class SubscribeResouceItemModel implements Serializable {
    private String resourceKey;
    private String name;
    private String desc;//额外标注
    /**
     * Kept as a string; TIME_ONCE holds the "0" value that the comment marks as one time.
     */
    private String effectiveTimes;// 0表示一次

    /**
     * Both counts are strings, so callers must parse them before doing any arithmetic.
     */
    private String sendCount; //允许发送消息次数
    private String authCount; //已授权消息次数

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getEffectiveTimes() {
        return effectiveTimes;
    }

    public void setEffectiveTimes(String effectiveTimes) {
        this.effectiveTimes = effectiveTimes;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String status;  //状态

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * ACCEPT and REJECT are plain string values; nothing in this class checks status against them.
     */
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String TIME_ONCE = "0";

    public String getSendCount() {
        return sendCount;
    }

    public void setSendCount(String sendCount) {
        this.sendCount = sendCount;
    }

    public String getAuthCount() {
        return authCount;
    }

    public void setAuthCount(String authCount) {
        this.authCount = authCount;
    }
}
