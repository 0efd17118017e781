/*
 * Encrypts and decrypts strings through SecurityGuardManager's static data encrypt component,
 * obtained with the application context. Both directions pass the same mode number and key name.
 * Empty input, a missing manager or component, or any exception all yield null, so callers cannot
 * tell a failure apart from empty input.
 */
package com.alibaba.triver.inside.impl;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.ISecurityProxy;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

public class TriverSecurityProxy implements ISecurityProxy {

    private static final String TAG = "Triver:SecurityProxy";

    @Override
    public String decryptString(String key) {
        // Null or empty input returns null without touching the security component.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            // Either lookup may return null, and both cases fall through to the final null return.
            if (sgMgr != null) {
                IStaticDataEncryptComponent staticDataEncryptComp = sgMgr.getStaticDataEncryptComp();
                if (staticDataEncryptComp != null) {
                    return staticDataEncryptComp.staticSafeDecrypt(16, "rap_code_key", key, null);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so null is the only error signal a caller sees.
            RVLogger.e(TAG, "decryptString error", e);
        }
        return null;
    }

    @Override
    public String encryptString(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (sgMgr != null) {
                IStaticDataEncryptComponent staticDataEncryptComp = sgMgr.getStaticDataEncryptComp();
                if (staticDataEncryptComp != null) {
                    // Uses the same mode and key name as decryptString; only the direction
                    // differs.
                    return staticDataEncryptComp.staticSafeEncrypt(16, "rap_code_key", value, null);
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "encryptString error", e);
        }
        return null;
    }
}
