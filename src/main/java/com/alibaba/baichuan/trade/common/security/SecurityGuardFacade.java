package com.alibaba.baichuan.trade.common.security;

/**
 * Contract for the security component: encrypt and decrypt never throw, they hand back the input
 * unchanged when the component is unavailable or fails.
 */
public interface SecurityGuardFacade {

    /**
     * 初始化安全实例
     *
     * @return 加密组件初始化结果。示例：new SecurityResult(0)
     */
    AlibcSecurityGuard.SecurityResult initialize2();

    /**
     * 动态解密
     *
     * @param data 解密前的数据
     * @return 解密后的数据，失败时返回原数据
     */
    String decrypt(String data);

    /**
     * appKey
     *
     * @return appKey 加密组件的appKey
     */
    String getAppKey();

    /**
     * 动态加密
     *
     * @param data 加密前的数据
     * @return 加密后的数据，失败时返回原数据
     */
    String encrypt(String data);

    /**
     * 将 openId 解析为商品 ID
     *
     * @param openId 待解析的 openId
     * @return 商品 ID，失败时返回 null
     */
    @Deprecated
    Long openIdToItemId(String openId);

}
