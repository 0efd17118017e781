// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a node that carries typed data.
package com.alibaba.ariver.kernel.api.node;

public interface DataNode {
    <T> T getData(Class<T> clazz);

    <T> void setData(Class<T> clazz, T data);
}
