// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the storage key of an app's auth data (same scheme as AuthKeyUtils).
package com.alibaba.ariver.permission.extension.auth;

import com.alibaba.ariver.app.api.App;

public final class AuthKeyHelper {
    private AuthKeyHelper() {
    }

    public static String buildKey(App app, String key) {
        return AuthKeyUtils.getStorageKey(app, key);
    }
}
