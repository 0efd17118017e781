/*
 * Supplies no configuration. Group lookups return a new empty map, both string lookups return null
 * (ignoring any default value passed in), and listener registration and removal do nothing.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.HashMap;
import java.util.Map;

public class InsideConfigProxy implements IConfigProxy {
    @Override
    public Map<String, String> getConfigsByGroup(String group) {
        return new HashMap<String, String>();
    }

    @Override
    public String getCustomConfigsByGroup(String group) {
        return null;
    }

    @Override
    public String getConfigsByGroupAndName(String group, String name, String defaultValue) {
        return null;
    }

    @Override
    public void registerListener(String group, ConfigListener configListener) {

    }

    @Override
    public void unregisterListener(String group, ConfigListener configListener) {

    }
}
