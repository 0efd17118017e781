// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: told when a render scrolls.
package com.alibaba.ariver.engine.api.bridge.model;

public interface ScrollChangedCallback {
    void onScroll(int dx, int dy);
}
