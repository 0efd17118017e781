/*
 * Supplies the RPC app name and app key from the IEnvProxy environment values; when no key is
 * configured, the key comes from the config of an Mtop instance chosen by the host's app group.
 */
package com.alibaba.triver.inside.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.remoterpc.serivce.RVRpcEnviromentService;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

import mtopsdk.mtop.intf.Mtop;

public class RpcEnvProxy implements RVRpcEnviromentService {

    public String getRpcAppName() {
        IEnvProxy envProxy = RVProxy.get(IEnvProxy.class);
        return envProxy.getEnvValue("rpcAppName");
    }

    public String getRpcAppKey() {
        IEnvProxy envProxy = RVProxy.get(IEnvProxy.class);
        String rpcAppKey = envProxy.getEnvValue("rpcAppKey");
        // A null or empty configured key falls back to the Mtop config, so a configured value
        // always takes priority.
        if (!TextUtils.isEmpty(rpcAppKey)) {
            return rpcAppKey;
        } else {
            Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            return getMtopInstance(applicationContext).getMtopConfig().appKey;
        }
    }


    private Mtop getMtopInstance(Context context) {
        String appGroup = RVProxy.get(IEnvProxy.class).getAppGroup();
        // Only the exact group "AliApp" selects the INNER instance; any other value, null
        // included, selects OPEN.
        if ("AliApp".equals(appGroup)) {
            return Mtop.instance("INNER", context);
        } else {
            return Mtop.instance("OPEN", context);
        }
    }
}
