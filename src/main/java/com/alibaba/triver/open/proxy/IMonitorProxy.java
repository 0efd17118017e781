package com.alibaba.triver.open.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IMonitorProxy extends Proxiable {

    /**
     * 判断是否命中采样
     * @param bizType action type
     * @param bizSubType action sub type
     * @param scene scene name
     * @param sessionId sessionId
     * @return true means hit
     */
    public boolean hitSampling(String bizType, String bizSubType, String scene, String sessionId);
}
