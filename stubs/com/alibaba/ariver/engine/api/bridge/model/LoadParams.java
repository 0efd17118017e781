// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a render loads.
package com.alibaba.ariver.engine.api.bridge.model;

public class LoadParams {
    public String url;
}
