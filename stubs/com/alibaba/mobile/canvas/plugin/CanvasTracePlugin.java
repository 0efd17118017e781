// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: receives canvas trace
// events (method name as its callers use it).
package com.alibaba.mobile.canvas.plugin;

import java.util.Map;

public interface CanvasTracePlugin {
    void a(Map<String, Object> extInfo);
}
