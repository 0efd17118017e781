// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the default page factory: a plain page node.
package com.alibaba.ariver.integration.proxy.impl;

import android.os.Bundle;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.proxy.RVPageFactory;

public class DefaultPageFactoryImpl implements RVPageFactory {
    @Override
    public PageNode createPage(App app, String pageUrl, Bundle options, Bundle extras) {
        return new PageNode(app, pageUrl, options, extras);
    }
}
