// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: loads the manifest chain once per process.
package com.alibaba.ariver.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVExtensionService;

import java.util.List;

/**
 * {@link #init(Context)} reads the top manifest class from the application's meta-data
 * "ariver.manifest" (none: the kernel's {@link BaseManifest}), builds it, and applies in order its
 * proxies (to RVProxy), bridge extensions (to the bridge), extensions (to the extension registry)
 * and service beans. Later calls do nothing. Every step reports to the printer.
 */
public final class RVInitializer {

    public static final String MANIFEST_META_DATA = "ariver.manifest";

    private static volatile boolean sInitialized;

    private RVInitializer() {
    }

    public static void setPrinter(RVProxy.Printer printer) {
        RVProxy.setPrinter(printer);
    }

    public static boolean init(Context context) {
        if (sInitialized) {
            return true;
        }
        synchronized (RVInitializer.class) {
            if (sInitialized) {
                return true;
            }
            if (context == null) {
                print("init error: no context");
                return false;
            }
            RVProxy.set(RVExtensionService.class, new RVExtensionService() {
                @Override
                public ExtensionManager getExtensionManager() {
                    return ExtensionManager.getInstance();
                }
            });
            RVManifest manifest = loadManifest(context);
            print("init with manifest " + manifest.getClass().getName());
            applyProxies(manifest);
            applyBridges(manifest);
            applyExtensions(manifest);
            applyServiceBeans(manifest);
            try {
                manifest.getAccessController();
                manifest.getRemoteController();
            } catch (Throwable t) {
                print("controllers exception: " + t);
            }
            sInitialized = true;
            return true;
        }
    }

    private static RVManifest loadManifest(Context context) {
        String className = null;
        try {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                className = metaData.getString(MANIFEST_META_DATA);
            }
        } catch (Throwable t) {
            print("read meta-data exception: " + t);
        }
        if (className == null || className.length() == 0) {
            print("no " + MANIFEST_META_DATA + " meta-data, using the base manifest");
            return new BaseManifest();
        }
        try {
            Class<?> clazz = Class.forName(className, true, RVInitializer.class.getClassLoader());
            return (RVManifest) clazz.getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            print("manifest " + className + " exception: " + t + ", using the base manifest");
            return new BaseManifest();
        }
    }

    private static void applyProxies(RVManifest manifest) {
        List<RVManifest.IProxyManifest> proxies;
        try {
            proxies = manifest.getProxies();
        } catch (Throwable t) {
            print("getProxies exception: " + t);
            return;
        }
        if (proxies == null) {
            return;
        }
        for (RVManifest.IProxyManifest proxy : proxies) {
            try {
                if (proxy != null) {
                    proxy.apply();
                }
            } catch (Throwable t) {
                print("proxy exception: " + t);
            }
        }
    }

    private static void applyBridges(RVManifest manifest) {
        List<RVManifest.BridgeExtensionManifest> bridges;
        try {
            bridges = manifest.getBridgeExtensions();
        } catch (Throwable t) {
            print("getBridgeExtensions exception: " + t);
            return;
        }
        if (bridges == null) {
            return;
        }
        for (RVManifest.BridgeExtensionManifest bridge : bridges) {
            if (bridge == null) {
                continue;
            }
            try {
                NativeBridge.getInstance().register(bridge.getClassName(), bridge.getExtensionClass(),
                        bridge.getScope(), bridge.getApiNames(), bridge.getBridgeDSLs());
            } catch (Throwable t) {
                print("bridge " + bridge.getClassName() + " exception: " + t);
            }
        }
    }

    private static void applyExtensions(RVManifest manifest) {
        List<ExtensionMetaInfo> extensions;
        try {
            extensions = manifest.getExtensions();
        } catch (Throwable t) {
            print("getExtensions exception: " + t);
            return;
        }
        if (extensions == null) {
            return;
        }
        for (ExtensionMetaInfo info : extensions) {
            ExtensionManager.getInstance().registerExtension(info);
        }
    }

    private static void applyServiceBeans(RVManifest manifest) {
        List<RVManifest.ServiceBeanManifest> beans;
        try {
            beans = manifest.getServiceBeans(ExtensionManager.getInstance());
        } catch (Throwable t) {
            print("getServiceBeans exception: " + t);
            return;
        }
        if (beans == null) {
            return;
        }
        for (RVManifest.ServiceBeanManifest bean : beans) {
            try {
                if (bean != null) {
                    bean.apply();
                }
            } catch (Throwable t) {
                print("service bean exception: " + t);
            }
        }
    }

    private static void print(String msg) {
        RVProxy.Printer printer = RVProxy.getPrinter();
        if (printer != null) {
            printer.print(msg);
        }
    }
}
