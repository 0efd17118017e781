// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: describes one canvas.
package com.alibaba.mobile.canvas.data;

public class CanvasDumpInfo {
    public CanvasDesc canvasDesc = new CanvasDesc(null);
    public String contextType;

    public static class CanvasDesc {
        private final String canvasId;

        public CanvasDesc(String canvasId) {
            this.canvasId = canvasId;
        }

        public String getCanvasId() {
            return canvasId;
        }
    }
}
