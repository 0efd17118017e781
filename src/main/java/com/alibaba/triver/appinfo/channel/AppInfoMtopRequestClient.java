package com.alibaba.triver.appinfo.channel;

/**
 * A routed channel of type "mtop": the gateway request of the default client, reported under the
 * channel's name and falling back by the channel's guard config.
 */
public class AppInfoMtopRequestClient extends AppInfoDefaultRequestClient {

    @Override
    protected String getChannelName() {
        // Unlike the parent, an empty but non-null name is kept; only a null name becomes "mtop".
        return channelModel != null && channelModel.name != null ? channelModel.name : "mtop";
    }
}
