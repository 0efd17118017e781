/*
 * Extends the base manifest by taking the lists the base class returns and appending the open
 * container's own entries after them. Each proxy is registered with a lazy getter, so its
 * implementation is built only when the getter runs, and each run builds a new one. Extensions are
 * registered by class name together with the extension point each one implements. Three of them
 * are also bound to an App or Page scope.
 */
package com.alibaba.triver.open;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.point.WorkerExceptionPoint;
import com.alibaba.ariver.integration.RVManifest;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.resource.api.extension.ResourceProviderPoint;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;
import com.alibaba.triver.open.impl.OfficialAppImpl;
import com.alibaba.triver.open.impl.OpenTriverEngineFactory;
import com.alibaba.triver.open.impl.OpenTriverMonitorProxyImpl;
import com.alibaba.triver.open.impl.PageLoadProxyImpl;
import com.alibaba.triver.open.impl.ResourceManager;
import com.alibaba.triver.open.impl.ResourceProviderImpl;
import com.alibaba.triver.open.impl.TriverRVConfigService;
import com.alibaba.triver.open.impl.UserInfoExtensionImpl;
import com.alibaba.triver.open.impl.WorkerExceptionImpl;
import com.alibaba.triver.open.preload.DataPreloadExtension;
import com.alibaba.triver.point.DataPreloadPoint;

import java.util.Collections;
import java.util.List;

/**
 * The open container's manifest: the base manifest's entries, then the open implementations, which
 * take the place of the base ones registered under the same type.
 */
public class TriverManifest extends com.alibaba.triver.TriverManifest {

    @Override
    public List<RVManifest.IProxyManifest> getProxies() {
        // The list from super is added to in place, so it must be a modifiable list; an
        // unmodifiable one would throw on add.
        List<RVManifest.IProxyManifest> proxies = super.getProxies();
        proxies.add(new RVManifest.LazyProxyManifest(EngineFactory.class, new RVProxy.LazyGetter<EngineFactory>() {
            @Override
            public EngineFactory get() {
                return new OpenTriverEngineFactory();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(ITriverMonitorProxy.class, new RVProxy.LazyGetter<ITriverMonitorProxy>() {
            @Override
            public ITriverMonitorProxy get() {
                return new OpenTriverMonitorProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVResourceManager.class, new RVProxy.LazyGetter<RVResourceManager>() {
            @Override
            public RVResourceManager get() {
                return new ResourceManager();
            }
        }));
        // IPageLoadProxy is the source AppLoadProxyImpl asks for its loading and error views, so
        // this entry decides which screens the open container shows there.
        proxies.add(new RVManifest.LazyProxyManifest(IPageLoadProxy.class, new RVProxy.LazyGetter<IPageLoadProxy>() {
            @Override
            public IPageLoadProxy get() {
                return new PageLoadProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVConfigService.class, new RVProxy.LazyGetter<RVConfigService>() {
            @Override
            public RVConfigService get() {
                return new TriverRVConfigService();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(IUserInfoExtension.class, new RVProxy.LazyGetter<IUserInfoExtension>() {
            @Override
            public IUserInfoExtension get() {
                return new UserInfoExtensionImpl();
            }
        }));
        return proxies;
    }

    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        // The extension list is also changed in place and must be modifiable.
        List<ExtensionMetaInfo> extensions = super.getExtensions();
        // The official-app and resource-provider extensions are bound to the App scope; the
        // worker-exception one below is bound to Page.
        extensions.add(new ExtensionMetaInfo("ariver", OfficialAppImpl.class.getName(),
                Collections.singletonList(OfficialAppPoint.class.getName()), App.class));
        extensions.add(new ExtensionMetaInfo("ariver", ResourceProviderImpl.class.getName(),
                Collections.singletonList(ResourceProviderPoint.class.getName()), App.class));
        extensions.add(new ExtensionMetaInfo("ariver", WorkerExceptionImpl.class.getName(),
                Collections.singletonList(WorkerExceptionPoint.class.getName()), Page.class));
        // Unlike the three above, the data preload extension is given no scope class.
        extensions.add(new ExtensionMetaInfo("ariver", DataPreloadExtension.class.getName(),
                Collections.singletonList(DataPreloadPoint.class.getName())));
        return extensions;
    }
}
