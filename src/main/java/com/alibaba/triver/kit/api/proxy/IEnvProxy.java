/*
 * Returns host environment values keyed by a bou code, such as the ALIAPP or ARIVERAPP constants,
 * along with the host's app group.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IEnvProxy extends Proxiable {
    /**
     * 集团客户端的boucode
     */
    String ALIAPP = "AliApp";
    /**
     * 小程序客户端的boucode
     */
    String ARIVERAPP = "AriverApp";

    /**
     * @param bouCode
     * @return 指定boucode对应的值
     */
    String getEnvValue(String bouCode);

    /**
     *
     * @return 获取appGroup
     */
    String getAppGroup();


}
