// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point fired when a page is created.
package com.alibaba.ariver.app.api.point.page;

import android.os.Bundle;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface PageInitPoint extends Extension {
    void onPageInit(String pageURI, Bundle startParams, Bundle extras);
}
