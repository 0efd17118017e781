// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point fired when a page is hidden.
package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface PageHidePoint extends Extension {
    void onPageHide(Page page);
}
