// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point fired when a page pauses.
package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface PagePausePoint extends Extension {
    void onPagePause(Page page);
}
