// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: start parameter helpers.
package com.alibaba.ariver.app.api;

import android.os.Bundle;

public class ParamUtils {
    /** Keys that only make sense for the app's first start and are dropped for a pushed page. */
    private static final String[] APP_ONLY_KEYS = {"ariverStartBundle", "_clear_cache", "_hot_change"};

    public static void filterCreatePageParams(Bundle params) {
        if (params == null) {
            return;
        }
        for (String key : APP_ONLY_KEYS) {
            params.remove(key);
        }
    }
}
