// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a restart point answers when a running app is started again.
package com.alibaba.ariver.app.api;

public class AppRestartResult {
}
