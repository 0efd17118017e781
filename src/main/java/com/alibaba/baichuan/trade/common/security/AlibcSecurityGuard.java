package com.alibaba.baichuan.trade.common.security;

import com.alibaba.baichuan.trade.common.constants.AlibcCommonConstant;

/**
 * Entry to the security component: init, the app key, and open id to item id.
 */
public class AlibcSecurityGuard {

    private static final AlibcSecurityGuard INSTANCE = new AlibcSecurityGuard();

    private final SecurityGuardFacade guard = new StandardSecurityGuard();

    /**
     * result 0 is success; a failure carries result 1 and its code and message.
     */
    public static class SecurityResult {
        public int result;
        public int errCode;
        public String errMsg;

        /**
         * Leaves errCode 0 and errMsg null; used for plain outcomes such as success (0).
         */
        public SecurityResult(int result) {
            this.result = result;
        }

        public SecurityResult(String errMsg) {
            // A message alone is reported with the init-failure code.
            this(AlibcCommonConstant.SECURITY_INIT_FAIL_ERROR_CODE, errMsg);
        }

        public SecurityResult(int errCode, String errMsg) {
            // Every error constructor marks the result as failed (1).
            this.result = 1;
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    public static AlibcSecurityGuard getInstance() {
        return INSTANCE;
    }

    public SecurityResult init() {
        return guard.initialize2();
    }

    public String getAppKey() {
        return guard.getAppKey();
    }

    public Long analyseItemId(String openId) {
        return guard.openIdToItemId(openId);
    }
}
