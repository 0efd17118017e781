// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: builds the page nodes of an app.
package com.alibaba.ariver.app.proxy;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

@DefaultImpl("com.alibaba.ariver.integration.proxy.impl.DefaultPageFactoryImpl")
public interface RVPageFactory extends Proxiable {
    Page createPage(App app, String pageUrl, Bundle options, Bundle extras);
}
