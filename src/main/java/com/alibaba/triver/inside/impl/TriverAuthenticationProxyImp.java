/*
 * Extends the default authentication proxy so that interceptUrlForTiny returns
 * ApiPermissionCheckResult.IGNORE for URLs whose host is in a fixed set, while every other URL,
 * including one that fails to parse or has no host, goes through the parent's check.
 */
package com.alibaba.triver.inside.impl;

import android.net.Uri;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.permission.service.DefaultAuthenticationProxyImpl;

import java.util.HashSet;
import java.util.Set;

public class TriverAuthenticationProxyImp extends DefaultAuthenticationProxyImpl {

    // hosts whose urls skip the permission check
    private static final Set<String> trustedHosts = new HashSet<>();

    static {
        trustedHosts.add("hybrid.miniapp.taobao.com");
        trustedHosts.add("68687029.h5app.alipay.com");
    }

    @Override
    public ApiPermissionCheckResult interceptUrlForTiny(String url, String appId,
        Page page, boolean tiny) {
        Uri uri = UrlUtils.parseUrl(url);
        if (uri != null) {
            String host = uri.getHost();
            // Matching is an exact string comparison against the set, so a subdomain of a listed
            // host falls through to the parent check.
            if (host != null && trustedHosts.contains(host)) {
                return ApiPermissionCheckResult.IGNORE;
            }
        }
        return super.interceptUrlForTiny(url, appId, page, tiny);
    }
}
