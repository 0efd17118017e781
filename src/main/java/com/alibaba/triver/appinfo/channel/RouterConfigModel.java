package com.alibaba.triver.appinfo.channel;

import java.io.Serializable;
import java.util.List;

/**
 * The app-info router config (config group "miniapp-appinfo-router-config"), for example
 * {"version":"3","channels":[{"name":"cdn","type":"http","onlineHost":"https://host/appinfo",
 * "preHost":"https://pre-host/appinfo","appIds":["*"],"gray":100,
 * "guardConfig":{"errorCode":["ERR_NOT_FOUND"],"channel":"default"}}]}.
 * Channels are tried in order; the first one that takes the app answers.
 */
public class RouterConfigModel implements Serializable {

    public String version;

    public List<ChannelModel> channels;

    public static class ChannelModel implements Serializable {
        public String name;
        /**
         * "mtop", "http", "simple"; anything else means the default request.
         */
        public String type;
        public String onlineHost;
        public String preHost;
        public GuardConfig guardConfig;
        /**
         * App ids this channel takes; "*" or an empty list takes every app.
         */
        public List<String> appIds;
        /**
         * Share of devices (0-100, by utdid bucket) routed through this channel.
         */
        public int gray = 100;

        /**
         * Needed to build the model from JSON.
         */
        public ChannelModel() {
        }

        public ChannelModel(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Error codes of a routed answer that make the request retry on another channel.
     */
    public static class GuardConfig implements Serializable {
        public List<String> errorCode;
        /**
         * Names the channel to retry on, looked up by name; "default" is always found.
         */
        public String channel;
    }
}
