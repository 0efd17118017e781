/*
 * Decides, for each first-screen page load, whether onScreenPageLoaded returns true. Ordinary
 * pages only raise a per-instance counter. A plugin-private page returns true only when exactly
 * one ordinary page has been counted and one of the app's dynamic plugins has an app id listed in
 * the route configuration's suites. Returning true also lowers the counter back to 0, so another
 * ordinary page must load before the next match.
 */
package com.alibaba.alibctriver.extensions;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.FuncDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.model.SuiteDO;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.storage.PluginStore;
import com.alibaba.triver.kit.api.point.FirstScreenLoadedPoint;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AlibcAppLoadedExtension implements FirstScreenLoadedPoint {

    /**
     * Counts ordinary, non plugin-private page loads seen by this instance; it is decremented only
     * when onScreenPageLoaded returns true.
     */
    private AtomicInteger loadedPageCount = new AtomicInteger(0);

    private static final String LOG_TAG = AlibcAppLoadedExtension.class.getSimpleName();

    @Override
    public boolean onScreenPageLoaded(Page page) {
        // A null page, null scene params or an empty URI returns false without touching the
        // counter.
        if (page == null) {
            return false;
        }
        if (page.getSceneParams() == null) {
            return false;
        }
        String pageURI = page.getPageURI();
        if (TextUtils.isEmpty(pageURI)) {
            return false;
        }
        // Example: an ordinary page raises the count from 0 to 1 and returns false. A following
        // plugin-private page whose plugin is configured then sees 1, lowers it to 0 and returns
        // true. With two ordinary pages first, the count is 2 and plugin pages return false.
        if (!pageURI.contains("plugin-private://")) {
            loadedPageCount.incrementAndGet();
            return false;
        }
        PluginStore pluginStore = page.getApp().getData(PluginStore.class);
        if (pluginStore != null) {
            Map<String, PluginModel> pluginModelMap = pluginStore.getDynamicPluginModelMap();
            if (pluginModelMap != null) {
                // Returns on the first configured plugin when the count is exactly 1. With any
                // other count, every entry is checked and false is returned.
                for (Map.Entry<String, PluginModel> entry : pluginModelMap.entrySet()) {
                    if (isAppIdInConfig(entry.getKey())) {
                        if (1 == loadedPageCount.get()) {
                            loadedPageCount.decrementAndGet();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans every function of every suite in the current page config for a matching app id. An
     * empty id, a missing page config or an empty suite list gives false, and suites without
     * functions are skipped.
     */
    private boolean isAppIdInConfig(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        PageDO pageDO = AlibcConfigService.getInstance().getPage();
        if (pageDO == null) {
            return false;
        }
        List<SuiteDO> suiteList = pageDO.getSuites();
        if (suiteList == null || suiteList.size() <= 0) {
            return false;
        }
        for (SuiteDO suiteDO : suiteList) {
            List<FuncDO> funcDOs = suiteDO.getFuncs();
            if (funcDOs == null || funcDOs.size() <= 0) {
                continue;
            }
            for (FuncDO funcDO : funcDOs) {
                if (appId.equals(funcDO.getAppId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onScreenAppLoaded(App app) {

    }

    @Override
    public void onInitialized() {

    }

}
