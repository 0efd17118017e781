// Stand-in for the image library (com.taobao.phenix), not served: a load event listener (method
// name as its callers use it).
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T> {
    boolean a(T event);
}
