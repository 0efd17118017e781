/*
 * Forwards Android low-memory signals to a mini-program through the bridge. The start action
 * registers one ComponentCallbacks2 on the application context. That listener sends {"level": n}
 * through the caller's bridge callback on the running-low and running-critical trim levels. The
 * stop action or framework finalization unregisters the listener and clears the shared field,
 * which allows a later start to register again. Stop uses the call's ApiContext to reach the
 * application context, while finalization gets it from RVEnvironmentService.
 */
package com.alibaba.triver.basic.api;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

public class MemoryWarningBridgeExtension implements BridgeExtension {
    /**
     * Holds the one registered listener, or null when no listener is registered; start, stop and
     * onFinalized all read and write it.
     */
    private ComponentCallbacks2 memoryCallback = null;

    @ActionFilter
    public void startMonitorMemoryWarning(@BindingCallback final BridgeCallback callback, @BindingApiContext final ApiContext context) {
        // A null callback or context makes the call a silent no-op, and no response is sent.
        if (null != callback && null != context) {
            try {
                Context applicationContext = context.getAppContext().getApplicationContext();
                // While a listener is registered, later start calls change nothing, so events keep
                // going to the first caller's callback.
                if (null == this.memoryCallback) {
                    memoryCallback = new ComponentCallbacks2() {
                        @Override
                        public void onTrimMemory(int i) {
                            // only report TRIM_MEMORY_RUNNING_LOW (10) and TRIM_MEMORY_RUNNING_CRITICAL (15)
                            if (10 == i || 15 == i) {
                                JSONObject jSONObject = new JSONObject();
                                jSONObject.put("level", Integer.valueOf(i));
                                // The same bridge callback is reused for every matching trim, so a
                                // level 10 trim followed by a level 15 trim sends two responses.
                                callback.sendJSONResponse(jSONObject);
                            }
                        }

                        @Override
                        public void onConfigurationChanged(Configuration configuration) {
                        }

                        @Override
                        public void onLowMemory() {
                        }
                    };
                    applicationContext.registerComponentCallbacks(memoryCallback);
                }
            } catch (Exception e) {
                // Failures such as a null app context are only logged, and the caller receives no
                // error response.
                RVLogger.w(android.util.Log.getStackTraceString(e));
            }
        }
    }

    @ActionFilter
    public void stopMonitorMemoryWarning(@BindingApiContext ApiContext context) {
        if (context == null) {
            return;
        }
        try {
            // Calling stop when nothing is registered does nothing.
            if (null != memoryCallback) {
                context.getAppContext().getApplicationContext().unregisterComponentCallbacks(memoryCallback);
                // Clearing the field lets a later start register a new listener.
                memoryCallback = null;
            }
        } catch (Exception e) {
            RVLogger.w(android.util.Log.getStackTraceString(e));
        }
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
        if (memoryCallback != null) {
            // No ApiContext exists at teardown, so the application context comes from the
            // environment service.
            Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            if (applicationContext != null) {
                applicationContext.unregisterComponentCallbacks(memoryCallback);
            }
            memoryCallback = null;
        }
    }
}
