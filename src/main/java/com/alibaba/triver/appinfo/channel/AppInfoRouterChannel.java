package com.alibaba.triver.appinfo.channel;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.triver.Triver;

/**
 * Holds the app-info router config and picks the channel an app's info is requested through.
 */
public class AppInfoRouterChannel {

    private static final String LOG_TAG = "AppInfoCenter";

    private static final AppInfoRouterChannel INSTANCE = new AppInfoRouterChannel();

    /**
     * Readers copy this to a local once, so a single call sees one config even if an update lands
     * meanwhile.
     */
    private volatile RouterConfigModel routerConfig;

    public static AppInfoRouterChannel getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the config with the given JSON; an empty value clears it, an unreadable one keeps
     * the current config.
     */
    public void updateRouterConfig(String configJson) {
        // An empty value clears the config, so every app goes back to the default request.
        if (TextUtils.isEmpty(configJson)) {
            routerConfig = null;
            return;
        }
        try {
            routerConfig = JSON.parseObject(configJson, RouterConfigModel.class);
            RVLogger.d(LOG_TAG, "router config updated, version " + getRouterVersion());
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "router config parse error", e);
        }
    }

    /**
     * The first configured channel that takes this app on this device, or null for the default
     * request.
     */
    public RouterConfigModel.ChannelModel getChannel(String appId, String url) {
        RouterConfigModel config = routerConfig;
        if (config == null || config.channels == null || TextUtils.isEmpty(appId)) {
            return null;
        }
        // Computed once per call. A bucket of -1 (no utdid) matches no channel, so such devices
        // always get the default request.
        int bucket = getUtdidHash();
        for (RouterConfigModel.ChannelModel channel : config.channels) {
            // A channel without a type is skipped rather than treated as the default request.
            if (channel == null || TextUtils.isEmpty(channel.type)) {
                continue;
            }
            boolean appMatched = channel.appIds == null || channel.appIds.isEmpty()
                    || channel.appIds.contains("*") || channel.appIds.contains(appId);
            // gray is an exclusive bound: gray 30 takes buckets 0-29, gray 100 takes all, gray 0
            // takes none.
            if (appMatched && bucket >= 0 && bucket < channel.gray) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The channel named by a guard config; "default" names the default request.
     */
    public RouterConfigModel.ChannelModel getGuardChannel(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return null;
        }
        RouterConfigModel config = routerConfig;
        if (config != null && config.channels != null) {
            for (RouterConfigModel.ChannelModel channel : config.channels) {
                if (channel != null && TextUtils.equals(channelName, channel.name)) {
                    return channel;
                }
            }
        }
        if (TextUtils.equals("default", channelName)) {
            // "default" answers even when the config does not list it, as a new model with no
            // hosts, app ids or guard config.
            return new RouterConfigModel.ChannelModel("default", "default");
        }
        return null;
    }

    public String getRouterVersion() {
        RouterConfigModel config = routerConfig;
        return config != null ? config.version : null;
    }

    /**
     * This device's bucket, 0-99, from its utdid; -1 when there is no utdid.
     */
    public int getUtdidHash() {
        String utdid = Triver.getUtdid();
        if (TextUtils.isEmpty(utdid)) {
            return -1;
        }
        // The remainder lies in -99..99, so abs gives 0..99 without overflow; a hashCode of -1234
        // gives -34, then 34.
        return Math.abs(utdid.hashCode() % 100);
    }
}
