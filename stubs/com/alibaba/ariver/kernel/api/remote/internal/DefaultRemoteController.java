// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: holds the remote-control policy (calls stay in process here).
package com.alibaba.ariver.kernel.api.remote.internal;

import com.alibaba.ariver.kernel.api.remote.RemoteController;

public class DefaultRemoteController implements RemoteController {
    private DefaultRemoteControlManagement mManagement = new DefaultRemoteControlManagement();

    @Override
    public void setRemoteControlManagement(DefaultRemoteControlManagement management) {
        mManagement = management;
    }

    @Override
    public DefaultRemoteControlManagement getRemoteControlManagement() {
        return mManagement;
    }
}
