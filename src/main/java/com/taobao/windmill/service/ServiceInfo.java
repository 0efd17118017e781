package com.taobao.windmill.service;

/**
 * Service 基本信息
 */
public interface ServiceInfo {

    /**
     * 服务ID
     */
    String getId();

    /**
     * 服务版本
     */
    String getVersion();

    /**
     * 是否可用
     */
    boolean isAvailable();

}
