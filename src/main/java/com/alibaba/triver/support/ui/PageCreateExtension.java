/*
 * Render factory hook that builds a settings render only for authorization pages and returns null
 * for any other page. Which render class it builds depends on the "subscribeSwitch" entry in the
 * "triver_common_config" group, read through IConfigProxy. The lifecycle callbacks hold no state
 * and do nothing.
 */
package com.alibaba.triver.support.ui;

import android.app.Activity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.page.PageCreateRenderPoint;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.support.ui.auth.settings.AuthSettingRender;
import com.alibaba.triver.support.ui.auth.settings.AuthorizeSettingRender;

/**
 * 为授权设置页面创建对应的 Render
 */
public class PageCreateExtension implements PageCreateRenderPoint {
    @Override
    public Render createRender(Activity activity, Page page, CreateParams params) {
        // A null page, a null original URI or a URI that TRiverUtils does not treat as an auth
        // page all yield null.
        if (page == null || page.getOriginalURI() == null || !TRiverUtils.isAuthPage(page.getOriginalURI())) {
            return null;
        }
        App app = page.getApp();
        RVEngine engine = null;
        // A page without an App passes a null engine to whichever render is built.
        if(app != null){
            engine = app.getEngineProxy();
        }
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        String subscribeSwithc = configProxy.getConfigsByGroupAndName("triver_common_config", "subscribeSwitch", "true");
        // Only the exact string "true" selects AuthorizeSettingRender; any other value, null
        // included, falls through to AuthSettingRender.
        if ("true".equals(subscribeSwithc)){
            return new AuthorizeSettingRender(engine, activity, page, params);
        }else{
            return new AuthSettingRender(engine, activity, page,params);
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
