// Stand-in for the Weex engine (org.apache.weex): how renderByUrl renders a bundle.
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
