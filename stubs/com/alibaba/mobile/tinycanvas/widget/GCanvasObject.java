// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the drawing
// object behind a canvas widget; it holds the data trace it would report to.
package com.alibaba.mobile.tinycanvas.widget;

import com.alibaba.mobile.canvas.misc.CanvasDataTrace;

public class GCanvasObject {
    private CanvasDataTrace canvasDataTrace;

    public void setCanvasDataTrace(CanvasDataTrace trace) {
        this.canvasDataTrace = trace;
    }

    public CanvasDataTrace getCanvasDataTrace() {
        return canvasDataTrace;
    }
}
