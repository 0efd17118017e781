// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an invoker of extension methods, with its callback.
package com.alibaba.ariver.kernel.api.invoke;

import com.alibaba.ariver.kernel.api.extension.Extension;

import java.lang.reflect.Method;
import java.util.List;

public interface ExtensionInvoker {

    Object invoke(Object proxy, Method method, Object[] args) throws Throwable;

    /** Told how an invocation over the extensions of a point goes. */
    interface InvokeCallback {
        void onStart(List extensionPoints);

        void onComplete(Object result);

        void onException(Extension extension, Throwable e);

        void onFail(Throwable throwable);

        void onInterrupt(Extension extension);

        void onProgress(Extension extension, Object result);
    }
}
