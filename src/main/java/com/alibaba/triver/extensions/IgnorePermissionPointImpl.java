/*
 * Lets the permission layer skip app permission checks while the boolean config switch
 * h5_jsapi_permission is on; the accessor is used only in the debug log.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.IgnorePermissionPoint;

public class IgnorePermissionPointImpl implements IgnorePermissionPoint {

    private static String LOG_TAG = "AriverPermission:IgnorePermissionPointImpl";

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public boolean ignoreAppPermission(String accessor) {
        // The default is false, so permission checks apply unless the switch is explicitly
        // enabled.
        boolean debugAppConfig = RVProxy.get(RVConfigService.class).getConfigBoolean("h5_jsapi_permission", false);
        if (debugAppConfig) {
            RVLogger.d(LOG_TAG, "accessor" + accessor + " debug app permission check switch is close");
        }
        return debugAppConfig;
    }
}
