// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: receives the kernel's tracking events.
package com.alibaba.ariver.kernel.api.track;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface EventTracker extends Proxiable {
    Event cost(Node node, String event, long cost);

    Event error(Node node, String event, String description);

    Event stub(Node node, String event, long cost);

    Event stub(Node node, String event);

    Event interceptLoad(Node node, String postUrl, Map<String, Object> data);

    Event whiteScreen(Node node, String whiteScreenInfo, String source, Map<String, Object> whiteScreenResult);

    Event whiteScreen(Node node, String whiteScreenInfo, String source, String pageStage, Map<String, Object> pageInfo);

    Event whiteScreen(String whiteScreenInfo, String source, Map<String, Object> whiteScreenResult);

    void addAttr(Node node, String k, String v);

    void logPageAbnormal(Node node);

    void event(Node node, Event event);
}
