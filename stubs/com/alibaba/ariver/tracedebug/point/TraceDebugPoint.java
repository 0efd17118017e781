// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the trace-debug point a render registers for its app.
package com.alibaba.ariver.tracedebug.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface TraceDebugPoint extends Extension {
}
