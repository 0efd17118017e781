// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an alias of a bridge API under a namespace.
package com.alibaba.ariver.kernel.api.extension.bridge;

/**
 * Maps the JS name {@code namespace + "." + dslName} (for example "tb.isLogin") to the bridge
 * API {@code apiName} (for example "tbIsLogin").
 */
public class BridgeDSL {
    private final String apiName;
    private final String dslName;
    private final String namespace;
    private final String type;

    public BridgeDSL(String apiName, String dslName, String namespace, String type) {
        this.apiName = apiName;
        this.dslName = dslName;
        this.namespace = namespace;
        this.type = type;
    }

    public String getApiName() {
        return apiName;
    }

    public String getDslName() {
        return dslName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    /** The name the JS side calls, "namespace.dslName" (or dslName without a namespace). */
    public String getFullName() {
        return namespace == null || namespace.length() == 0 ? dslName : namespace + "." + dslName;
    }
}
