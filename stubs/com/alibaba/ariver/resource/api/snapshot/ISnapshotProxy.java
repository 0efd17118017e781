// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the page snapshot store (the container implements it).
package com.alibaba.ariver.resource.api.snapshot;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface ISnapshotProxy extends Proxiable {
    String getSnapshotExtDir(App app);

    void snapshotHit(App app);

    boolean isSnapshotEnable(App app);

    boolean isSnapshotFileExist(App app);
}
