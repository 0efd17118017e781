// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: registration of an extension class for points, optionally scoped to a node type.
package com.alibaba.ariver.kernel.api.extension.registry;


import java.util.ArrayList;
import java.util.List;

public class ExtensionMetaInfo {
    public final String bundleName;
    public final String extensionClass;
    public final List<String> filter;
    /** Null: the extension serves every node (one instance). Otherwise one instance per node of this type. */
    public final Class<?> scope;

    public ExtensionMetaInfo(String bundleName, String extensionClass, List<String> filter) {
        this(bundleName, extensionClass, filter, null);
    }

    public ExtensionMetaInfo(String bundleName, String extensionClass, List<String> filter, Class<?> scope) {
        this.bundleName = bundleName;
        this.extensionClass = extensionClass;
        this.filter = filter == null ? new ArrayList<String>() : filter;
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "ExtensionMetaInfo{" + bundleName + ", " + extensionClass + ", " + filter
                + (scope == null ? "" : ", " + scope.getSimpleName()) + "}";
    }
}
