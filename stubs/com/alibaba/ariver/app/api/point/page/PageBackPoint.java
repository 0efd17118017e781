// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point told that a page went back.
package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface PageBackPoint extends Extension {
    void onBackPerformed(Page page);
}
