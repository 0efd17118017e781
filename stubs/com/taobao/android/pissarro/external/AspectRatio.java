// Stand-in for the image picker library (com.taobao.android.pissarro), not served: a crop ratio.
package com.taobao.android.pissarro.external;

public class AspectRatio {
    private final int x;
    private final int y;

    public AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
