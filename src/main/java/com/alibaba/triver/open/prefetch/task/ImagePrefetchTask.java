/*
 * Warms the image loader by requesting each url in the context's imgUrls through the image proxy
 * on the UI executor, without reporting anything through the callback.
 */
package com.alibaba.triver.open.prefetch.task;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.ImagePrefetchContext;

public class ImagePrefetchTask extends BasePrefetchTask<ImagePrefetchContext> {

    ImagePrefetchTask(ImagePrefetchContext context, PrefectchCallback callback) {
        super(context, callback);
    }

    @Override
    protected void runTask(String name, Object... args) {
        for (String imgUrl : context.params.imgUrls
        ) {
            // Nothing is passed to receive the image, so the call is made only for its effect
            // inside the loader.
            RVProxy.get(IImageProxy.class).loadImage(imgUrl, null, null);
        }
    }

    @Override
    protected boolean isValid(String name, Object... args) {
        // A null or empty url list means execute schedules nothing.
        return context != null && context.params != null && context.params.imgUrls != null &&
                !context.params.imgUrls.isEmpty();
    }

    @Override
    protected ExecutorType getExecutorType() {
        // Image loading runs on the UI executor instead of the default network pool.
        return ExecutorType.UI;
    }
}
