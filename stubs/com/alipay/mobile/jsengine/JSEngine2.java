// Stand-in for the JS engine (com.alipay.mobile.jsengine), not served: initialization records the
// host's delegate; there is no engine behind it.
package com.alipay.mobile.jsengine;

public class JSEngine2 {

    private static volatile Delegate delegate;

    /** Takes the host's delegate; fails (false) without one. */
    public static synchronized boolean Initialize(Delegate hostDelegate) {
        if (hostDelegate == null) {
            return false;
        }
        delegate = hostDelegate;
        return true;
    }

    public static boolean isInitialized() {
        return delegate != null;
    }
}
