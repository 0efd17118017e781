// Stand-in for the FpShadowLayout library (com.mxy.fpshadowlayout): a FrameLayout keeping its shadow colour.
package com.mxy.fpshadowlayout;

import android.content.Context;
import android.widget.FrameLayout;

public class FpShadowLayout extends FrameLayout {
    private int mShadowColor;

    public FpShadowLayout(Context context) {
        super(context);
    }

    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        invalidate();
    }

    public int getShadowColor() {
        return mShadowColor;
    }
}
