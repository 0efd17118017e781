package com.taobao.windmill.service;

/**
 * 监控服务
 */
public interface MonitorService {

    /**
     * 上报事件
     */
    void reportEvent(final int type,final String category, final String action,final String label, final String value);

}
