// Stand-in for the JS engine (com.alipay.mobile.jsengine), not served: what the host hands the
// engine at start-up.
package com.alipay.mobile.jsengine;

public interface Delegate {
    String getWebViewCoreSoPath();

    boolean unzipWebViewCoreSo();
}
