/*
 * Contract for a module that binds service interfaces to the classes implementing them.
 */
package com.taobao.alimama.bc.api.registry;

import com.taobao.alimama.bc.api.ServiceBase;

import java.util.Map;

public interface Plugin {
    Map<Class<?>, Class<? extends ServiceBase>> services();
}
