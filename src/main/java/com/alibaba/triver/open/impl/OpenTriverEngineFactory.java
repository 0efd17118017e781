/*
 * Makes every default engine request build a UcWebViewEngine, passing the token and node straight
 * through.
 */
package com.alibaba.triver.open.impl;

import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.triver.impl.TriverEngineFactory;

public class OpenTriverEngineFactory extends TriverEngineFactory {

    @Override
    public RVEngine createDefaultEngine(Node node, final String token) {
        return new UcWebViewEngine(token, node);
    }
}
