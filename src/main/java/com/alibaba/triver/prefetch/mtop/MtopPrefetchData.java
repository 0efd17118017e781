/*
 * Carries the request parameters and the synchronous client that MtopPrefetcher needs, and exposes
 * them as the generic prefetch payload.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.SyncRequestClient;
import com.alibaba.triver.prefetch.core.PrefetchRequest;

public class MtopPrefetchData implements PrefetchRequest {

    /**
     * Returned unchanged by getRequestData; MtopPrefetcher fails the prefetch unless the payload
     * is this type.
     */
    private MtopPrefetchContext2 context;


    @Override
    public Object getRequestData() {
        return getContext();
    }


    public MtopPrefetchData(MtopPrefetchContext2 context) {
        this.context = context;
    }

    public MtopPrefetchContext2 getContext() {
        return context;
    }

    /**
     * Mutable pair of params and client, both null until their setters are called.
     */
    public static class MtopPrefetchContext2 {

        private RequestParams params;

        private SyncRequestClient client;

        public SyncRequestClient getClient() {
            return client;
        }

        public void setClient(SyncRequestClient client) {
            this.client = client;
        }

        public RequestParams getParams() {
            return params;
        }

        public void setParams(RequestParams params) {
            this.params = params;
        }
    }


}
