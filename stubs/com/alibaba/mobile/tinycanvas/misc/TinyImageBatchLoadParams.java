// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: a batch of image loads.
package com.alibaba.mobile.tinycanvas.misc;

import java.util.List;
import java.util.Map;

public class TinyImageBatchLoadParams {
    public List<String> paths;
    public String sessionId;
    public Map<String, Object> extParams;
}
