// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the kernel's own manifest, the base of the container's; lists the kernel's built-in bridge extensions.
package com.alibaba.ariver.integration;

import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.api.remote.RemoteController;
import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteController;
import com.alibaba.ariver.kernel.api.security.AccessController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every list is new and mutable on each call. The built-in bridges are named by class, so a build
 * without one of them still starts (the missing one is logged and skipped at its first call).
 */
public class BaseManifest implements RVManifest {

    private static final String[] BUILT_IN_BRIDGES = {
            "com.alibaba.ariver.jsapi.resource.ResourceJsApiBridgeExtension",
            "com.alibaba.ariver.jsapi.security.ProgramSettingExtension",
            "com.alibaba.ariver.jsapi.security.PermissionConfigExtension",
            "com.alibaba.ariver.jsapi.security.TBAuthorizeBridge",
            "com.alibaba.ariver.jsapi.security.TBAuthorizeOpenSettingExtension",
            "com.alibaba.ariver.commonability.device.jsapi.wifi.WifiManagerBridgeExtension",
            "com.alibaba.ariver.integration.embedview.EmbedViewBridgeExtension",
    };

    private RemoteController mRemoteController;

    @Override
    public List<IProxyManifest> getProxies() {
        return new ArrayList<>();
    }

    @Override
    public List<BridgeExtensionManifest> getBridgeExtensions() {
        List<BridgeExtensionManifest> list = new ArrayList<>();
        for (String className : BUILT_IN_BRIDGES) {
            list.add(BridgeExtensionManifest.makeRaw("ariver", className, null));
        }
        return list;
    }

    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        List<ExtensionMetaInfo> list = new ArrayList<>();
        list.add(new ExtensionMetaInfo("ariver", "com.alibaba.ariver.commonability.device.jsapi.wifi.WifiManagerBridgeExtension",
                Arrays.asList("com.alibaba.ariver.app.api.point.app.AppPausePoint",
                        "com.alibaba.ariver.app.api.point.app.AppResumePoint")));
        list.add(new ExtensionMetaInfo("ariver", "com.alibaba.ariver.resource.runtime.ResourceLoadExtension",
                Arrays.asList("com.alibaba.ariver.engine.api.resources.ResourceLoadPoint")));
        return list;
    }

    @Override
    public AccessController getAccessController() {
        return null;
    }

    @Override
    public synchronized RemoteController getRemoteController() {
        if (mRemoteController == null) {
            mRemoteController = new DefaultRemoteController();
        }
        return mRemoteController;
    }

    @Override
    public List<ServiceBeanManifest> getServiceBeans(ExtensionManager extensionManager) {
        return new ArrayList<>();
    }
}
