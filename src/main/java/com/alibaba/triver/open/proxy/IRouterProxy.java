/*
 * Extends the kit's router proxy with two more calls: downgrading a URL with an error code, and
 * popping back to home from a start page.
 */
package com.alibaba.triver.open.proxy;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.triver.kit.api.Page;

public interface IRouterProxy extends com.alibaba.triver.kit.api.proxy.IRouterProxy {

    /**
     * 扩展主动降级的接口
     * @param context
     * @param page
     * @param url
     * @param errCode
     */
    public void downgrade(Context context, Page page, String url, int errCode);

    public void popToHome(Context context, Page startPage, Bundle startParams);
}
