/*
 * Extension point invoked with the App when rendering initializes; ThreadType places the callback
 * on the IO executor rather than the urgent one.
 */
package com.alibaba.triver.triver_render.extension;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

public interface RenderInitPoint extends Extension {
    @ThreadType(ExecutorType.IO)
    void onRenderInit(App app);
}
