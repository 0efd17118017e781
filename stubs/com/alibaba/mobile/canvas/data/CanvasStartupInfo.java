// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: start-up figures.
package com.alibaba.mobile.canvas.data;

public class CanvasStartupInfo {
}
