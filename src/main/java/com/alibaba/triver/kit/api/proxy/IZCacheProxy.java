/*
 * Resolves local paths of mini-app files by appId and version, updates and removes cached packs,
 * and syncs config across processes. The nested ZCachePoint declares the local extension point,
 * and ZCachePointRemote, marked @Remote, declares the remote one. The outer proxy repeats both
 * sets of methods and adds config and disc-only update calls. Every method here carries
 * @ThreadType(ExecutorType.SYNC).
 */
package com.alibaba.triver.kit.api.proxy;

import android.os.Bundle;

import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;

/**
 * ZCache Interface class
 *
 */
public interface IZCacheProxy extends Proxiable {

    /**
     * Local mini app file path extension point
     */
    interface ZCachePoint extends Extension {
        /**
         * Same signature as the outer proxy's getMiniAppFilePath, so an implementation can forward
         * one to the other.
         */
        @ThreadType(ExecutorType.SYNC)
        String getMiniAppFilePath(String appId, String version);

        @ThreadType(ExecutorType.SYNC)
        void syncSubProcessConfig();
    }


    /**
     * Get remote mini app file path
     */
    @Remote
    interface ZCachePointRemote extends Extension {
        /**
         * The remote counterpart of getMiniAppFilePath, with the same appId and version arguments.
         */
        @ThreadType(ExecutorType.SYNC)
        String getMiniAppFilePathRemote(String appId, String version);

        /**
         * Returns its result as a Bundle; the meaning of updateType is set by the implementation.
         */
        @ThreadType(ExecutorType.SYNC)
        Bundle updatePackRemote(String appId, String version, int updateType);

        @ThreadType(ExecutorType.SYNC)
        void removeAZCacheRemote(String key);
    }

    /**
     * Get local mini app file path
     * @param appId appId
     * @param version version
     * @return local file path
     */
    @ThreadType(ExecutorType.SYNC)
    String getMiniAppFilePath(String appId, String version);

    /**
     * Mirrors the method of the same name in ZCachePointRemote.
     */
    @ThreadType(ExecutorType.SYNC)
    String getMiniAppFilePathRemote(String appId, String version);

    @ThreadType(ExecutorType.SYNC)
    Bundle updatePackRemote(String appId, String version, int updateType);

    @ThreadType(ExecutorType.SYNC)
    void removeAZCacheRemote(String key);

    /**
     *  ZCache其他功能
     */
    @ThreadType(ExecutorType.SYNC)
    boolean isZCacheOpenByAppKey(String appKey);

    /**
     * Takes an isFirst flag along with the config group.
     */
    @ThreadType(ExecutorType.SYNC)
    void setConfig(boolean isFirst, String group);

    /**
     * Overloaded for AppModel and PluginModel so apps and plugins share one method name.
     */
    @ThreadType(ExecutorType.SYNC)
    void updatePackRemoteDiscOnly(AppModel appModel);

    @ThreadType(ExecutorType.SYNC)
    void updatePackRemoteDiscOnly(PluginModel pluginModel);

    /**
     * Mirrors ZCachePoint.syncSubProcessConfig.
     */
    @ThreadType(ExecutorType.SYNC)
    void syncSubProcessConfig();
}
