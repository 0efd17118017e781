package com.alibaba.triver.appinfo.channel;

import java.io.Serializable;
import java.util.List;

/**
 * The models one app-info request returned, labelled with the channel that answered.
 */
public class AppInfoResult implements Serializable {

    public String channel;

    public List<TriverAppModel> data;

    /**
     * Keeps the given list itself; nothing is copied.
     */
    public AppInfoResult(String channel, List<TriverAppModel> data) {
        this.channel = channel;
        this.data = data;
    }
}
