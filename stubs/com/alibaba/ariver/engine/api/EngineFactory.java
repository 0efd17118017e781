// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: builds the engine of an app.
package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface EngineFactory extends Proxiable {
    RVEngine createEngine(String engineType, Node node, String name);

    String getEngineType(String pageUrl);
}
