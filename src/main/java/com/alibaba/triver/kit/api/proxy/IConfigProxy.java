/*
 * Reads host configuration by group, either as a whole map or as one named value with a fallback.
 * It also lets callers subscribe to updates for a group.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

/**
 * Names the class to use as the default implementation.
 */
@DefaultImpl("com.alibaba.triver.kit.alibaba.proxy.ConfigProxy")
public interface IConfigProxy extends Proxiable {

    Map<String, String> getConfigsByGroup(String group);

    String getConfigsByGroupAndName(String group, String name, String defaultValue);

    /**
     * Registration is per group; pass the same group and listener to unregisterListener to stop
     * updates.
     */
    void registerListener(String group, ConfigListener listener);

    void unregisterListener(String group, ConfigListener listener);

    String getCustomConfigsByGroup(String group);

    /**
     * Receives the updated configs of the group it was registered for.
     */
    interface ConfigListener {

        /**
         * @param configMap configs with this group updated
         */
        void onConfigUpdate(Map<String, String> configMap);
    }
}
