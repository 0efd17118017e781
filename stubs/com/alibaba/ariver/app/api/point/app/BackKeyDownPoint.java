// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point asked first on the back key; TRUE consumes it.
package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface BackKeyDownPoint extends Extension {
    Boolean intercept(App app);
}
