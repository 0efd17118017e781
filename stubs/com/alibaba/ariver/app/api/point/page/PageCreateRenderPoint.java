// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point that may build the render of a page.
package com.alibaba.ariver.app.api.point.page;

import android.app.Activity;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface PageCreateRenderPoint extends Extension {
    Render createRender(Activity activity, Page page, CreateParams params);
}
