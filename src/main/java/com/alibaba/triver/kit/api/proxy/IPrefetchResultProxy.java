/*
 * Hands prefetch JSON for an App to the host, with static and dynamic results kept as separate
 * calls.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface IPrefetchResultProxy extends Proxiable {

    void addStaticPrefetchResult(App app, String json);

    void addDynamicPrefetchResult(App app, String json);
}
