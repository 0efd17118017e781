/*
 * Supplies an integer device score and an integer device level from the host.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IDeviceInfoProxy extends Proxiable {

    /**
     * 获取设备评分
     */
    int getDeviceScore();

    /**
     * 获取设备分级
     */
    int getDeviceLevel();

}
