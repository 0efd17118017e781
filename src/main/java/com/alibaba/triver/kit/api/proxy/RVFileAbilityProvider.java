package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * 为RVFileAbility提供数据
 */
public interface RVFileAbilityProvider extends Proxiable {

    /**
     * 保存 path 与 localId 的映射关系
     * @param path
     * @param localId
     */
    boolean savePathAndLocalId(String path, String localId);

    /**
     * 解码的localId，解码为文件路径
     * @param localId
     */
    String decodeLocalIdToPath(String localId);

    /**
     * 获取当前登陆的UserId
     */
    String getUserId();

    /**
     * 删除localId
     * @param localId
     */
    boolean removeLocalId(String localId);
}
