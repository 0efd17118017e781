// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a lookup of a package resource by URL.
package com.alibaba.ariver.resource.api.content;

public class ResourceQuery {
    /** The URL without query and fragment. */
    public String pureUrl;
    public final String originUrl;
    private boolean canUseFallback;
    private boolean needAutoCompleteHost;

    public ResourceQuery(String url) {
        this.originUrl = url;
        this.pureUrl = purify(url);
    }

    public static ResourceQuery asUrl(String url) {
        return new ResourceQuery(url);
    }

    public ResourceQuery setCanUseFallback(boolean canUseFallback) {
        this.canUseFallback = canUseFallback;
        return this;
    }

    public boolean isCanUseFallback() {
        return canUseFallback;
    }

    /** A relative URL is to be completed with the package's host. */
    public ResourceQuery setNeedAutoCompleteHost() {
        this.needAutoCompleteHost = true;
        return this;
    }

    public boolean isNeedAutoCompleteHost() {
        return needAutoCompleteHost;
    }

    private static String purify(String url) {
        if (url == null) {
            return null;
        }
        int cut = url.length();
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        if (q >= 0) {
            cut = q;
        }
        if (h >= 0 && h < cut) {
            cut = h;
        }
        return url.substring(0, cut);
    }

    @Override
    public String toString() {
        return "ResourceQuery{" + pureUrl + "}";
    }
}
