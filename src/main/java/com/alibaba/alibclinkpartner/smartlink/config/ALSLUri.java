package com.alibaba.alibclinkpartner.smartlink.config;

import java.util.HashMap;
import java.util.Map;

/**
 * What to open in a shop app: the page URL and module, the target app, where to go back to, and
 * the page to fall back to when the app can't be launched.
 */
public class ALSLUri {

    public enum ALSLdegradeType {
        H5, Download, NONE
    }

    public String url;
    public String module;
    public String target;
    public String degradeH5Url;
    public String backUrl;
    public String packageName;
    /**
     * Passed to the Intent as is.
     */
    public String action;
    public String bcFlSrc;
    public ALSLdegradeType degradeType;
    /**
     * Sent to the app as one JSON string under "extraParam". It starts empty, not null.
     */
    public Map<String, Object> extraParam = new HashMap<>();
}
