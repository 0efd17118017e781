// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: tells whether an app is an inner (first-party) one.
package com.alibaba.ariver.app.api.service;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface TinyAppInnerProxy extends Proxiable {
    boolean isInner(App app);

    boolean isEmbedWebViewInnerAppBlack(Page page);
}
