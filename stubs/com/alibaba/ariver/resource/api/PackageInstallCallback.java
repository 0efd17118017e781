// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of a package install.
package com.alibaba.ariver.resource.api;

public interface PackageInstallCallback {
    void onResult(boolean success, String installPathOrMessage);
}
