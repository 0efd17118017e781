// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point that may change the load result of an app.
package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface AppLoadInterceptorPoint extends Extension {
    void intercept(String appId, Bundle startParams, Bundle extras, AppLoadResult appLoadResult);
}
