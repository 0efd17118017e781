/*
 * Rewrites shop page links. When the scheme parameters mark the request as a shop (bizType
 * "shop"), the first shop_id with a numeric value is replaced by user_id set to the seller id from
 * the shared trade context.
 */
package com.alibaba.alibcprotocol.extension;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.param.AlibcBizParams;

import java.util.Map;

/**
 * 处理店铺页联盟传入的shop_id
 */
public class ParamShopInterceptorImpl implements ParamInterceptor {
    @Override
    public String handleParams(String rawUrl, Map<String, Object> schemeParam) {
        String resultUrl = rawUrl;
        if (schemeParam != null && "shop".equals(String.valueOf(schemeParam.get("bizType")))) {
            AlibcBizParams bizParams = AlibcTradeContext.getInstance().bizParams;
            if (bizParams != null) {
                String sellerId = bizParams.getSellerId();
                if (resultUrl.contains("shop_id")) {
                    // Only the first match is replaced: a?shop_id=123&x=1 with seller 77 becomes
                    // a?user_id=77&x=1, and a null seller id gives user_id=null.
                    resultUrl = resultUrl.replaceFirst("shop_id=\\d+", "user_id=" + sellerId);
                }
            }
        }
        return resultUrl;
    }
}
