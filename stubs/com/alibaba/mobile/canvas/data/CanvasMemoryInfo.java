// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: memory figures.
package com.alibaba.mobile.canvas.data;

public class CanvasMemoryInfo {
}
