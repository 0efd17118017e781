// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: frame rate figures.
package com.alibaba.mobile.canvas.data;

public class CanvasFpsInfo {
    public double avgFps;
}
