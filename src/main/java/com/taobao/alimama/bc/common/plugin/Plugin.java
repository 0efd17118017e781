/*
 * Registers the common module: services() builds a fresh one-entry map on each call, binding the
 * CommonService interface to CommonServiceImpl as its implementation class.
 */
package com.taobao.alimama.bc.common.plugin;

import com.taobao.alimama.bc.api.ServiceBase;
import com.taobao.alimama.bc.common.CommonServiceImpl;
import com.taobao.alimama.bc.service.CommonService;

import java.util.HashMap;
import java.util.Map;

public class Plugin implements com.taobao.alimama.bc.api.registry.Plugin {
    @Override
    public Map<Class<?>, Class<? extends ServiceBase>> services() {
        Map<Class<?>, Class<? extends ServiceBase>> result = new HashMap<>(1);
        result.put(CommonService.class, CommonServiceImpl.class);
        return result;
    }
}
