// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: decides whether an extension call crosses processes.
package com.alibaba.ariver.kernel.api.remote;

import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteControlManagement;

public interface RemoteController {
    void setRemoteControlManagement(DefaultRemoteControlManagement management);

    DefaultRemoteControlManagement getRemoteControlManagement();
}
