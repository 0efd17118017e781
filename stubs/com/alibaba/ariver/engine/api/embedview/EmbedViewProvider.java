// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: builds embedded views by type.
package com.alibaba.ariver.engine.api.embedview;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface EmbedViewProvider extends Proxiable {
    IEmbedView createEmbedView(String type, Node node);
}
