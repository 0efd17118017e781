/*
 * Declares a lookup that resolves a key to a string, given a default and a flag.
 */
package com.taobao.adapter;

public interface ParamResolver {
    String resolve(String key, String def, String flag);
}
