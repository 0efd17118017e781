// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point asked on back in a page; TRUE consumes it.
package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface BackPressedPoint extends Extension {
    Boolean handleBackPressed(Page page);
}
