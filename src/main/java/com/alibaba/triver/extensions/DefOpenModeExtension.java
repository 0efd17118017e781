/*
 * Decides how a mini app launch is hosted by reading remote config groups through the config
 * proxy. It settles whether an app may run as several instances, whether a single-instance launch
 * clears the pages above it or opens a new one, and how many instances may exist. Each decision
 * falls back to a default when the config is absent or unreadable. Only appId is consulted;
 * startUri and appInstances are not read.
 */
package com.alibaba.triver.extensions;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.point.TriverOpenModeProxy;

import java.util.List;
import java.util.Map;

public class DefOpenModeExtension implements TriverOpenModeProxy {
    /**
     * Serves both as the default and as the floor for the instance cap; configured values below it
     * are raised to it.
     */
    private static final int DEFAULT_MAX_INSTANCE_COUNT = 2;

    @Override
    public OpenMode getOpenMode(String appId, Uri startUri, List<RVAppRecord> appInstances) {
        boolean multiInstanceOn = false;
        try {
            Map<String, String> configMap =
                RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configMap != null && configMap.get("multiInstanceWhiteList") != null) {
                String multiInstanceWhiteList = configMap.get("multiInstanceWhiteList");
                if (!TextUtils.isEmpty(multiInstanceWhiteList)) {
                    // The white list is a JSON array string, and only string entries equal to
                    // appId switch multi-instance on: with ["a","b"] and appId "b" the result is
                    // MULTI_INSTANCE. A parse failure is caught below and leaves SINGLE_INSTANCE.
                    JSONArray array = JSON.parseArray(multiInstanceWhiteList);
                    for (Object o : array) {
                        if (o instanceof String && TextUtils.equals((String) o, appId)) {
                            multiInstanceOn = true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            RVLogger.e("TriverOpenModePoint", "getOpenMode error", e);
        }
        return  multiInstanceOn ?
           OpenMode.MULTI_INSTANCE :
           OpenMode.SINGLE_INSTANCE;
    }

    @Override
    public SingleMode getSingleMode(String appId, Uri startUri) {
        try {
            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (configMap != null) {
                String getSingleMode = configMap.get("getSingleMode");
                // Only a case-insensitive match of "clearTop" yields CLEAR_TOP. Any other value,
                // an empty one, a missing config group or an exception all yield NEW_INSTANCE.
                if (!TextUtils.isEmpty(getSingleMode) && "clearTop".equalsIgnoreCase(getSingleMode)) {
                    Log.e("DefOpenModeExtension", "getSingleMode clearTop");
                    return SingleMode.CLEAR_TOP;
                } else {
                    Log.e("DefOpenModeExtension", "getSingleMode newInstance");
                    return SingleMode.NEW_INSTANCE;
                }
            }
        } catch (Throwable e) {
            Log.e("DefOpenModeExtension", "getSingleMode exception", e);
        }
        return SingleMode.NEW_INSTANCE;
    }

    @Override
    public int getMaxInstanceCount(String appId, Uri startUri) {
        return readMaxInstanceCount();
    }

    private int readMaxInstanceCount() {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configMap != null && configMap.get("maxInstanceCount") != null) {
            String maxInstanceCountConfig = configMap.get("maxInstanceCount");
            if (!TextUtils.isEmpty(maxInstanceCountConfig)) {
                // A non-numeric value such as "abc" fails to parse and keeps the default 2. A
                // parsed 1 is clamped up to 2, while 5 stays 5.
                int maxInstanceCount = DEFAULT_MAX_INSTANCE_COUNT;
                try {
                    maxInstanceCount = Integer.parseInt(maxInstanceCountConfig);
                } catch (Exception e) {
                    RVLogger.e("TROrangeController", "getMaxInstanceCount parseInt error", e);
                }
                if (maxInstanceCount < DEFAULT_MAX_INSTANCE_COUNT) {
                    maxInstanceCount = DEFAULT_MAX_INSTANCE_COUNT;
                }
                return maxInstanceCount;
            }
        }
        return DEFAULT_MAX_INSTANCE_COUNT;
    }
}
