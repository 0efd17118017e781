// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a resource load asks for.
package com.alibaba.ariver.engine.api.extensions.resources.model;

public class ResourceLoadContext {
    public String originUrl;
    public boolean canUseFallback;
    public boolean isMainDoc;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ResourceLoadContext mContext = new ResourceLoadContext();

        public Builder originUrl(String originUrl) {
            mContext.originUrl = originUrl;
            return this;
        }

        public Builder canUseFallback(boolean canUseFallback) {
            mContext.canUseFallback = canUseFallback;
            return this;
        }

        public Builder isMainDoc(boolean isMainDoc) {
            mContext.isMainDoc = isMainDoc;
            return this;
        }

        public ResourceLoadContext build() {
            return mContext;
        }
    }
}
