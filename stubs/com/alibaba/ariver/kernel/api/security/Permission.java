// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the permission a bridge extension asks for (null = none).
package com.alibaba.ariver.kernel.api.security;

public interface Permission {
    String authority();
}
