// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: snapshot helpers.
package com.alibaba.ariver.resource.api.snapshot;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;

public final class RVSnapshotUtils {
    private RVSnapshotUtils() {
    }

    /** As the registered ISnapshotProxy says; false for no app. */
    public static boolean isSnapshotEnabled(App app) {
        if (app == null) {
            return false;
        }
        ISnapshotProxy proxy = RVProxy.get(ISnapshotProxy.class);
        return proxy != null && proxy.isSnapshotEnable(app);
    }
}
