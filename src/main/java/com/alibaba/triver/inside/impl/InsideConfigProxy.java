package com.alibaba.triver.inside.impl;

import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Stub that returns an empty map or null for every lookup. Listeners are never stored, so no
 * change is ever reported.
 */
public class InsideConfigProxy implements IConfigProxy {
    @Override
    public Map<String, String> getConfigsByGroup(String s) {
        return new HashMap<String, String>();
    }

    @Override
    public String getCustomConfigsByGroup(String s) {
        return null;
    }

    @Override
    public String getConfigsByGroupAndName(String s, String s1, String s2) {
        return null;
    }

    @Override
    public void registerListener(String s, ConfigListener configListener) {

    }

    @Override
    public void unregisterListener(String s, ConfigListener configListener) {

    }
}
