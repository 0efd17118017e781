// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: marker of an interface served through RVProxy.
package com.alibaba.ariver.kernel.common;

public interface Proxiable {
}
