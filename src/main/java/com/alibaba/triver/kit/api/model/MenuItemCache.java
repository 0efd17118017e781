/*
 * Key-value store backed by a HashMap that is created again on the next add after it has been set
 * to null.
 */
package com.alibaba.triver.kit.api.model;

import java.util.HashMap;
import java.util.Map;

public class MenuItemCache {
    private Map<String, Object> mData = new HashMap<>();

    /**
     * Keeps the given map itself, so later add calls write into the caller's map; null is accepted
     * and makes getData return null.
     */
    public void setData(Map<String, Object> data) {
        mData = data;
    }

    public Object getData(String key) {
        if (mData == null) {
            return null;
        }
        return mData.get(key);
    }

    public void add(String key, Object data) {
        if (mData == null) {
            mData = new HashMap<>();
        }
        mData.put(key, data);
    }
}
