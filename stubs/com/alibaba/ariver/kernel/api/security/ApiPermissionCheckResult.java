// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: outcome of a permission check.
package com.alibaba.ariver.kernel.api.security;

public enum ApiPermissionCheckResult {
    ALLOW, DENY, IGNORE;

    /** Only a denial stops the call; IGNORE (no decision) lets it go on. */
    public boolean isSuccess() {
        return this != DENY;
    }
}
