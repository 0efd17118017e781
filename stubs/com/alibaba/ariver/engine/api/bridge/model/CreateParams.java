// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a render is created with.
package com.alibaba.ariver.engine.api.bridge.model;

import android.os.Bundle;

public class CreateParams {
    public Bundle startParams;
    public boolean useForEmbed;
    public int containerWidth;
    public int containerHeight;
}
