package com.alibaba.triver.kit.api.render;

import com.alibaba.ariver.engine.api.Render;

/**
 * A render whose page runs scripts sent from native.
 */
public interface ITRRender extends Render {

    /**
     * Runs the script in this render's page; nothing is returned to the caller.
     */
    void evaluateJavascript(String javascript);
}
