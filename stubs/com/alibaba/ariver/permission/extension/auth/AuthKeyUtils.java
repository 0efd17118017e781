// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the storage keys of a user's authorizations (kept in KVStorageProxy under the app id).
package com.alibaba.ariver.permission.extension.auth;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;

public final class AuthKeyUtils {
    private AuthKeyUtils() {
    }

    /** The key for the app's current user. */
    public static String getStorageKey(App app, String key) {
        return getStorageKey(RVProxy.get(RVAccountService.class).getUserId(app), key);
    }

    /** The key scoped to the user: "userId_key", or the key alone when no user is known. */
    public static String getStorageKey(String userId, String key) {
        return TextUtils.isEmpty(userId) ? key : userId + "_" + key;
    }
}
