// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: one image load.
package com.alibaba.mobile.tinycanvas.plugin;

import java.util.Map;

public class TinyImageLoadParams {
    public String path;
    public String sessionId;
    public Map<String, Object> extParams;
}
