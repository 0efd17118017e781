/*
 * Translates a jump parameter object and an optional failure strategy into an ALSLUri and hands it
 * to ALSLSmartLinkSDK.openUrl with the caller's callback. Common fields are copied first, then
 * subtype-specific values are layered on, so a later assignment overrides an earlier one.
 */
package com.alibaba.alibclinkpartner.linkpartner;

import android.content.Context;

import com.alibaba.alibclinkpartner.linkpartner.param.ALPJumpFailedStrategy;
import com.alibaba.alibclinkpartner.linkpartner.param.jump.ALPDetailParam;
import com.alibaba.alibclinkpartner.linkpartner.param.jump.ALPShopParam;
import com.alibaba.alibclinkpartner.linkpartner.param.jump.ALPTBJumpParam;
import com.alibaba.alibclinkpartner.linkpartner.param.jump.ALPURIParam;
import com.alibaba.alibclinkpartner.smartlink.ALSLSmartLinkSDK;
import com.alibaba.alibclinkpartner.smartlink.callback.ALPSmartLinkCallback;
import com.alibaba.alibclinkpartner.smartlink.config.ALSLUri;

/**
 * Jump to the target app according to the jump parameters
 */

public class SmartLinkJumper {

    public static void openSmartLink(Context context, ALPTBJumpParam param, ALPJumpFailedStrategy strategy, ALPSmartLinkCallback callback){
        ALSLUri alslUri = new ALSLUri();
        // The default URL comes from the backup H5 URL; an ALPURIParam replaces it further down.
        alslUri.url = param.getBackUpH5Url();
        alslUri.module = param.getModule();
        alslUri.target = param.linkKey;
        alslUri.degradeH5Url = param.h5Url;
        alslUri.backUrl = param.backUrl;
        alslUri.packageName = param.packageName;
        alslUri.intentProcessor = param.intentProcessor;
        alslUri.extraParam.putAll(param.extraParams);
        // The visa value is stored after the caller's extra params are copied, so a "visa" key in
        // extraParams is overwritten.
        alslUri.extraParam.put("visa",param.visa);
        alslUri.bcFlSrc = param.bcFlSrc;

        if(param!= null && param instanceof ALPDetailParam){
            alslUri.extraParam.put("itemId", ((ALPDetailParam) param).itemID);
        }
        if(param!= null && param instanceof ALPShopParam){
            alslUri.extraParam.put("shopId", ((ALPShopParam) param).shopID);
        }
        if(param!= null && param instanceof ALPURIParam){
            alslUri.url = ((ALPURIParam) param).url;
        }
        // Mode 5 maps to NONE, 4 or 6 to H5, and 3 to Download; any other mode, or a null
        // strategy, leaves degradeType as ALSLUri set it.
        if(strategy != null){
            if(strategy.mode == 5){
                alslUri.degradeType = ALSLUri.ALSLdegradeType.NONE;
            }else if(strategy.mode == 4 || strategy.mode == 6){
                alslUri.degradeType = ALSLUri.ALSLdegradeType.H5;
            }else if(strategy.mode == 3){
                alslUri.degradeType = ALSLUri.ALSLdegradeType.Download;
            }
        }
        ALSLSmartLinkSDK.openUrl(context, alslUri, callback);
    }
}
