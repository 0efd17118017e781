// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the running app's own package.
package com.alibaba.ariver.resource.content;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Once read, the package's app config (app.json) goes on the running app: its pages and launch
 * params as AppConfigModel; its tabBar, when it has items, as TabBarModel (colours "#RRGGBB" or
 * "#AARRGGBB", each item's url the page url &lt;vhost&gt;/index.html#&lt;pagePath&gt;); its window
 * settings as start params of the app where its own start params don't set them.
 */
public class MainResourcePackage extends NormalResourcePackage {
    public MainResourcePackage(ResourceContext resourceContext) {
        super(resourceContext != null ? resourceContext.getAppId() : null, resourceContext);
    }

    @Override
    protected void onParsePackageSuccess(ParseContext context) {
        super.onParsePackageSuccess(context);
        App app = resourceContext != null ? resourceContext.getApp() : null;
        Resource appJson = app != null ? get(ResourceQuery.asUrl(PackageParseUtils.resourceUrl(context, "app.json"))) : null;
        if (appJson == null) {
            return;
        }
        try {
            JSONObject config = JSON.parseObject(new String(appJson.getBytes(), "UTF-8"));
            app.setData(AppConfigModel.class, config.toJavaObject(AppConfigModel.class));
            JSONObject tabBar = config.getJSONObject("tabBar");
            JSONArray items = tabBar != null ? tabBar.getJSONArray("items") : null;
            if (items != null && !items.isEmpty()) {
                TabBarModel tabBarModel = new TabBarModel();
                tabBarModel.setTextColor(color(tabBar.getString("textColor")));
                tabBarModel.setSelectedColor(color(tabBar.getString("selectedColor")));
                Integer background = color(tabBar.getString("backgroundColor"));
                tabBarModel.setBackgroundColor(background != null ? background & 0xFFFFFFFFL : 0xFFFFFF);
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    TabBarItemModel itemModel = new TabBarItemModel();
                    itemModel.setName(item.getString("name"));
                    itemModel.setIcon(item.getString("icon"));
                    itemModel.setActiveIcon(item.getString("activeIcon"));
                    itemModel.setUrl(context.onlineHost + "/index.html#" + item.getString("pagePath"));
                    tabBarModel.getItems().add(itemModel);
                }
                app.setData(TabBarModel.class, tabBarModel);
            }
            Bundle window = JSONUtils.toBundle(config.getJSONObject("window"));
            window.putAll(app.getStartParams());
            app.getStartParams().putAll(window);
        } catch (Exception e) {
            RVLogger.e("AriverRes:Package", appId() + " bad app.json", e);
        }
    }

    private static Integer color(String hex) {
        return hex != null && hex.startsWith("#") ? (int) Long.parseLong(hex.substring(1), 16) : null;
    }
}
