// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: how a page is embedded.
package com.alibaba.ariver.app.api;

public enum EmbedType {
    NO, FULL
}
