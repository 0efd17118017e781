package com.alibaba.triver.engine;

import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.kernel.api.node.Node;

/**
 * The container's default engine: the kernel's base engine, created for every node that does not
 * ask for another one.
 */
public class TriverDefaultEngine extends BaseEngineImpl {

    public TriverDefaultEngine(String id, Node node) {
        super(id, node);
    }
}
