// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the manifest's API access controller (none by default: every API is allowed).
package com.alibaba.ariver.kernel.api.security;

public interface AccessController {
}
