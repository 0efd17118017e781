// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: gives a resource before the packages are asked.
package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.content.ResourceQuery;

public interface ResourceProviderPoint extends Extension {
    Resource getResource(ResourceQuery query);
}
