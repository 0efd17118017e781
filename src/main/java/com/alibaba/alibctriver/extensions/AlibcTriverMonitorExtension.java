/*
 * Adds four fields to each custom behaviour monitoring record for a page: the ttid, the SDK
 * version, an sdkType of ultimate and the app key. Map.put overwrites any existing values under
 * those keys.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.triver.extension.TriverMonitorPub;

import java.util.Map;

public class AlibcTriverMonitorExtension implements TriverMonitorPub {

    @Override
    public void fillCustomBehaviorArgs(Page page, Map<String, String> params) {
        params.put("ttid", AlibcTradeCommon.ttid);
        params.put("sdkVersion", "5.0.1.9");
        params.put("sdkType", "ultimate");
        params.put("appkey", AlibcTradeCommon.getAppKey());
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

}
