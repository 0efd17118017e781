// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the typed data and the key/value map a node carries.
package com.alibaba.ariver.app;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NodeData {
    private static final AtomicLong sNextNodeId = new AtomicLong(1);

    private final Map<Class<?>, Object> mData = new ConcurrentHashMap<>();
    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    static long nextNodeId() {
        return sNextNodeId.getAndIncrement();
    }

    @SuppressWarnings("unchecked")
    <T> T get(Class<T> clazz, boolean create) {
        if (clazz == null) {
            return null;
        }
        Object value = mData.get(clazz);
        if (value == null && create) {
            try {
                value = clazz.newInstance();
                mData.put(clazz, value);
            } catch (Throwable t) {
                RVLogger.e("AriverApp:NodeData", "cannot create " + clazz.getName(), t);
            }
        }
        return (T) value;
    }

    <T> void set(Class<T> clazz, T data) {
        if (clazz == null) {
            return;
        }
        if (data == null) {
            mData.remove(clazz);
        } else {
            mData.put(clazz, data);
        }
    }

    void putValue(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    Object getValue(String key) {
        return key == null ? null : mValues.get(key);
    }

    void clear() {
        mData.clear();
        mValues.clear();
    }
}
