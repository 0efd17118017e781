/*
 * Abstract bridge extension that declares a scan action for subclasses to implement. The framework
 * binds the owning App, the "type" parameter and a callback, and runs the action on the network
 * executor. Because scan returns void, a subclass has to deliver its result through the callback.
 * The lifecycle hooks do nothing, and permit supplies no Permission object.
 */
package com.alibaba.triver.basic.scan;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

public abstract class ScanBridgeExtension implements BridgeExtension {

    /**
     * Subclasses inherit the ActionFilter and network-thread binding declared here.
     */
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public abstract void scan(@BindingNode(App.class) App app, @BindingParam(name = "type") String type, @BindingCallback BridgeCallback callback);

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }


}
