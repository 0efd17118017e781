package com.alibaba.alibcprotocol.extension;

import java.util.Map;

/**
 * Implementations are created through a no-argument constructor by ParamInterceptorCenter.
 */
public interface ParamInterceptor {
    /**
     * 处理参数
     * @param rawUrl rawUrl
     * @param schemeParam schemeParam中包含了bizType，用来区分商品详情和店铺详情类型
     * @return url
     */
    String handleParams(String rawUrl, Map<String, Object> schemeParam);
}
