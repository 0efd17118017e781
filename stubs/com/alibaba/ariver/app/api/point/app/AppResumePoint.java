// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point fired when an app comes to the foreground.
package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface AppResumePoint extends Extension {
    void onAppResume(App app);
}
