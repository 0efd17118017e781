// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the storage key of an app's auth token (same scheme as AuthKeyUtils).
package com.alibaba.ariver.permission.extension.auth;

import com.alibaba.ariver.app.api.App;

public final class AuthTokenKeys {
    private AuthTokenKeys() {
    }

    public static String buildStorageKey(App app, String key) {
        return AuthKeyUtils.getStorageKey(app, key);
    }
}
