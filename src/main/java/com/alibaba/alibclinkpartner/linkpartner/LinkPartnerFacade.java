/*
 * Static entry point: both init overloads synchronize on the class and delegate to
 * ALSLSmartLinkSDK.init, while jumpApp hands its arguments unchanged to
 * SmartLinkJumper.openSmartLink.
 */
package com.alibaba.alibclinkpartner.linkpartner;

import android.app.Application;
import android.content.Context;

import com.alibaba.alibclinkpartner.linkpartner.param.ALPJumpFailedStrategy;
import com.alibaba.alibclinkpartner.linkpartner.param.jump.ALPTBJumpParam;
import com.alibaba.alibclinkpartner.smartlink.ALSLSmartLinkSDK;
import com.alibaba.alibclinkpartner.smartlink.callback.ALPSmartLinkCallback;

/**
 * Link Partner Facade
 */

public class LinkPartnerFacade {

    /**
     * init with appKey
     */
    public synchronized static int init(Application context, String appKey){
        // Returns the SDK's int result to the caller as is.
        return ALSLSmartLinkSDK.init(context, appKey);
    }

    /**
     * init link partner
     */
    public synchronized static int init(Application context){
        // Passes a null appKey; how that is handled is up to ALSLSmartLinkSDK.init.
        return init(context, null);
    }


    /**
     * jump to app
     */
    public static void jumpApp(Context context, ALPTBJumpParam jumpParam, ALPJumpFailedStrategy failedStrategy,
                               ALPSmartLinkCallback linkCallback){
        SmartLinkJumper.openSmartLink(context, jumpParam, failedStrategy,linkCallback);
    }

}
