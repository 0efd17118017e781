// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a manifest registers with the kernel (proxies, bridge extensions, extensions, service beans).
package com.alibaba.ariver.integration;

import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeDSL;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.api.remote.RemoteController;
import com.alibaba.ariver.kernel.api.security.AccessController;
import com.alibaba.ariver.kernel.common.RVProxy;

import java.util.ArrayList;
import java.util.List;

public interface RVManifest {

    List<IProxyManifest> getProxies();

    List<BridgeExtensionManifest> getBridgeExtensions();

    List<ExtensionMetaInfo> getExtensions();

    AccessController getAccessController();

    RemoteController getRemoteController();

    List<ServiceBeanManifest> getServiceBeans(ExtensionManager extensionManager);

    /** One proxy registration; {@link #apply()} puts it in RVProxy. */
    interface IProxyManifest {
        Class<?> getInterfaceClass();

        void apply();
    }

    /** A proxy registered with its instance. */
    class ProxyManifest<T> implements IProxyManifest {
        private final Class<T> interfaceClass;
        private final T impl;

        public ProxyManifest(Class<T> interfaceClass, T impl) {
            this.interfaceClass = interfaceClass;
            this.impl = impl;
        }

        @Override
        public Class<?> getInterfaceClass() {
            return interfaceClass;
        }

        @Override
        public void apply() {
            RVProxy.set(interfaceClass, impl);
        }
    }

    /** A proxy built by its getter when it is first asked for. */
    class LazyProxyManifest<T> implements IProxyManifest {
        private final Class<T> interfaceClass;
        private final RVProxy.LazyGetter<T> getter;

        public LazyProxyManifest(Class<T> interfaceClass, RVProxy.LazyGetter<T> getter) {
            this.interfaceClass = interfaceClass;
            this.getter = getter;
        }

        @Override
        public Class<?> getInterfaceClass() {
            return interfaceClass;
        }

        @Override
        public void apply() {
            RVProxy.setLazy(interfaceClass, getter);
        }
    }

    /** A service bean, built by its getter on first use and served through RVProxy. */
    class ServiceBeanManifest<T> {
        private final Class<T> beanClass;
        private final RVProxy.LazyGetter<T> getter;

        public ServiceBeanManifest(Class<T> beanClass, RVProxy.LazyGetter<T> getter) {
            this.beanClass = beanClass;
            this.getter = getter;
        }

        public Class<T> getBeanClass() {
            return beanClass;
        }

        public void apply() {
            RVProxy.setLazy(beanClass, getter);
        }
    }

    /**
     * A bridge extension: its class (or class name), the node type it is scoped to (one instance
     * per App or Page; none: one instance), the API names it serves (null: its @ActionFilter
     * methods) and its DSL aliases.
     */
    class BridgeExtensionManifest {
        private final String bundleName;
        private final String className;
        private final Class<?> extensionClass;
        private final Class<?> scope;
        private final List<String> apiNames;
        private final List<BridgeDSL> dsls = new ArrayList<>();

        private BridgeExtensionManifest(String bundleName, String className, Class<?> extensionClass,
                                        Class<?> scope, List<String> apiNames) {
            this.bundleName = bundleName;
            this.className = className;
            this.extensionClass = extensionClass;
            this.scope = scope;
            this.apiNames = apiNames;
        }

        public static BridgeExtensionManifest make(Class<?> extensionClass) {
            return make(extensionClass, null);
        }

        public static BridgeExtensionManifest make(Class<?> extensionClass, Class<?> scope) {
            return new BridgeExtensionManifest(null, extensionClass.getName(), extensionClass, scope, null);
        }

        /** Registered by class name: the class is loaded at its first call. */
        public static BridgeExtensionManifest makeRaw(String bundleName, String className, List<String> apiNames) {
            return new BridgeExtensionManifest(bundleName, className, null, null,
                    apiNames == null ? null : new ArrayList<>(apiNames));
        }

        public void addBridgeExtensionDSL(BridgeDSL dsl) {
            if (dsl != null) {
                dsls.add(dsl);
            }
        }

        public String getBundleName() {
            return bundleName;
        }

        public String getClassName() {
            return className;
        }

        public Class<?> getExtensionClass() {
            return extensionClass;
        }

        public Class<?> getScope() {
            return scope;
        }

        public List<String> getApiNames() {
            return apiNames;
        }

        public List<BridgeDSL> getBridgeDSLs() {
            return dsls;
        }
    }
}
