// Stand-in for the mini-program kernel's gateway JS-API (com.alibaba.ariver.jsapi), not served: the
// request header names under the kernel's coded name; f is the mini-app id header (MtopHeaderKeys).
package com.alibaba.ariver.jsapi.mtop;

public final class a {
    public static final String f = MtopHeaderKeys.MINI_APP_ID;

    private a() {
    }
}
