/*
 * Opens a URL from a page context through the host's router. The annotation names the default
 * implementation class.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;

/**
 * RouterProxy是通过跳转的Utils类，同样可以支持协议跳转和根据schema跳转
 *
 */
@DefaultImpl("com.alibaba.triver.kit.api.proxy.impl.DefaultRouterProxyImpl")
public interface IRouterProxy extends Proxiable {

    /**
     * Takes two bundles: one holds parameters for the page being left and the other for the page
     * being opened.
     */
    void openURL(Context context, Page page, String url, Bundle backPageParams, Bundle goPageParams);

}
