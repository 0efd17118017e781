/*
 * Keeps the two routing configs in memory and on disk, serving the cached copies at once and
 * replacing them as fetches finish. init loads both cached files and then starts a refresh of
 * each. ConfigLoader's callback sorts each result by type into config or page and writes it back
 * to the matching file. Both success and failure are reported as tracker alarms, under one point
 * for the base config and another for the suite config. The fields are volatile, so a value
 * written by a callback is seen by readers on other threads.
 */
package com.alibaba.alibcprotocol.route.config;

import android.content.Context;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.fastjson.JSONObject;

/**
 * Holds the routing config: the base config ("baseConfig") and the suite config ("suiteConfig").
 * Each starts from the copy cached in a local file and is replaced by a fetched, sign-checked one,
 * which is cached in turn. The getters give null while there is none.
 */
public class AlibcConfigService {

    private static final String TAG = "AlibcConfigService";
    private static final AlibcConfigService INSTANCE = new AlibcConfigService();

    /**
     * Base config; null until a cached or fetched copy arrives.
     */
    private volatile ConfigDO config;
    /**
     * Suite config, held as a PageDO.
     */
    private volatile PageDO page;

    public static AlibcConfigService getInstance() {
        return INSTANCE;
    }

    public ConfigDO getConfig() {
        return config;
    }

    public PageDO getPage() {
        return page;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Anything read back that is not a ConfigDO, including null, is ignored and leaves the
        // field as it was.
        Object cachedConfig = AlibcCommonUtils.readObjectFromFile(context, AlibcProtocolConstant.BC_CONFIG_KEY);
        if (cachedConfig instanceof ConfigDO) {
            config = (ConfigDO) cachedConfig;
        }
        Object cachedPage = AlibcCommonUtils.readObjectFromFile(context, AlibcProtocolConstant.BC_SUITE_KEY);
        if (cachedPage instanceof PageDO) {
            page = (PageDO) cachedPage;
        }
        // The refreshes start after the cached values are set, so a fetch that completes replaces
        // the cached copy.
        refreshConfig(context, "baseConfig");
        refreshConfig(context, "suiteConfig");
    }

    public void refreshConfig(final Context context, final String configName) {
        if (context == null) {
            return;
        }
        // Any name other than "baseConfig" is tracked under the suite point, so "suiteConfig"
        // gives "es_config_aliTradesdk".
        final String point = "baseConfig".equals(configName) ? "sdk_config_aliTradesdk" : "es_config_aliTradesdk";
        try {
            new ConfigLoader(context).loadConfig(configName, new ConfigLoader.ConfigCallback() {
                @Override
                public void onSuccess(Object object, String costTime) {
                    // Where a result goes depends on its type, not on configName; an object of
                    // neither type is only tracked as a success.
                    if (object instanceof ConfigDO) {
                        config = (ConfigDO) object;
                        AlibcCommonUtils.writeObjectToFile(context, object, AlibcProtocolConstant.BC_CONFIG_KEY);
                    } else if (object instanceof PageDO) {
                        page = (PageDO) object;
                        AlibcCommonUtils.writeObjectToFile(context, object, AlibcProtocolConstant.BC_SUITE_KEY);
                    }
                    JSONObject args = new JSONObject();
                    args.put("costTime", costTime);
                    AlibcUserTracker.getInstance().trackAlarm(true, point, "", "", args);
                }

                @Override
                public void onFailure(int code, String msg, String costTime) {
                    AlibcLogger.e(TAG, configName + " load fail: code = " + code + ", msg = " + msg);
                    AlibcUserTracker.getInstance().trackAlarm(false, point, String.valueOf(code), msg, new JSONObject());
                }
            });
        } catch (Throwable t) {
            // Errors thrown while starting the load are only logged; no tracker alarm is sent for
            // them.
            AlibcLogger.e(TAG, "refresh config exception: " + t.getMessage());
        }
    }
}
