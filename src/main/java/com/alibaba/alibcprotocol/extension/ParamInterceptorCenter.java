package com.alibaba.alibcprotocol.extension;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 链接参数加工中心
 */
public class ParamInterceptorCenter {
    /**
     * The simple class name is used as the log tag.
     */
    private static final String logTag = ParamInterceptorCenter.class.getSimpleName();

    /**
     * Keyed by registration name. Each key holds one instance, created by reflection.
     */
    private static final Map<String, ParamInterceptor> interceptors = new ConcurrentHashMap<>();

    /**
     * 注册参数过滤器
     * @param key key
     * @param clazzName clazzName
     */
    public synchronized static void registerInterceptor(String key, String clazzName) {
        // Registration is keyed only. A second call with a key that is already present is logged
        // and ignored, even if it names a different class.
        try {
            if (!interceptors.isEmpty() && interceptors.get(key) != null) {
                AlibcLogger.i(logTag, "interceptor " + key + " has been registered");
                return;
            }
            Class<?> interfaceClazz = ParamInterceptor.class;
            Class<?> clazz = Class.forName(clazzName);
            // A class that does not implement ParamInterceptor is silently skipped. Lookup and
            // instantiation failures are only logged, and the key stays unregistered.
            if (interfaceClazz.isAssignableFrom(clazz)) {
                interceptors.put(key, (ParamInterceptor) clazz.newInstance());
            }
        } catch (Exception e) {
            AlibcLogger.e(logTag, "get class exception: " + e.getMessage());
        }
    }

    /**
     * 注销参数过滤器
     * @param key key
     */
    public synchronized static void unRegisterInterceptor(String key) {
        // Removing an absent key has no effect apart from the log line.
        if (!interceptors.isEmpty()) {
            AlibcLogger.i(logTag, "interceptor " + key + " has been unregistered");
            interceptors.remove(key);
        }
    }

    /**
     * 拦截并处理参数
     * @param rawUrl rawUrl
     * @param schemeParam schemeParam中包含了bizType，用来区分商品详情和店铺详情类型
     * @return rawUrl 返回处理后的url
     */
    public synchronized static String interceptParams(String rawUrl, Map<String, Object> schemeParam) {
        // If no interceptors are registered, the URL comes back unchanged.
        String resultUrl = rawUrl;
        for (Iterator<Map.Entry<String, ParamInterceptor>> it = interceptors.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, ParamInterceptor> item = it.next();
            if (item == null) {
                continue;
            }
            // Each interceptor is given the previous result, so the changes of all
            // interceptors are applied in the order they are visited.
            resultUrl = item.getValue().handleParams(resultUrl, schemeParam);
        }

        return resultUrl;
    }
}
