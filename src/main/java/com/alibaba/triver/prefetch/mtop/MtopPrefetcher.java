/*
 * Runs an mtop prefetch described by an MtopPrefetchData context. A synchronous client is run on
 * the platform NETWORK executor, or inline when no executor service is registered. A successful
 * response is stored in MtopRequestCache under the request's api, and the callback is then
 * notified. A client that is also an AsyncRequestClient is started and left to itself, with no
 * caching and no callback.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.AsyncRequestClient;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.network.SyncRequestClient;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.prefetch.core.PrefetchCallback;
import com.alibaba.triver.prefetch.core.PrefetchRequest;
import com.alibaba.triver.prefetch.core.Prefetcher;

public class MtopPrefetcher implements Prefetcher {

    private MtopPrefetcher() {

    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MtopPrefetcher instance;

    private static final String TAG = "MtopPrefetch";


    public static MtopPrefetcher getInstance() {
        if (instance == null) {
            synchronized (MtopPrefetcher.class) {
                if (instance == null) {
                    instance = new MtopPrefetcher();
                }
            }
        }
        return instance;
    }


    @Override
    public void prefetch(PrefetchRequest prefetchRequest, final PrefetchCallback prefetchCallback) {
        Object data = prefetchRequest.getRequestData();
        // Any other payload type fails right away on the calling thread, with no network call.
        if (!(data instanceof MtopPrefetchData.MtopPrefetchContext2)) {
            if (prefetchCallback != null) {
                prefetchCallback.onFailure();
            }
            return;
        }
        MtopPrefetchData.MtopPrefetchContext2 mtopPrefetchContext2 = (MtopPrefetchData.MtopPrefetchContext2) data;
        final SyncRequestClient client = mtopPrefetchContext2.getClient();
        final RequestParams params = mtopPrefetchContext2.getParams();



        RVExecutorService rvExecutorService = RVProxy.get(RVExecutorService.class);


        // The async path returns before the executor is used, and prefetchCallback is never
        // invoked on it.
        if (client instanceof AsyncRequestClient) {
            ((AsyncRequestClient) client).executeAysnc();
            return;
        }

        // With no executor service registered, the request blocks the caller's thread.
        if (rvExecutorService == null) {
            executeRequest(client, params, prefetchCallback);
        } else {
            rvExecutorService.getExecutor(ExecutorType.NETWORK).execute(new Runnable() {

                @Override
                public void run() {
                    executeRequest(client, params, prefetchCallback);
                }
            });
        }
    }

    /**
     * Any Throwable from the client is printed and treated as a failure, the same as a null
     * response or null successData.
     */
    private void executeRequest(SyncRequestClient client, RequestParams params, PrefetchCallback prefetchCallback) {
        CommonResponse executed = null;
        try {
            executed = client.execute(params);
        }  catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (executed != null && executed.successData != null) {
            // The timeout passed here equals the configured maximum, so clampTimeout leaves it
            // unchanged: a 60 s setting stores 60000 ms.
            MtopRequestCache.cacheResponse(params, executed.successData.toString(),
                    TROrangeController.getMtopCacheTimeoutBySecond() * 1000L);

            if (prefetchCallback != null) {
                // Callback exceptions are logged so that they do not propagate out of the executor
                // task.
                try {
                    prefetchCallback.onSuccess(executed.successData);
                } catch (Throwable throwable) {
                    RVLogger.e(TAG, throwable);
                }
            }
        } else {
            if (prefetchCallback != null) {
                try {
                    prefetchCallback.onFailure();
                } catch (Throwable throwable) {
                    RVLogger.e(TAG, throwable);
                }
            }

        }
    }

    /**
     * Does nothing; a running request cannot be stopped.
     */
    @Override
    public void cancel(PrefetchRequest prefetchRequest, PrefetchCallback prefetchCallback) {

    }
}
