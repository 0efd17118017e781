// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point that loads an app before start.
package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface AppLoadPoint extends Extension {
    void loadApp(String appId, Bundle startParams, Bundle extras, LoadResultCallback loadResultCallback);

    interface LoadResultCallback {
        void onLoadResult(AppLoadResult appLoadResult);
    }
}
