// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point asked before a page is pushed; true means handled.
package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface PushWindowPoint extends Extension {
    boolean handlePushWindow(Page page, String url, Bundle startParams, Bundle extras);
}
