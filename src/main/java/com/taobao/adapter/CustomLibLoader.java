/*
 * Declares a hook that loads a library given its name.
 */
package com.taobao.adapter;

public interface CustomLibLoader {
    void loadLibrary(String libName);
}
