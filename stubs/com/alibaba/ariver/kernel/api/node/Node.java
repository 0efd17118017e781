// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a node of the app tree (app, page, ...).
package com.alibaba.ariver.kernel.api.node;

/**
 * The kernel walks the parents (a page, then its app) to find the node of a given type when it
 * scopes extensions and binds bridge parameters.
 */
public interface Node extends DataNode {
    long getNodeId();

    Node getParentNode();
}
