/*
 * Assembles the registration tables that the mini-app runtime reads at startup: service proxies,
 * JS bridge extensions, lifecycle extensions and service beans. Most methods here start from the
 * base manifest's list and append this package's entries. Nearly all proxies are wrapped in lazy
 * getters, so an implementation is only constructed when the runtime first asks for its interface,
 * while a few are installed into RVProxy directly while getProxies runs. Optional companion
 * manifests, named by class string, are loaded once by reflection and cached. Their proxies,
 * bridges and extensions are appended to the same tables. Classes that may be absent at runtime
 * are referenced by name or wrapped in catch blocks, so a missing module drops only its own entry
 * instead of failing the whole table.
 */
package com.alibaba.triver;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppExitPoint;
import com.alibaba.ariver.app.api.point.app.AppLoadInterceptorPoint;
import com.alibaba.ariver.app.api.point.app.AppLoadPoint;
import com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppRestartPoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.app.api.point.app.BackKeyDownPoint;
import com.alibaba.ariver.app.api.point.app.PushWindowPoint;
import com.alibaba.ariver.app.api.point.engine.EngineInitFailedPoint;
import com.alibaba.ariver.app.api.point.page.BackPressedPoint;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;
import com.alibaba.ariver.app.api.point.page.PageCreateRenderPoint;
import com.alibaba.ariver.app.api.point.page.PageDestroyPoint;
import com.alibaba.ariver.app.api.point.page.PageEnterPoint;
import com.alibaba.ariver.app.api.point.page.PageExitPoint;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.app.api.service.TinyAppInnerProxy;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.ipc.ClientMsgReceiver;
import com.alibaba.ariver.app.ipc.ServerMsgReceiver;
import com.alibaba.ariver.app.proxy.RVPageFactory;
import com.alibaba.ariver.commonability.device.proxy.RVCommonAbilityProxy;
import com.alibaba.ariver.console.RVDebugConsoleProxy;
import com.alibaba.ariver.console.jsapi.DebugPanelBridgeExtension;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.security.BridgeAccessPoint;
import com.alibaba.ariver.integration.BaseManifest;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.integration.RVManifest;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeDSL;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.api.remote.RemoteController;
import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteController;
import com.alibaba.ariver.kernel.api.security.AccessController;
import com.alibaba.ariver.kernel.api.track.EventTracker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.rpc.RVRpcProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.legacy.v8worker.V8Proxy;
import com.alibaba.ariver.legacy.v8worker.extension.V8ImportScriptErrorPoint;
import com.alibaba.ariver.legacy.v8worker.extension.V8JSErrorPoint;
import com.alibaba.ariver.legacy.v8worker.extension.V8SendMessageErrorPoint;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.permission.api.extension.IgnorePermissionPoint;
import com.alibaba.ariver.permission.api.proxy.AuthDialogProxy;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.api.proxy.EmbedWebViewJsApiPermissionProxy;
import com.alibaba.ariver.remotedebug.core.RVRemoteDebugProxy;
import com.alibaba.ariver.remoterpc.DefaultRpcCallServerImpl;
import com.alibaba.ariver.remoterpc.IRpcCaller;
import com.alibaba.ariver.remoterpc.serivce.RVRpcEnviromentService;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.extension.AppModelInitPoint;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceEnviromentProxy;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy;
import com.alibaba.ariver.rpc.RpcServiceHolder;
import com.alibaba.ariver.v8worker.extension.V8WorkerJSErrorTracker;
import com.alibaba.triver.app.TriverLoadingController;
import com.alibaba.triver.appinfo.AppInfoCenter;
import com.alibaba.triver.appinfo.TriverAppInfoManager;
import com.alibaba.triver.appinfo.TriverAppInfoRequestEngine;
import com.alibaba.triver.appinfo.core.AppInfoClient;
import com.alibaba.triver.appinfo.storage.TriverDBProxy;
import com.alibaba.triver.audio.AudioRecorderBridgeExtension;
import com.alibaba.triver.audio.BackGroundAudioBridgeExtension;
import com.alibaba.triver.audio.ForeGroundAudioBridgeExtension;
import com.alibaba.triver.basic.api.MemoryWarningBridgeExtension;
import com.alibaba.triver.basic.api.OriginRouteUrlBridgeExtension;
import com.alibaba.triver.basic.api.ServerTimeBridgeExtension;
import com.alibaba.triver.basic.phone.PhoneBridgeExtension;
import com.alibaba.triver.basic.picker.PickerBridgeExtension;
import com.alibaba.triver.basic.remotelog.RemoteLogBridgeExtension;
import com.alibaba.triver.basic.storage.PluginStorageBridgeExtension;
import com.alibaba.triver.basic.storage.StorageBridgeExtension;
import com.alibaba.triver.bridge.BizBridge;
import com.alibaba.triver.bridge.MiniProgramBridge;
import com.alibaba.triver.bridge.PluginBridgeExtension;
import com.alibaba.triver.bridge.TriverPullRefreshBridgeExtension;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.extensions.AppxLoadExtension;
import com.alibaba.triver.extensions.AuthDialogExtention;
import com.alibaba.triver.extensions.BridgeAccessExtension;
import com.alibaba.triver.extensions.IgnorePermissionPointImpl;
import com.alibaba.triver.extensions.OnGetAppInfoExtension;
import com.alibaba.triver.extensions.PageBackExtension;
import com.alibaba.triver.extensions.TinyAppInnerProxyImpl;
import com.alibaba.triver.extensions.TitleBarExtension;
import com.alibaba.triver.extensions.TriverOnLoadResultExtension;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.impl.TriverEngineFactory;
import com.alibaba.triver.impl.TriverExecutorService;
import com.alibaba.triver.impl.TriverLogProxyImpl;
import com.alibaba.triver.impl.TriverPageFactoryImpl;
import com.alibaba.triver.impl.TriverSnapshotProxyImpl;
import com.alibaba.triver.impl.TriverViewFactory;
import com.alibaba.triver.inside.impl.AccountSerivceImpl;
import com.alibaba.triver.inside.impl.DefDBProxy;
import com.alibaba.triver.inside.impl.EnvProxyImpl;
import com.alibaba.triver.inside.impl.InsideConfigProxy;
import com.alibaba.triver.inside.impl.MtopExtensionImpl;
import com.alibaba.triver.inside.impl.MtopProxyImpl;
import com.alibaba.triver.inside.impl.RVMonitorProxyImpl;
import com.alibaba.triver.inside.impl.RpcProxyImpl;
import com.alibaba.triver.inside.impl.RpcEnvProxy;
import com.alibaba.triver.inside.impl.SecurityStoreImpl;
import com.alibaba.triver.inside.impl.TBStorageProxyImpl;
import com.alibaba.triver.inside.impl.TransportService;
import com.alibaba.triver.inside.impl.TriverAppMonitorProxyImpl;
import com.alibaba.triver.inside.impl.TriverAuthenticationProxyImp;
import com.alibaba.triver.inside.impl.TriverCountDispatcher;
import com.alibaba.triver.inside.impl.TriverDebugConsoleProxyImpl;
import com.alibaba.triver.inside.impl.TriverEnvProxy;
import com.alibaba.triver.inside.impl.TriverEventTrackerProxy;
import com.alibaba.triver.inside.impl.TriverMonitorProxyImpl;
import com.alibaba.triver.inside.impl.TriverRemoteDebugProxyImpl;
import com.alibaba.triver.inside.impl.TriverResourceEnvProxy;
import com.alibaba.triver.inside.impl.TriverSecurityProxy;
import com.alibaba.triver.inside.impl.UserTrackProxyImpl;
import com.alibaba.triver.inside.impl.commonability.TRCommonAbilityProxyImpl;
import com.alibaba.triver.ipc.handler.AppStarter;
import com.alibaba.triver.ipc.handler.AppBizHandler;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.kit.api.proxy.ISecurityProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.alibaba.triver.open.impl.PerformanceAndErrorSender;
import com.alibaba.triver.permission.AccountProxyImpl;
import com.alibaba.triver.permission.WVPermissionProxyImpl;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.preload.TriverOnPreloadExtension;
import com.alibaba.triver.resource.BasicPluginResourceDelegateImpl;
import com.alibaba.triver.resource.BasicPluginResourceManager;
import com.alibaba.triver.resource.BasicResourceManager;
import com.alibaba.triver.resource.PackageQueryExtension;
import com.alibaba.triver.resource.TriverResourcePreseter;
import com.alibaba.triver.embed.video.TriverVideoBridgeExtension;
import com.alibaba.triver.triver_render.view.canvas.tinyapp.CanvasPreloadImageExtension;
import com.alibaba.triver.image.TRImageBridgeExtension;
import com.alibaba.triver.support.ui.PageCreateExtension;
import com.alibaba.triver.support.ui.auth.settings.AuthorizeSettingBridge;
import com.alibaba.triver.triver_render.extension.RenderInitPoint;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;
import com.alibaba.triver.triver_worker.v8worker.TriverV8ImportScriptErrorPoint;
import com.alibaba.triver.triver_worker.v8worker.TriverV8JSErrorPoint;
import com.alibaba.triver.triver_worker.v8worker.TriverV8Proxy;
import com.alibaba.triver.triver_worker.v8worker.TriverV8SendMsgErrorPoint;
import com.alibaba.triver.triver_worker.v8worker.jsi.TriverJSIProxy;
import com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl.JSErrorTracker;
import com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl.TRVJSIWorkerErrorPoint;
import com.alipay.mobile.framework.service.common.MpaasRpcService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Abstract and Serializable, so a concrete subclass completes it. Most overrides here extend the
 * result of the base implementation rather than replacing it; getRemoteController is the exception
 * and builds its own object.
 */
public abstract class TriverManifest extends BaseManifest implements Serializable {

    /**
     * Null until getRemoteController first runs, then reused for the lifetime of this instance.
     */
    private RemoteController mRemoteController = null;

    /**
     * Fully qualified names of optional companion manifests, tried in this order by getManifest.
     * Any name that cannot be loaded or instantiated is skipped. The order here is also the order
     * in which their entries are appended to every table.
     */
    private static final String[] sManifestCls = {"com.alibaba.triver.alibaba.AlibabaManifest", "com.alibaba.triver.ebiz.EbizManifest", "com.alibaba.triver.kit.alibaba.AlibabaManifest", "com.alibaba.triver.kit.zcache.ZcacheManifest", "com.alibaba.triver.triver_weex.WeexManifest", "com.alibaba.triver.triver_shop.TBShopManifest", "com.alibaba.triver.tools.ToolsManifest"};

    /**
     * Cache of the companion manifests that loaded successfully. It is null until getManifest
     * first runs and is never replaced afterwards, so a class that failed to load is not retried
     * on later calls.
     */
    private List<RVManifest> mManifests;

    /**
     * Besides returning the proxy table, this has side effects on global registries before it
     * returns. It installs several proxies straight into RVProxy, sets the initializer printer,
     * registers two IPC handlers and adds an app-updater rule. Calling it again repeats all of
     * those registrations.
     */
    @Override
    public List<RVManifest.IProxyManifest> getProxies() {
        // The result is dereferenced without a check, so an environment service must already be
        // registered. TriverEnvProxy replaces it only when that service has no application
        // context; a host-supplied service that already has a context is kept.
        RVEnvironmentService proxy = RVProxy.get(RVEnvironmentService.class);
        if (proxy.getApplicationContext() == null) {
            RVProxy.set(RVEnvironmentService.class, new TriverEnvProxy());
        }
        RVInitializer.setPrinter(new InitializerPrinter());
        // These three are set eagerly rather than through lazy entries, so they are in place as
        // soon as this method runs, before the returned list is processed by its caller.
        RVProxy.set(IPerformanceAndErrorTracker.class, new PerformanceAndErrorSender());
        RVProxy.set(V8WorkerJSErrorTracker.class, new JSErrorTracker());
        RVProxy.set(RVMonitor.class, new RVMonitorProxyImpl());

        // Handlers are keyed by string. "AriverMsg_App" on the server-side receiver goes to
        // AppBizHandler, and "triver_process" on the client-side receiver goes to AppStarter. A
        // message sent under any other key does not reach these handlers.
        ServerMsgReceiver.getInstance().registerBizHandler("AriverMsg_App", new AppBizHandler());
        ClientMsgReceiver.getInstance().registerBizHandler("triver_process", new AppStarter());

        // The rule ignores both the bundle id and the extras and returns a new AppInfoCenter on
        // every call, so each lookup that reaches this rule gets a fresh updater of the same type.
        AppUpdaterFactory.registerRule(new AppUpdaterFactory.Rule() {
            @Override
            public IAppUpdater findUpdater(String bundleId, Bundle detectExtras) {
                return new AppInfoCenter();
            }
        });

        // A non-null base list is extended in place. A null result is replaced by an empty list so
        // that the additions below always have a target.
        List<RVManifest.IProxyManifest> proxies = super.getProxies();
        if (proxies == null) {
            proxies = new ArrayList<>();
        }
        // The log proxy is the only entry here given as a ready-built instance. Every other entry
        // this method adds itself is a LazyProxyManifest whose getter constructs the
        // implementation only when invoked.
        proxies.add(new RVManifest.ProxyManifest(RVLogger.Proxy.class, new TriverLogProxyImpl()));
        // Because the executor is lazy, no TriverExecutorService exists until the runtime first
        // asks for RVExecutorService.
        proxies.add(new RVManifest.LazyProxyManifest(RVExecutorService.class, new RVProxy.LazyGetter<RVExecutorService>() {
            @Override
            public RVExecutorService get() {
                return new TriverExecutorService();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(EngineFactory.class, new RVProxy.LazyGetter<EngineFactory>() {
            @Override
            public EngineFactory get() {
                return new TriverEngineFactory();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVClientStarter.class, new RVProxy.LazyGetter<RVClientStarter>() {
            @Override
            public RVClientStarter get() {
                return new TriverStartClientProxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVViewFactory.class, new RVProxy.LazyGetter<RVViewFactory>() {
            @Override
            public RVViewFactory get() {
                return new TriverViewFactory();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVCommonAbilityProxy.class, new RVProxy.LazyGetter<RVCommonAbilityProxy>() {
            @Override
            public RVCommonAbilityProxy get() {
                return new TRCommonAbilityProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(TriverDBProxy.class, new RVProxy.LazyGetter<TriverDBProxy>() {
            @Override
            public TriverDBProxy get() {
                return new DefDBProxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVAppInfoManager.class, new RVProxy.LazyGetter<RVAppInfoManager>() {
            @Override
            public RVAppInfoManager get() {
                return new TriverAppInfoManager();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVResourceManager.class, new RVProxy.LazyGetter<RVResourceManager>() {
            @Override
            public RVResourceManager get() {
                return new BasicResourceManager();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVPluginResourceManager.class, new RVProxy.LazyGetter<RVPluginResourceManager>() {
            @Override
            public RVPluginResourceManager get() {
                // The plugin resource manager is composed with its delegate inside the getter, so
                // each getter call builds a new manager together with a new delegate.
                return new BasicPluginResourceManager(new BasicPluginResourceDelegateImpl());
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(AppInfoClient.class, new RVProxy.LazyGetter<AppInfoClient>() {
            @Override
            public AppInfoClient get() {
                return new TriverAppInfoRequestEngine();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(INetworkProxy.class, new RVProxy.LazyGetter<INetworkProxy>() {
            @Override
            public INetworkProxy get() {
                return new MtopProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(IConfigProxy.class, new RVProxy.LazyGetter<IConfigProxy>() {
            @Override
            public IConfigProxy get() {
                return new InsideConfigProxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(IUserTrackProxy.class, new RVProxy.LazyGetter<IUserTrackProxy>() {
            @Override
            public IUserTrackProxy get() {
                return new UserTrackProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(ITriverMonitorProxy.class, new RVProxy.LazyGetter<ITriverMonitorProxy>() {
            @Override
            public ITriverMonitorProxy get() {
                return new TriverMonitorProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVCountDispatcher.class, new RVProxy.LazyGetter<RVCountDispatcher>() {
            @Override
            public RVCountDispatcher get() {
                return new TriverCountDispatcher();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(IEnvProxy.class, new RVProxy.LazyGetter<IEnvProxy>() {
            @Override
            public IEnvProxy get() {
                return new EnvProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVRpcProxy.class, new RVProxy.LazyGetter<RVRpcProxy>() {
            @Override
            public RVRpcProxy get() {
                return new RpcProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(AuthenticationProxy.class, new RVProxy.LazyGetter<AuthenticationProxy>() {
            @Override
            public AuthenticationProxy get() {
                return new TriverAuthenticationProxyImp();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(EmbedWebViewJsApiPermissionProxy.class, new RVProxy.LazyGetter<EmbedWebViewJsApiPermissionProxy>() {
            @Override
            public EmbedWebViewJsApiPermissionProxy get() {
                return new WVPermissionProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(TinyAppInnerProxy.class, new RVProxy.LazyGetter<TinyAppInnerProxy>() {
            @Override
            public TinyAppInnerProxy get() {
                return new TinyAppInnerProxyImpl();
            }
        }));
        // The implementation is chosen when the getter runs, not when this list is built. It reads
        // triverAccountDowngrade from the triver_common_config group through the IConfigProxy
        // registered above, with "" as the default. Only the exact string "true" selects
        // AccountProxyImpl. A missing value, "false", or "TRUE" in another case all keep
        // AccountSerivceImpl.
        proxies.add(new RVManifest.LazyProxyManifest(RVAccountService.class, new RVProxy.LazyGetter<RVAccountService>() {
            @Override
            public RVAccountService get() {
                String downgrade = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "triverAccountDowngrade", "");
                if ("true".equals(downgrade)) {
                    return new AccountProxyImpl();
                }
                return new AccountSerivceImpl();
            }
        }));
        // The same switch as the account service, keyed on triverStorageDowngrade. Only "true"
        // selects SecurityStoreImpl; anything else, including the default "", gives
        // TBStorageProxyImpl. The value is read at first use, not at registration.
        proxies.add(new RVManifest.LazyProxyManifest(KVStorageProxy.class, new RVProxy.LazyGetter<KVStorageProxy>() {
            @Override
            public KVStorageProxy get() {
                String downgrade = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "triverStorageDowngrade", "");
                if ("true".equals(downgrade)) {
                    return new SecurityStoreImpl();
                }
                return new TBStorageProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVResourcePresetProxy.class, new RVProxy.LazyGetter<RVResourcePresetProxy>() {
            @Override
            public RVResourcePresetProxy get() {
                return new TriverResourcePreseter();
            }
        }));
        // If building this entry throws, for instance because a class it references cannot be
        // loaded at runtime, the Throwable is swallowed. Only this proxy is left out and the
        // remaining entries are still added.
        try {
            proxies.add(new RVManifest.LazyProxyManifest(RVRpcEnviromentService.class, new RVProxy.LazyGetter<RVRpcEnviromentService>() {
                @Override
                public RVRpcEnviromentService get() {
                    return new RpcEnvProxy();
                }
            }));
        } catch (Throwable t) {
            //ignore
        }
        proxies.add(new RVManifest.LazyProxyManifest(ITriverAppMonitorProxy.class, new RVProxy.LazyGetter<ITriverAppMonitorProxy>() {
            @Override
            public ITriverAppMonitorProxy get() {
                return new TriverAppMonitorProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVResourceEnviromentProxy.class, new RVProxy.LazyGetter<RVResourceEnviromentProxy>() {
            @Override
            public RVResourceEnviromentProxy get() {
                return new TriverResourceEnvProxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVTransportService.class, new RVProxy.LazyGetter<RVTransportService>() {
            @Override
            public RVTransportService get() {
                return new TransportService();
            }
        }));
        // Two distinct V8Proxy interfaces are registered. The imported one from the legacy
        // v8worker package is served by TriverV8Proxy. The one written with its full package name
        // is served by TriverJSIProxy. The full name is required because both types share the
        // simple name V8Proxy.
        proxies.add(new RVManifest.LazyProxyManifest(V8Proxy.class, new RVProxy.LazyGetter<V8Proxy>() {
            @Override
            public V8Proxy get() {
                return new TriverV8Proxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(com.alibaba.ariver.v8worker.V8Proxy.class, new RVProxy.LazyGetter<com.alibaba.ariver.v8worker.V8Proxy>() {
            @Override
            public com.alibaba.ariver.v8worker.V8Proxy get() {
                return new TriverJSIProxy();
            }
        }));
        // Guarded the same way as the RPC environment entry: a failure while building it drops
        // only the remote debug proxy.
        try {
            proxies.add(new RVManifest.LazyProxyManifest(RVRemoteDebugProxy.class, new RVProxy.LazyGetter<RVRemoteDebugProxy>() {
                @Override
                public RVRemoteDebugProxy get() {
                    return new TriverRemoteDebugProxyImpl();
                }
            }));
        } catch (Throwable t) {
            // ignore
        }
        proxies.add(new RVManifest.LazyProxyManifest(EventTracker.class, new RVProxy.LazyGetter<EventTracker>() {
            @Override
            public EventTracker get() {
                return new TriverEventTrackerProxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(ISnapshotProxy.class, new RVProxy.LazyGetter<ISnapshotProxy>() {
            @Override
            public ISnapshotProxy get() {
                return new TriverSnapshotProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVPageFactory.class, new RVProxy.LazyGetter<RVPageFactory>() {
            @Override
            public RVPageFactory get() {
                return new TriverPageFactoryImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(ISecurityProxy.class, new RVProxy.LazyGetter<ISecurityProxy>() {
            @Override
            public ISecurityProxy get() {
                return new TriverSecurityProxy();
            }
        }));

        // The debug console entry uses the same guard; if it cannot be built, the list is returned
        // without it.
        try {
            proxies.add(new RVManifest.LazyProxyManifest(RVDebugConsoleProxy.class, new RVProxy.LazyGetter<RVDebugConsoleProxy>() {
                @Override
                public RVDebugConsoleProxy get() {
                    return new TriverDebugConsoleProxyImpl();
                }
            }));
        } catch (Throwable t) {
            // ignore
        }
        proxies.add(new RVManifest.LazyProxyManifest(IMtopProxy.class, new RVProxy.LazyGetter<IMtopProxy>() {
            @Override
            public IMtopProxy get() {
                return new MtopExtensionImpl();
            }
        }));

        proxies.add(new RVManifest.LazyProxyManifest(AuthDialogProxy.class, new RVProxy.LazyGetter<AuthDialogProxy>() {
            @Override
            public AuthDialogProxy get() {
                return new AuthDialogExtention();
            }
        }));
        // Proxies from the companion manifests go after every entry above, in sManifestCls order.
        // getManifest may load them here on first use, and a manifest that failed to load
        // contributes nothing.
        for (RVManifest manifest : getManifest()) {
            proxies.addAll(manifest.getProxies());
        }
        return proxies;
    }

    /**
     * Builds the JS bridge table. The unchecked suppression is needed because the AR bridge class
     * below comes from Class.forName as a raw Class and is passed straight to make.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<RVManifest.BridgeExtensionManifest> getBridgeExtensions() {
        // A new list is used, so the base list itself is left unmodified. The base result is
        // copied without a null check, so the base implementation is expected to return a list.
        List<RVManifest.BridgeExtensionManifest> bridges = new ArrayList<>();
        List<RVManifest.BridgeExtensionManifest> baseList = super.getBridgeExtensions();
        bridges.addAll(baseList);

        // makeRaw entries name the bridge class only as a string under the "ariver" bundle, so
        // this file has no compile-time reference to them. The empty list passes no extra names,
        // unlike the PriTitleBarBridge entry further down.
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.api.LocationBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.canvas.CanvasBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.city.ChooseCityBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.make(StorageBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.api.TRFileBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.make(OriginRouteUrlBridgeExtension.class));
        // This is the two-argument form of make, passing App.class with the bridge. Entries
        // without a second type use the one-argument form.
        bridges.add(RVManifest.BridgeExtensionManifest.make(MemoryWarningBridgeExtension.class, App.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(PluginBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(PluginStorageBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.api.AriverPerfromanceLogBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.api.TriverSystemInfoBridgeExtension", Collections.<String>emptyList()));
        // DebugPanelBridgeExtension comes from the console module. If referencing it throws, the
        // empty catch leaves that bridge out and the rest of the table is unaffected.
        try {
            bridges.add(RVManifest.BridgeExtensionManifest.make(DebugPanelBridgeExtension.class, App.class));
        } catch (Throwable t) {

        }
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.api.PopPlayerBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.make(TRImageBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(TriverVideoBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(CanvasPreloadImageExtension.class));

        // Each BridgeDSL here repeats the method name in its first two arguments, followed by "tb"
        // and "invoke". DSL entries for setActionSheet and getDeviceId are attached to the
        // BizBridge manifest before it is added.
        RVManifest.BridgeExtensionManifest bizBridgeManifest = RVManifest.BridgeExtensionManifest.make(BizBridge.class);

        bizBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("setActionSheet", "setActionSheet", "tb", "invoke"));
        bizBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("getDeviceId", "getDeviceId", "tb", "invoke"));
        bridges.add(bizBridgeManifest);

        // The title bar bridge is referenced only by string but still carries five DSL entries,
        // covering the menu methods and the favour-status methods. They are attached before the
        // manifest goes into the list.
        RVManifest.BridgeExtensionManifest titleBarBridgeManifest = RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.bridge.TitleBarBridge", Collections.<String>emptyList());
        titleBarBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("addMenu", "addMenu", "tb", "invoke"));
        titleBarBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("showGlobalMenu", "showGlobalMenu", "tb", "invoke"));
        titleBarBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("hideGlobalMenu", "hideGlobalMenu", "tb", "invoke"));
        titleBarBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("changeFavorStatus", "changeFavorStatus", "tb", "invoke"));
        titleBarBridgeManifest.addBridgeExtensionDSL(new BridgeDSL("registerFavorEvent", "registerFavorEvent", "tb", "invoke"));

        bridges.add(titleBarBridgeManifest);

        // Unlike the other raw entries, this one uses the "com-alibaba-ariver-ariver" bundle and
        // lists showMenuTip in its third argument. The same name also gets a DSL entry.
        RVManifest.BridgeExtensionManifest priTitleBarManifest = RVManifest.BridgeExtensionManifest.makeRaw("com-alibaba-ariver-ariver", "com.alibaba.triver.kit.bridge.PriTitleBarBridge", Arrays.asList("showMenuTip"));
        priTitleBarManifest.addBridgeExtensionDSL(new BridgeDSL("showMenuTip", "showMenuTip", "tb", "invoke"));
        bridges.add(priTitleBarManifest);
        // The AR bridge is loaded reflectively. When the class is absent, Class.forName throws,
        // the error is logged, and the bridge is skipped without affecting later entries.
        try {
            Class cls = Class.forName("com.taobao.cameralink.miniapp.arcamera.api.ARBridgeExtension");
            bridges.add(RVManifest.BridgeExtensionManifest.make(cls, Page.class));
        } catch (Throwable t) {
            RVLogger.e("Can't get ar bridge extension");
        }
        bridges.add(RVManifest.BridgeExtensionManifest.make(ServerTimeBridgeExtension.class));


        // MiniProgramBridge gets DSL entries for openBrandZone and preloadBrandZone. The same
        // class also supplies the restart extension and point that getExtensions registers.
        RVManifest.BridgeExtensionManifest miniProgram = RVManifest.BridgeExtensionManifest.make(MiniProgramBridge.class);
        miniProgram.addBridgeExtensionDSL(new BridgeDSL("openBrandZone", "openBrandZone", "tb", "invoke"));
        miniProgram.addBridgeExtensionDSL(new BridgeDSL("preloadBrandZone", "preloadBrandZone", "tb", "invoke"));
        bridges.add(miniProgram);
        bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.basic.keyboard.KeyboardBridgeExtension", Collections.<String>emptyList()));
        bridges.add(RVManifest.BridgeExtensionManifest.make(TriverPullRefreshBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(BackGroundAudioBridgeExtension.class));
        // The foreground audio and remote log bridges are made with Page.class. Background audio,
        // the recorder, the picker and the phone bridge use the one-argument form.
        bridges.add(RVManifest.BridgeExtensionManifest.make(ForeGroundAudioBridgeExtension.class, Page.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(AudioRecorderBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(PickerBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(PhoneBridgeExtension.class));
        bridges.add(RVManifest.BridgeExtensionManifest.make(RemoteLogBridgeExtension.class, Page.class));
        // The game recorder bridge is named by string and given six DSL entries. Any Throwable
        // while building it is logged with its message, and only this bridge is dropped.
        try {
            RVManifest.BridgeExtensionManifest gameRecorder = RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.flutter.canvas.recording.GameRecorderBridgeExtension", Collections.<String>emptyList());
            gameRecorder.addBridgeExtensionDSL(new BridgeDSL("startGameRecorder", "startGameRecorder", "tb", "invoke"));
            gameRecorder.addBridgeExtensionDSL(new BridgeDSL("stopGameRecorder", "stopGameRecorder", "tb", "invoke"));
            gameRecorder.addBridgeExtensionDSL(new BridgeDSL("pauseGameRecorder", "pauseGameRecorder", "tb", "invoke"));
            gameRecorder.addBridgeExtensionDSL(new BridgeDSL("resumeGameRecorder", "resumeGameRecorder", "tb", "invoke"));
            gameRecorder.addBridgeExtensionDSL(new BridgeDSL("abortGameRecorder", "abortGameRecorder", "tb", "invoke"));
            gameRecorder.addBridgeExtensionDSL(new BridgeDSL("isGameFrameRecordSupported", "isGameFrameRecordSupported", "tb", "invoke"));

            bridges.add(gameRecorder);
        } catch (Throwable t) {
            RVLogger.e("register GameRecorderBridgeExtension failed: " + t.getMessage());
        }
        // Same guard as the game recorder: a failure is logged and only GameInfoReportExtension is
        // left out.
        try {
            bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.flutter.canvas.GameInfoReportExtension", Collections.<String>emptyList()));
        } catch (Throwable t) {
            RVLogger.e("register GameInfoReportExtension failed: " + t.getMessage());
        }
        bridges.add(RVManifest.BridgeExtensionManifest.make(AuthorizeSettingBridge.class));

        // Companion manifest bridges are appended last, in sManifestCls order, after every entry
        // built above.
        for (RVManifest manifest : getManifest()) {
            bridges.addAll(manifest.getBridgeExtensions());
        }
        return bridges;
    }

    /**
     * Unlike getBridgeExtensions, this extends the list returned by the base implementation in
     * place and returns that same list. Each ExtensionMetaInfo pairs a bundle, an extension class
     * name and the names of the points it implements. Some entries take App.class as a fourth
     * argument.
     */
    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        List<ExtensionMetaInfo> originalList = super.getExtensions();
        // Where the class is on this module's compile path, its name comes from a class literal,
        // so a rename keeps the registration in step. Entries further down give the name as a
        // plain string instead.
        originalList.add(new ExtensionMetaInfo("ariver", PackageQueryExtension.class.getName(), Collections.singletonList(PackageQueryPoint.class.getName())));
        // TitleBarExtension listens on page show, hide, resume and pause. AppLifecycleExtension
        // below also receives all four of these points.
        originalList.add(new ExtensionMetaInfo("ariver", TitleBarExtension.class.getName(), Arrays.asList(PageShowPoint.class.getName(),
                PageHidePoint.class.getName(), PageResumePoint.class.getName(), PagePausePoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", IgnorePermissionPointImpl.class.getName(),
                Arrays.asList(IgnorePermissionPoint.class.getName())));
        // The bridge access extension is registered with App.class, as are the lifecycle entry and
        // the v8worker error entries.
        originalList.add(new ExtensionMetaInfo("ariver", BridgeAccessExtension.class.getName(),
                Collections.singletonList(BridgeAccessPoint.class.getName()), App.class));
        // AppLifecycleExtension is registered for nineteen points. These cover page init through
        // destroy, back press, app start through exit, engine init failure, and window pushes.
        originalList.add(new ExtensionMetaInfo("ariver", AppLifecycleExtension.class.getName(),
                Arrays.asList(PageInitPoint.class.getName(), PageEnterPoint.class.getName(),
                        PageExitPoint.class.getName(), PageShowPoint.class.getName(),
                        PageHidePoint.class.getName(), PageResumePoint.class.getName(),
                        PagePausePoint.class.getName(), PageBackPoint.class.getName(),
                        PageDestroyPoint.class.getName(), BackPressedPoint.class.getName(),
                        AppStartPoint.class.getName(), AppLoadPoint.class.getName(),
                        AppRestartPoint.class.getName(), AppResumePoint.class.getName(),
                        AppPausePoint.class.getName(), AppDestroyPoint.class.getName(),
                        AppExitPoint.class.getName(), EngineInitFailedPoint.class.getName(),
                        PushWindowPoint.class.getName()), App.class));
        // The nested classes of MiniProgramBridge and TriverLoadingController each pair an
        // extension with the single point declared alongside it.
        originalList.add(new ExtensionMetaInfo("ariver", MiniProgramBridge.RestartAppExtension.class.getName(),
                Collections.singletonList(MiniProgramBridge.RestartAppPoint.class.getName())));

        originalList.add(new ExtensionMetaInfo("ariver", TriverLoadingController.DowngradeExtension.class.getName(),
                Collections.singletonList(TriverLoadingController.DowngradePoint.class.getName())));

        originalList.add(new ExtensionMetaInfo("ariver", TriverOnLoadResultExtension.class.getName(),
                Collections.singletonList(AppOnLoadResultPoint.class.getName())));
        // The wasm extension is named only by string and listens for both the load result and app
        // destroy.
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.wasm.WasmInitPoint",
                Arrays.asList(AppOnLoadResultPoint.class.getName(), AppDestroyPoint.class.getName())));

        originalList.add(new ExtensionMetaInfo("ariver", TriverOnPreloadExtension.class.getName(),
                Collections.singletonList(OnPreloadPoint.class.getName())));

        // v8worker
        originalList.add(new ExtensionMetaInfo("ariver", TriverV8ImportScriptErrorPoint.class.getName(),
                Collections.singletonList(V8ImportScriptErrorPoint.class.getName()), App.class));
        // Each legacy v8worker error point maps to its own Triver class, all registered with
        // App.class like the import-script entry just above.
        originalList.add(new ExtensionMetaInfo("ariver", TriverV8JSErrorPoint.class.getName(),
                Collections.singletonList(V8JSErrorPoint.class.getName()), App.class));
        originalList.add(new ExtensionMetaInfo("ariver", TriverV8SendMsgErrorPoint.class.getName(),
                Collections.singletonList(V8SendMessageErrorPoint.class.getName()), App.class));

        // JSIWorker
        originalList.add(new ExtensionMetaInfo("ariver", TRVJSIWorkerErrorPoint.class.getName(),
                Collections.singletonList(com.alibaba.ariver.v8worker.extension.V8ImportScriptErrorPoint.class.getName()), App.class));
        // TRVJSIWorkerErrorPoint appears in two entries: one for the import-script point and one
        // for the send-message point of the non-legacy v8worker package, both with App.class.
        originalList.add(new ExtensionMetaInfo("ariver", TRVJSIWorkerErrorPoint.class.getName(),
                Collections.singletonList(com.alibaba.ariver.v8worker.extension.V8SendMessageErrorPoint.class.getName()), App.class));

        // Companion manifest extensions are inserted here, between the Triver entries above and
        // the string-named entries below, rather than at the end. Null manifests are skipped.
        for (RVManifest manifest : getManifest()) {
            if (manifest != null) {
                originalList.addAll(manifest.getExtensions());
            }
        }

        // These extensions are named only by string and come from optional modules such as web
        // view, camera, video, map and input. All of them listen on AppStartPoint except
        // AceTinyExtension, which listens on PageExitPoint.
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.embed.webview.WebViewInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.embed.aicamera.AICameraInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.embed.video.VideoInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.tblive.TBLiveInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.bundle.initpoint.TBUnityInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.acetiny.miniapp.AceTinyExtension", Collections.singletonList(PageExitPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.map.MapInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.embed.camera.CameraInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.triver_render.view.input.InputInitPoint", Collections.singletonList(AppStartPoint.class.getName())));

        // The shop's embedded view and video extensions listen on both app start and app destroy.
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.triver_shop.weexview.EmbedWeexView",
                Arrays.asList(AppStartPoint.class.getName(), AppDestroyPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.triver_shop.tvideo.EmbedTVideo",
                Arrays.asList(AppStartPoint.class.getName(), AppDestroyPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.triver_shop.cache.OfficialPluginCache",
                Collections.singletonList(RenderInitPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.triver_shop.extension.ShopPluginResourcePoint",
                Collections.singletonList(GetShopPluginResourcePoint.class.getName())));
        // BackGroundAudioBridgeExtension is also registered as a bridge above. Here it is added by
        // string as an extension for app destroy and app pause.
        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.audio.BackGroundAudioBridgeExtension",
                Arrays.asList(AppDestroyPoint.class.getName(), AppPausePoint.class.getName())));

        originalList.add(new ExtensionMetaInfo("ariver", "com.alibaba.triver.extensions.TriverBackKeyDownExtension",
                Collections.singletonList(BackKeyDownPoint.class.getName())));

        // Load interception, page back and render creation each get one Triver extension.
        // PageBackPoint is therefore handled both here and by AppLifecycleExtension.
        originalList.add(new ExtensionMetaInfo("ariver", AppxLoadExtension.class.getName(), Collections.singletonList(AppLoadInterceptorPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", PageBackExtension.class.getName(), Arrays.asList(PageBackPoint.class.getName())));
        originalList.add(new ExtensionMetaInfo("ariver", PageCreateExtension.class.getName(), Collections.singletonList(PageCreateRenderPoint.class.getName())));
        // This is the only entry this method builds itself under the "triver" bundle rather than
        // "ariver".
        originalList.add(new ExtensionMetaInfo("triver", OnGetAppInfoExtension.class.getName(), Collections.singletonList(AppModelInitPoint.class.getName())));

        return originalList;
    }

    /**
     * Holding this instance's monitor while delegating means concurrent calls on the same manifest
     * run one at a time. The result comes back unchanged from the base implementation.
     */
    @Override
    public synchronized AccessController getAccessController() {
        return super.getAccessController();
    }

    /**
     * Creates a DefaultRemoteController on the first call and stores it in mRemoteController.
     * Later calls return that same object without consulting the base implementation.
     */
    @Override
    public RemoteController getRemoteController() {
        if (mRemoteController == null) {
            mRemoteController = new DefaultRemoteController();
        }
        return mRemoteController;
    }


    /**
     * Adds a lazily built IRpcCaller bean to the base list, or to a new list if the base returns
     * null. The extensionManager is only passed on to the base and is not used otherwise.
     */
    @Override
    public List<RVManifest.ServiceBeanManifest> getServiceBeans(ExtensionManager extensionManager) {
        List<RVManifest.ServiceBeanManifest> list = super.getServiceBeans(extensionManager);
        if (null == list) {
            list = new ArrayList<>();
        }
        try {
            list.add(new RVManifest.ServiceBeanManifest(IRpcCaller.class, new RVProxy.LazyGetter<IRpcCaller>() {
                @Override
                public IRpcCaller get() {
                    // The RPC service is fetched from RpcServiceHolder each time the getter runs,
                    // not when the bean is registered. It is then wrapped in a new
                    // DefaultRpcCallServerImpl.
                    MpaasRpcService rpcService = RpcServiceHolder.get();
                    return new DefaultRpcCallServerImpl(rpcService);
                }
            }));
        }catch (Throwable t){
            // A failure while building the bean entry is logged as a warning with its stack trace,
            // and the list is returned without it.
            RVLogger.w(Log.getStackTraceString(t));
        }
        return list;
    }

    /**
     * Called by getProxies, getBridgeExtensions and getExtensions; whichever runs first builds the
     * cache. Each name is resolved with Class.forName and instantiated through its no-argument
     * constructor. Any Throwable, whether a missing class, a failing constructor or a class that
     * is not an RVManifest, is logged and that name is skipped. With all seven classes present the
     * list holds seven manifests; with none it is empty, and the callers' loops then add nothing.
     */
    private List<RVManifest> getManifest() {
        if (mManifests == null) {
            mManifests = new ArrayList<>();
            for (String manifestCls : sManifestCls) {
                try {
                    Class<?> clazz = Class.forName(manifestCls);
                    RVManifest manifest = (RVManifest) clazz.newInstance();
                    mManifests.add(manifest);
                    // The class name is appended directly after the message text with no
                    // separator.
                    RVLogger.d("generate enhance ability" + manifestCls);
                } catch (Throwable t) {
                    RVLogger.e("generate enhance ability fail", t);
                }
            }
        }
        return mManifests;
    }
}
