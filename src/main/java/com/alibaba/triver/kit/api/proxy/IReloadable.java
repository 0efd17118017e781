/*
 * A single-method callback for anything that can reload itself.
 */
package com.alibaba.triver.kit.api.proxy;

public interface IReloadable {

    void reload();
}
