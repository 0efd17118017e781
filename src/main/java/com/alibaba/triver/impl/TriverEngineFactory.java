/*
 * Builds the engine for a node. An App whose start params set isCanal to "true" gets a canal
 * engine created by reflection; every other node gets a TriverDefaultEngine.
 */
package com.alibaba.triver.impl;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.engine.TriverDefaultEngine;

import java.lang.reflect.Constructor;

/**
 * Triver engine factory
 */
public class TriverEngineFactory implements EngineFactory {
    private static final String TAG = "TriverEngineFactory";

    @Override
    public RVEngine createEngine(String engineType, Node node, String name) {
        RVLogger.d(TAG, "createEngine " + engineType);
        // Both the App type and non-null start params are required before the isCanal flag is
        // read; otherwise control falls through to the default engine.
        if (node instanceof App && ((App) node).getStartParams() != null) {
            if (TextUtils.equals("true", ((App) node).getStartParams().getString("isCanal"))) {
                BaseEngineImpl engine = null;
                try {
                    // The canal engine class is looked up by name at runtime, so this factory
                    // compiles without it. It must have a public (String, Node) constructor and
                    // extend BaseEngineImpl.
                    Class impClass = Class.forName("com.alibaba.triver.cannal_engine.engine.TRCanalEngineImpl");
                    Constructor constructor = impClass.getConstructor(String.class, Node.class);
                    engine = (BaseEngineImpl) constructor.newInstance(name, node);
                } catch (Throwable e) {
                    // Any failure here, such as a missing class, a missing constructor or a failed
                    // cast, is only logged. The null engine is then returned as is, with no
                    // fallback to the default engine.
                    RVLogger.e(TAG, e);
                }
                return engine;
            }
        }
        return createDefaultEngine(node, name);
    }

    public RVEngine createDefaultEngine(Node node, String name){
        return new TriverDefaultEngine(name, node);
    }

    @Override
    public String getEngineType(String pageUrl) {
        // Returns the same type for every page URL; the argument is not read.
        return "TINY";
    }
}
