// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a package parse works on.
package com.alibaba.ariver.resource.parser;

public class ParseContext {
    public String appId;
    /** The host the package's resources are served under (the app's vhost). */
    public String onlineHost;
    /** The installed package: a directory or a tar file. */
    public String packagePath;
    public boolean needVerify;
}
