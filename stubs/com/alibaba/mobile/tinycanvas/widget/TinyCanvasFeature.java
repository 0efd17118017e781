// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the canvas
// features the host turns on (none).
package com.alibaba.mobile.tinycanvas.widget;

public class TinyCanvasFeature {
}
