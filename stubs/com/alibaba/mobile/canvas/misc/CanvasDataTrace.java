// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: receives a canvas's
// figures (method names as its callers use them). Nothing draws, so nothing is reported.
package com.alibaba.mobile.canvas.misc;

import com.alibaba.mobile.canvas.data.CanvasDumpInfo;
import com.alibaba.mobile.canvas.data.CanvasFpsInfo;
import com.alibaba.mobile.canvas.data.CanvasMemoryInfo;
import com.alibaba.mobile.canvas.data.CanvasStartupInfo;

public abstract class CanvasDataTrace {
    /** A canvas was created. */
    public void a(CanvasDumpInfo info) {
    }

    public void a(CanvasFpsInfo fpsInfo, CanvasDumpInfo info) {
    }

    public void a(CanvasMemoryInfo memoryInfo, CanvasDumpInfo info) {
    }

    public void a(CanvasStartupInfo startupInfo, CanvasDumpInfo info) {
    }
}
