// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a render does on a back press, set with BaseRenderImpl.setBackPerform.
package com.alibaba.ariver.engine.api.common;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;

public abstract class CommonBackPerform {
    protected final Render mRender;

    public CommonBackPerform(Render render) {
        mRender = render;
    }

    protected abstract void performBack(GoBackCallback callback);

    public void goBack(GoBackCallback callback) {
        performBack(callback);
    }
}
