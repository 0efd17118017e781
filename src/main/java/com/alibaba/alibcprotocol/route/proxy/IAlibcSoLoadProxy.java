/*
 * Declares calls into the dynamic-load class named in the annotation; setup takes a context with
 * app key and secret, and the rest name a package to register, unregister or load from.
 */
package com.alibaba.alibcprotocol.route.proxy;

import android.content.Context;

/**
 * Proxy for com.alibaba.alibc_dynamicload.AlibcSoLoad
 */
@ProxyImplementation(className = "com.alibaba.alibc_dynamicload.AlibcSoLoad")
public interface IAlibcSoLoadProxy extends IProxy {
    void initSoLoad(Context context, String appKey, String appSecret);

    void registerSoLoad(String packageName, String version);

    void unRegisterSoLoad(String packageName);

    void loadSo(Context context, String packageName, String soList, String localPath);
}
