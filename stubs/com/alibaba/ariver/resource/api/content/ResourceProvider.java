// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: finds a resource among an app's packages.
package com.alibaba.ariver.resource.api.content;

import com.alibaba.ariver.engine.api.resources.Resource;

public interface ResourceProvider {
    Resource getRawResource(ResourceQuery query);
}
