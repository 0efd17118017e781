/*
 * Pluggable client, looked up through RVProxy, that fetches app info for the apps named in request
 * params.
 */
package com.alibaba.triver.appinfo.core;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.appinfo.channel.AppInfoResult;

public interface AppInfoClient extends Proxiable {
    AppInfoResult requestAppInfo(AppRequestParams requestMetaInfo);

    boolean needCache(AppRequestParams requestMetaInfo);
}
