package com.alibaba.triver.extension;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

import java.util.Map;

/**
 * Extension point that lets the host add its own arguments to a page's behaviour log.
 */
public interface TriverMonitorPub extends Extension {

    /**
     * params is the log's argument map; entries put here are added to the log.
     */
    void fillCustomBehaviorArgs(Page page, Map<String, String> params);
}
