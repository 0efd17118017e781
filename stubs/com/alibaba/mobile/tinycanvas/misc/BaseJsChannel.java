// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the channel a
// canvas answers calls and sends events through (method names as its callers use them).
package com.alibaba.mobile.tinycanvas.misc;

import java.util.Map;

public abstract class BaseJsChannel {
    /** Answers a call: callback is what the call came with. */
    public abstract void a(Object callback, Map<String, Object> resultData);

    /** Sends an event to the page. */
    public abstract void a(String eventName, Map<String, Object> eventInfo);
}
