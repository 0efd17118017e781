/*
 * Registers a new, enabled EmbedViewProvider with the ServiceManager singleton under the
 * EmbedService interface.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.base.ServiceManager;

/**
 * 提供注册EV所用的接口
 */
public class EmbedViewRegistrar {

    /**
     * 注册EV
     */
    public static void register() {
        EmbedViewProvider embedViewProvider = new EmbedViewProvider(true);
        ServiceManager.getInstance().registerService(android.taobao.windvane.extra.service.EmbedService.class, embedViewProvider);
    }
}
