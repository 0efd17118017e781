// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what an engine is initialised with.
package com.alibaba.ariver.engine.api.bridge.model;

import android.os.Bundle;

public class InitParams {
    public Bundle startParams;
}
