// Stand-in for the Weex engine (org.apache.weex): a callback the JS side passes to a module method.
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
