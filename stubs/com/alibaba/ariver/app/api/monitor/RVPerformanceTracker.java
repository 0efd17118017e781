// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the launch performance tracker proxy.
package com.alibaba.ariver.app.api.monitor;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.List;
import java.util.Map;

public interface RVPerformanceTracker extends Proxiable {
    void setPerformanceStageReentrantWhiteList(List<String> stages);

    void addData2Performance(Node node, String url, String name, String value);

    void addDatas2Performance(Node node, String url, String name, Map<String, String> values);

    void track(Node node, String url, String name);

    void track(Node node, String url, String name, long timeStamp);

    void addEvent2Performance(Node node, String url, String name, Map<String, String> data);
}
