/*
 * Reports whether an extension method counts as remote: false in the main process or in a
 * component process, otherwise whatever the inherited hasRemoteAnnotation check returns.
 */
package com.alibaba.alibctriver;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteControlManagement;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;

import java.lang.reflect.Method;

public class AlibcRemoteControlManagement extends DefaultRemoteControlManagement {

    @Override
    public boolean isRemoteExtension(Extension extension, Method method) {
        // The component-process check needs the application context, taken from the environment
        // service proxy.
        if(ProcessUtils.isMainProcess() ||
                com.alibaba.alibcprotocol.utils.ProcessUtils.isComponentProcess(RVProxy.get(RVEnvironmentService.class).getApplicationContext())) {
            return false;
        }
        return hasRemoteAnnotation(extension,method);
    }
}
