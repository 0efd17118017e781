/*
 * Opens the host's feedback entry for a page; the annotation names the default implementation
 * class.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;

@DefaultImpl("com.alibaba.triver.kit.api.proxy.impl.DefaultFeedbackProxyImpl")
public interface IFeedbackProxy extends Proxiable {

    void openFeedback(Context context, Page page);

}
