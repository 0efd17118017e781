// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of loading an app, handed to the load points.
package com.alibaba.ariver.app.api;

public class AppLoadResult {
}
