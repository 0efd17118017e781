/*
 * Adds this package's registrations to the base Triver manifest. Each getter starts from the list
 * the superclass returns and appends to it, so base entries stay ahead of these. The registrations
 * are proxy implementations keyed by interface, "tb"/"bc" JavaScript bridge methods routed to
 * bridge extension classes, and extension classes bound to point interfaces. Most proxies are
 * declared as lazy getters that build their implementation only when invoked. An optional live
 * module is added through reflection, and getRemoteController() creates one controller and then
 * reuses it.
 */
package com.alibaba.alibctriver;

import com.alibaba.alibctriver.api.AlibcTriverLiveProxy;
import com.alibaba.alibctriver.extensions.AlibcAccountServiceImpl;
import com.alibaba.alibctriver.extensions.AlibcAppLifecycleExtension;
import com.alibaba.alibctriver.extensions.AlibcAppLoadedExtension;
import com.alibaba.alibctriver.extensions.AlibcBridgeExtension;
import com.alibaba.alibctriver.extensions.AlibcMtopExtensionImpl;
import com.alibaba.alibctriver.extensions.AlibcMtopProxyImpl;
import com.alibaba.alibctriver.extensions.AlibcRenderPreloadExtension;
import com.alibaba.alibctriver.extensions.AlibcTriverMonitorExtension;
import com.alibaba.alibctriver.extensions.AlibcWorkerExtension;
import com.alibaba.alibctriver.extensions.BcLifeCycleExtension;
import com.alibaba.alibctriver.extensions.DynamicPluginResourcePoint;
import com.alibaba.alibctriver.proxy.AliBcTriverConfigProxy;
import com.alibaba.alibctriver.proxy.AliBcTriverEnvProxy;
import com.alibaba.alibctriver.proxy.AlibcMonitorProxy;
import com.alibaba.alibctriver.proxy.AlibcMtopParamProxy;
import com.alibaba.alibctriver.proxy.AlibcTRiverLaunch;
import com.alibaba.alibctriver.proxy.AlibcTriverLogger;
import com.alibaba.alibctriver.proxy.AlibcTriverOpenModeExtension;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.integration.RVManifest;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeDSL;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.api.remote.RemoteController;
import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteController;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.triver.extension.TriverMonitorPub;
import com.alibaba.triver.kit.api.point.FirstScreenLoadedPoint;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.open.TriverManifest;
import com.alibaba.triver.open.proxy.IMonitorProxy;
import com.alibaba.triver.open.proxy.IMtopParamProxy;
import com.alibaba.triver.open.proxy.IRouterProxy;
import com.alibaba.triver.point.RenderPreloadPoint;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.point.TriverOpenModeProxy;
import com.alibaba.triver.point.WorkerPreloadPoint;
import com.alibaba.triver.preload.IDynamicPluginParam;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This is the representation of manifest where to declare the proxies, bridge extensions and extensions in the package.
 * 百川Triver集成的Manifest。
 */
public class AlibcTriverManifest extends TriverManifest implements RVManifest {
    /**
     * Stays null until getRemoteController() first runs.
     */
    private RemoteController mRemoteController = null;
    /**
     * Declare the proxies in the package
     *
     * @return the list of the proxies
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<IProxyManifest> getProxies() {
        // The logger is installed in RVProxy right away, before any list is built, so RVLogger
        // calls made while the superclass and this method assemble proxies already go through it.
        // It is declared again below as an eager ProxyManifest entry.
        RVProxy.set(RVLogger.Proxy.class, new AlibcTriverLogger());
        // Entries are added to the superclass list itself rather than a copy, so this method
        // relies on that list accepting add().
        List<IProxyManifest> proxies = super.getProxies();
        // Each lazy getter constructs a fresh implementation every time it is invoked; how often
        // RVProxy invokes it is up to RVProxy.
        proxies.add(new LazyProxyManifest<IRouterProxy>(IRouterProxy.class,
                new RVProxy.LazyGetter<IRouterProxy>() {
                    public IRouterProxy get() {
                        return new AlibcTRiverLaunch();
                    }
                }));
        proxies.add(new LazyProxyManifest<IMonitorProxy>(IMonitorProxy.class,
                new RVProxy.LazyGetter<IMonitorProxy>() {
            public IMonitorProxy get() {
                return new AlibcMonitorProxy();
            }
        }));
        proxies.add(new LazyProxyManifest<IMtopParamProxy>(IMtopParamProxy.class,
                new RVProxy.LazyGetter<IMtopParamProxy>() {
                    public IMtopParamProxy get() {
                        return new AlibcMtopParamProxy();
                    }
                }));
        proxies.add(new LazyProxyManifest<IDynamicPluginParam>(IDynamicPluginParam.class,
                new RVProxy.LazyGetter<IDynamicPluginParam>() {
                    public IDynamicPluginParam get() {
                        return new AlibcDynamicPluginProxyImpl();
                    }
                }));

        // This is the kit API's IRouterProxy, which is written fully qualified because the
        // imported IRouterProxy is a different interface. Both are served by AlibcTRiverLaunch,
        // but each getter makes its own instance.
        proxies.add(new RVManifest.LazyProxyManifest<com.alibaba.triver.kit.api.proxy.IRouterProxy>(com.alibaba.triver.kit.api.proxy.IRouterProxy.class, new RVProxy.LazyGetter<com.alibaba.triver.kit.api.proxy.IRouterProxy>() {
            public com.alibaba.triver.kit.api.proxy.IRouterProxy get() {
                return new AlibcTRiverLaunch();
            }
        }));
        // The same logger class is registered as an eager entry holding one already-built
        // instance, unlike the lazy entries around it.
        proxies.add(new ProxyManifest(RVLogger.Proxy.class, new AlibcTriverLogger()));

        proxies.add(new LazyProxyManifest<IEnvProxy>(IEnvProxy.class,
                new RVProxy.LazyGetter<IEnvProxy>() {
                    public IEnvProxy get() {
                        return new AliBcTriverEnvProxy();
                    }
                }));
        // AlibcMonitorProxyImpl backs two interfaces, this one and TRVMonitor below, through
        // separate getters, so the two keys do not share an instance.
        proxies.add(new LazyProxyManifest<ITriverAppMonitorProxy>(ITriverAppMonitorProxy.class,
                new RVProxy.LazyGetter<ITriverAppMonitorProxy>() {
                    public ITriverAppMonitorProxy get() {
                        return new AlibcMonitorProxyImpl();
                    }
                }));
        proxies.add(new LazyProxyManifest<TRVMonitor>(TRVMonitor.class, new RVProxy.LazyGetter<TRVMonitor>() {
            public TRVMonitor get() {
                return new AlibcMonitorProxyImpl();
            }
        }));

        proxies.add(new LazyProxyManifest<TriverOpenModeProxy>(TriverOpenModeProxy.class,
                new RVProxy.LazyGetter<TriverOpenModeProxy>() {
                    public TriverOpenModeProxy get() {
                        return new AlibcTriverOpenModeExtension();
                    }
                }));
        // When no image proxies are registered in AlibcImageCenter, whether the list is null or
        // empty, the default AlibcImageProxy is declared. Otherwise each registered proxy gets its
        // own IImageProxy entry and the default is left out. For example, two registered proxies
        // give two IImageProxy entries and no AlibcImageProxy.
        List<IImageProxy> imageList =AlibcImageCenter.getImageList();
        if(imageList == null || imageList.isEmpty()){
            proxies.add(new LazyProxyManifest<IImageProxy>(IImageProxy.class,
                    new RVProxy.LazyGetter<IImageProxy>() {
                        public IImageProxy get() {
                            return new AlibcImageProxy();
                        }
                    }));
        } else {
            // The loop variable is final so the anonymous getter can capture it, and that getter
            // hands back the registered instance itself rather than building a new one.
            for(final IImageProxy proxy : imageList){
                proxies.add(new LazyProxyManifest<IImageProxy>(IImageProxy.class,
                        new RVProxy.LazyGetter<IImageProxy>() {
                            public IImageProxy get() {
                                return proxy;
                            }
                        }));
            }
        }
        proxies.add(new LazyProxyManifest<IConfigProxy>(IConfigProxy.class,
                new RVProxy.LazyGetter<IConfigProxy>() {
                    public IConfigProxy get() {
                        return new AliBcTriverConfigProxy();
                    }
                }));
        // The Mtop-style interface and the network interface are backed by two different classes,
        // AlibcMtopExtensionImpl and AlibcMtopProxyImpl.
        proxies.add(new LazyProxyManifest<IMtopProxy>(IMtopProxy.class,
                new RVProxy.LazyGetter<IMtopProxy>() {
                    public IMtopProxy get() {
                        return new AlibcMtopExtensionImpl();
                    }
                }));

        proxies.add(new LazyProxyManifest<RVAccountService>(RVAccountService.class,
                new RVProxy.LazyGetter<RVAccountService>() {
                    public RVAccountService get() {
                        return new AlibcAccountServiceImpl();
                    }
                }));
        proxies.add(new LazyProxyManifest<INetworkProxy>(INetworkProxy.class,
                new RVProxy.LazyGetter<INetworkProxy>() {
                    public INetworkProxy get() {
                        return new AlibcMtopProxyImpl();
                    }
                }));

        // The optional live proxy is appended after all fixed entries; if its module cannot be
        // loaded, the list is returned without it.
        appendDynamicProxy(proxies);

        return proxies;
    }

    /**
     * Declare the bridge extensions in the package
     *
     * @return the list of the bridge extensions
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<BridgeExtensionManifest> getBridgeExtensions() {
        // Base bridge manifests come first, then the live floating-window manifest if it builds,
        // then this package's bridge manifest.
        List<BridgeExtensionManifest> impls = super.getBridgeExtensions();
        BridgeExtensionManifest bridgeExtensionManifest = BridgeExtensionManifest.make(
                AlibcBridgeExtension.class);
        // Most of these mappings drop the tb/bc prefix from the first name to form the second. The
        // exceptions are tbGetBizParam, which maps to getAlibcBizParam, and getAlibcSuiteConfig
        // and getApplinkKey, whose two names are identical. getApplinkKey is filed under "bc" even
        // though its name carries no prefix.
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbIsLogin", "isLogin", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbLogin", "login", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbLogout", "logout", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbRebate", "rebate", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbJumpNative", "jumpNative", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbGetBizParam", "getAlibcBizParam", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbSetBizParam", "setBizParam", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcGetPageUrl", "getPageUrl", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcGetClickId", "getClickId", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcConvertUrl", "convertUrl", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcNavigateToOutside", "navigateToOutside", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("getAlibcSuiteConfig", "getAlibcSuiteConfig", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcNotify", "notify", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("getApplinkKey", "getApplinkKey", "bc", "invoke"));

        try {

            // The live bridge class is named only as a string through makeRaw, so this class has
            // no compile-time dependency on it. Its two method names are listed explicitly and
            // also given "tb" DSL mappings.
            BridgeExtensionManifest manifest = BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.tblive.TLiveMiniBridgeExtension", Arrays.asList("showFloatingWindow", "isShowingFloatingWindow"));
            manifest.addBridgeExtensionDSL(new BridgeDSL("showFloatingWindow", "showFloatingWindow", "tb", "invoke"));
            manifest.addBridgeExtensionDSL(new BridgeDSL("isShowingFloatingWindow", "isShowingFloatingWindow", "tb", "invoke"));

            impls.add(manifest);
        } catch (Throwable e) {
            RVLogger.e("AriverManifest", "TLiveMiniBridgeExtension register error", e);
        }
        // This is added outside the try block, so the package's own bridge methods are registered
        // whether or not the live manifest succeeded.
        impls.add(bridgeExtensionManifest);
        return impls;
    }

    /**
     * Binds extension classes, all under the "ariver" key, to the names of the point interfaces
     * they serve, adding them after the superclass's extensions.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        List<ExtensionMetaInfo> extensions = super.getExtensions();
        // The push-page handler is a nested class of AlibcTRiver, and it is registered by its
        // binary name as returned by getName().
        extensions.add(new ExtensionMetaInfo("ariver",
                AlibcTRiver.PushPagePointImpl.class.getName(),
                Arrays.asList(PushPagePoint.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver",
                AlibcTriverMonitorExtension.class.getName(),
                Arrays.asList(TriverMonitorPub.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcWorkerExtension.class.getName(),
                Arrays.asList(WorkerPreloadPoint.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcAppLoadedExtension.class.getName(),
                Arrays.asList(FirstScreenLoadedPoint.class.getName())));

        extensions.add(new ExtensionMetaInfo("ariver", AlibcAppLifecycleExtension.class.getName(),
                Arrays.asList(AppDestroyPoint.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcRenderPreloadExtension.class.getName(),
                Arrays.asList(RenderPreloadPoint.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver", DynamicPluginResourcePoint.class.getName(), Arrays.asList(GetShopPluginResourcePoint.class.getName())));
        // The live init extension is referenced by a string class name rather than a class
        // literal, so this class compiles without the live module.
        extensions.add(new ExtensionMetaInfo("ariver", "com.alibaba.alibctriver.live.TBLiveInitPoint",
                Collections.singletonList(AppStartPoint.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver", BcLifeCycleExtension.class.getName(),
                Collections.singletonList(TriverLifecyclePoint.class.getName())));
        return extensions;
    }

    /**
     * The live module class is loaded and instantiated once, right here, and the getter then
     * returns that same object. Any Exception, such as the class being absent or lacking an
     * accessible no-arg constructor, is swallowed, and in that case no AlibcTriverLiveProxy entry
     * is added.
     */
    private void appendDynamicProxy(List<IProxyManifest> proxies) {
        try {
            // The live module is optional and loaded reflectively when present
            final Object instance = Class.forName("com.alibaba.alibctriver.live.AlibcTriverLiveModule").newInstance();
            proxies.add(new LazyProxyManifest<>(AlibcTriverLiveProxy.class,
                    new RVProxy.LazyGetter<AlibcTriverLiveProxy>() {
                        @Override
                        public AlibcTriverLiveProxy get() {
                            // The cast is checked only when get() runs, not when the entry is
                            // registered. A loaded class that does not implement
                            // AlibcTriverLiveProxy would therefore surface as a ClassCastException
                            // at lookup time.
                            return (AlibcTriverLiveProxy) instance;
                        }
                    }));
        } catch (Exception e) {

        }
    }

    /**
     * The controller is created on the first call and cached in mRemoteController, so later calls
     * return the same object.
     */
    @Override
    public RemoteController getRemoteController() {
        if(null == mRemoteController){
            mRemoteController = new DefaultRemoteController();
            // The management object is attached before the controller is first returned, so every
            // caller receives a controller that already has AlibcRemoteControlManagement set.
            mRemoteController.setRemoteControlManagement(new AlibcRemoteControlManagement());
            return mRemoteController;
        }
        return mRemoteController;
    }
}
