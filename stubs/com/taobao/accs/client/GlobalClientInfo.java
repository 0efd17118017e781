// Stand-in for the push channel (com.taobao.accs), not served: the registry of service ids to the
// service class names that receive their data.
package com.taobao.accs.client;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalClientInfo {

    private static final GlobalClientInfo INSTANCE = new GlobalClientInfo();

    private final Map<String, String> services = new ConcurrentHashMap<>();

    public static GlobalClientInfo getInstance(Context context) {
        return INSTANCE;
    }

    public void registerService(String serviceId, String serviceClassName) {
        if (serviceId != null && serviceClassName != null) {
            services.put(serviceId, serviceClassName);
        }
    }

    public String getService(String serviceId) {
        return serviceId == null ? null : services.get(serviceId);
    }
}
