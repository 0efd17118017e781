// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the short name some callers use for AuthKeyUtils.getStorageKey.
package com.alibaba.ariver.permission.extension.auth;

import com.alibaba.ariver.app.api.App;

public final class b {
    private b() {
    }

    public static String a(App app, String key) {
        return AuthKeyUtils.getStorageKey(app, key);
    }
}
