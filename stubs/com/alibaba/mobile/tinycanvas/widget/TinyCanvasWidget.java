// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the widget of
// one canvas.
package com.alibaba.mobile.tinycanvas.widget;

public class TinyCanvasWidget {
    private final GCanvasObject canvasObject = new GCanvasObject();
    private TinyCanvasListener listener;

    public void setListener(TinyCanvasListener listener) {
        this.listener = listener;
    }

    public TinyCanvasListener getListener() {
        return listener;
    }

    public GCanvasObject getGCanvasObject() {
        return canvasObject;
    }
}
