// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: where a resource came from.
package com.alibaba.ariver.engine.api.resources;

public enum ResourceSourceType {
    PACKAGE, NETWORK
}
