// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a tracked event.
package com.alibaba.ariver.kernel.api.track;

public interface Event {
    String getKey();
}
