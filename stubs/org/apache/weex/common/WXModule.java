// Stand-in for the Weex engine (org.apache.weex): base of native modules; the engine sets the instance.
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
