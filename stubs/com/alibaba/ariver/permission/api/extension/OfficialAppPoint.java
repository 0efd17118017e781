// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: says whether an app is an official one.
package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface OfficialAppPoint extends Extension {
    boolean isOfficial(String appId);
}
