/*
 * Adapts a Page to the c_2 interface: the first a sends a named JSON message to the page's render,
 * the second a returns the render's view, and b destroys the page.
 */
package com.alibaba.triver.inside.impl;

import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.console.a.c_2;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.fastjson.JSONObject;

public class PageConsoleAdapter implements c_2 {

    private Page page;

    public PageConsoleAdapter(Page page) {
        this.page = page;
    }

    @Override
    public void a(String name, JSONObject data) {
        EngineUtils.sendToRender(page.getRender(), name, data, null);
    }

    @Override
    public View a() {
        return page.getRender().getView();
    }

    @Override
    public void b() {
        page.destroy();
    }
}
