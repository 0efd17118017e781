// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: outcome of a permission check.
package com.alibaba.ariver.kernel.api.security;

public enum ApiPermissionCheckResult {
    ALLOW, DENY, IGNORE
}
