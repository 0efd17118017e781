// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: told the app info of a starting app.
package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.models.AppModel;

public interface AppModelInitPoint extends Extension {
    void onGetAppInfo(AppModel appModel);
}
