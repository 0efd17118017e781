// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: says whether an accessor (an app id) skips the permission check.
package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface IgnorePermissionPoint extends Extension {
    boolean ignoreAppPermission(String accessor);
}
