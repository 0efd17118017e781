/*
 * Draws its text with a vertical color gradient, a chosen font size and fake bold, all set once
 * when the view's measured width first exceeds zero.
 */
package com.callato.mfhk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GradientShaderTextView extends AppCompatTextView {

    /**
     * Serves only as a once flag: after the first nonzero width it stays set, so later size
     * changes and later setFontSize or setColors calls no longer reach the paint.
     */
    private int mViewWidth = 0;
    private int mFontSize = 25;
    private int[] mColors;

    public GradientShaderTextView(Context context) {
        this(context, null);
    }

    public GradientShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontSize(int mFontSize) {
        this.mFontSize = mFontSize;
    }

    public void setColors(int... mColors) {
        this.mColors = mColors;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        {
            if (mViewWidth == 0) {
                mViewWidth = getMeasuredWidth();
                if (mViewWidth > 0) {
                    Paint mPaint = getPaint();
                    // The gradient runs from y 0 to y mFontSize with the colors spread evenly.
                    // With the default 25, text below 25 pixels takes the last color because of
                    // CLAMP. LinearGradient needs at least two colors.
                    LinearGradient mLinearGradient = new LinearGradient(0, 0, 0, mFontSize, mColors, null, Shader.TileMode.CLAMP);
                    mPaint.setShader(mLinearGradient);
                    mPaint.setTextSize(mFontSize);
                    mPaint.setFakeBoldText(true);
                    mPaint.setAlpha(255);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
