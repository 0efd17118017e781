/*
 * Adapts the security SDK's SecurityGuardManager to the facade. initialize2 starts the SDK with
 * the shared application context, keeps the manager, and reads the key stored at index 0 under
 * "baichuan"; the other methods reuse that stored manager. Until initialize2 has obtained a
 * manager, encrypt and decrypt return their input unchanged and openIdToItemId returns null, so
 * initialize2 must run first. SDK failures are logged and turned into these fallbacks rather than
 * thrown.
 */
package com.alibaba.baichuan.trade.common.security;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.opensdk.IOpenSDKComponent;

public final class StandardSecurityGuard implements SecurityGuardFacade {

    /**
     * Null before initialize2 runs; it can be set even when initialize2 then reports failure.
     */
    private String appKey;

    /**
     * Stays null if the initializer throws; every other method checks it before use.
     */
    private SecurityGuardManager guardManager;

    @Override
    public final AlibcSecurityGuard.SecurityResult initialize2() {
        try {
            int res = SecurityGuardManager.getInitializer().initialize(AlibcTradeCommon.context);

            guardManager = SecurityGuardManager.getInstance(AlibcTradeCommon.context);
            appKey = guardManager.getStaticDataStoreComp().getAppKeyByIndex(0, "baichuan");

            // A nonzero initializer code or an empty key both count as failure, but the manager
            // assigned above is kept, so encrypt and decrypt may still reach the SDK afterwards.
            if (res != 0 || TextUtils.isEmpty(appKey)) {
                return new AlibcSecurityGuard.SecurityResult("安全初始化失败");
            }
        } catch (SecException ex) {
            AlibcLogger.e("AlibcStandardSecurityGuard",
                              "security sdk int exception: code = " + ex.getErrorCode() + ", msg = " + ex.getMessage());
            // The SDK's own error code is carried into the result along with the message.
            return new AlibcSecurityGuard.SecurityResult(ex.getErrorCode(), "安全初始化失败");
        }
        AlibcLogger.i("AlibcStandardSecurityGuard", "security sdk init success");
        return new AlibcSecurityGuard.SecurityResult(0);
    }

    @Override
    public final String getAppKey() {
        return appKey;
    }

    @Override
    public final String encrypt(String data) {
        if (guardManager == null) {
            return data;
        }

        // The component may be absent, in which case the data is returned as given instead of
        // failing.
        IDynamicDataEncryptComponent dynamicDataEncrypt = guardManager.getDynamicDataEncryptComp();

        if (dynamicDataEncrypt == null) {
            return data;
        }

        // On a SecException the error is logged and control falls through to return the input
        // unchanged, matching the facade's contract.
        try {
            return dynamicDataEncrypt.dynamicEncrypt(data);
        } catch (SecException ex) {
            AlibcLogger.e("AlibcStandardSecurityGuard", "encrypt data exception: " + ex.getMessage());
        }

        return data;
    }

    @Override
    public final String decrypt(String data) {
        if (guardManager == null) {
            return data;
        }

        IDynamicDataEncryptComponent dynamicDataEncrypt = guardManager.getDynamicDataEncryptComp();

        if (dynamicDataEncrypt == null) {
            return data;
        }

        try {
            return dynamicDataEncrypt.dynamicDecrypt(data);
        } catch (SecException ex) {
            AlibcLogger.e("AlibcStandardSecurityGuard",
                              "decrypt data exception: code = " + ex.getErrorCode() + ", msg = " + ex.getMessage());
        }

        return data;
    }

    @Override
    @Deprecated
    public final Long openIdToItemId(String openId) {
        if (guardManager == null) {
            return null;
        }

        IOpenSDKComponent openSDK = guardManager.getOpenSDKComp();

        if (openSDK == null) {
            return null;
        }

        Number nltResult;

        // Any exception is caught here, not only SecException, and it is logged at info level, so
        // a bad openId yields null.
        try {
            nltResult = openSDK.analyzeOpenId(openId,
                                              "AppIDKey",
                                              "OpenIDSaltKey",
                                              IOpenSDKComponent.OPEN_BIZ_IID, null);
        } catch (Exception ex) {
            AlibcLogger.i("AlibcStandardSecurityGuard", "analyze openId to itemId exception: " + ex.getMessage());
            nltResult = null;
        }

        // Whatever Number the SDK returns is narrowed with longValue.
        return nltResult == null ? null : nltResult.longValue();
    }

}
