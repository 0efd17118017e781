// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the default remote-call policy (an extension method is remote when it carries @Remote).
package com.alibaba.ariver.kernel.api.remote.internal;

import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.Extension;

import java.lang.reflect.Method;

public class DefaultRemoteControlManagement {

    public boolean isRemoteExtension(Extension extension, Method method) {
        return hasRemoteAnnotation(extension, method);
    }

    protected boolean hasRemoteAnnotation(Extension extension, Method method) {
        if (method != null && method.getAnnotation(Remote.class) != null) {
            return true;
        }
        return extension != null && extension.getClass().getAnnotation(Remote.class) != null;
    }
}
