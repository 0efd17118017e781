/*
 * Vertical loading indicator: an animated ring drawn by a CircularProgressDrawable inside an
 * ImageView, with an optional text label below, inflated from triver_circular_progress. The
 * constructor wires the drawable to this view, binds the child views, loads colors and sizes from
 * resources, then applies them; setProgressText reapplies the whole style. The ring animates only
 * while the view is attached and visible: attaching and becoming visible start it, while
 * detaching, GONE and INVISIBLE stop it.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.alibctriver.R;

public class TBCircularProgress extends LinearLayout {

    private String progressText;
    private ImageView progressImage;
    private TextView progressLabel;
    private int ringColor;
    private int ringSize;
    private int ringWidth;
    private float alpha = 1.0F;
    private int progressTextSize;
    private int progressTextColor;
    private Drawable background;
    private CircularProgressDrawable progressDrawable = new CircularProgressDrawable(0xffffffff, 16.0f);

    public TBCircularProgress(Context context) {
        this(context, null);
    }

    public TBCircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TBCircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Registering this view as callback routes the drawable's redraw and animation scheduling
        // through it; verifyDrawable must accept the drawable for those requests to take effect.
        progressDrawable.setCallback(this);

        // bind ui
        inflate(context, R.layout.triver_circular_progress, this);
        progressImage = (ImageView) findViewById(R.id.wml_circularProgress);
        progressLabel = (TextView) findViewById(R.id.triver_progressText);
        setOrientation(LinearLayout.VERTICAL);

        // loadAttributes must run before applyStyle, which reads the fields it fills.
        loadAttributes(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // Dimensions from getDimension are pixel values, which is why the text size is later set
        // in px.
        ringColor = ContextCompat.getColor(getContext(), R.color.triver_ringColor);
        ringWidth = (int) getContext().getResources().getDimension(R.dimen.triver_ringWidth);
        ringSize = (int) getContext().getResources().getDimension(R.dimen.triver_ringSize);
        progressTextSize = (int) getContext().getResources().getDimension(R.dimen.triver_progressTextSize);
        progressTextColor = ContextCompat.getColor(getContext(), R.color.triver_progressTextColor);
        alpha = 1.0f;
        if (background == null) {
            background = ContextCompat.getDrawable(getContext(), R.drawable.triver_shape_waitview);
        }
    }

    private void applyStyle() {

        progressDrawable.setRingColor(ringColor);
        progressDrawable.setRingWidth(ringWidth);
        // These layout params come from the inflated layout; changing them in place makes the
        // ring's image a ringSize square.
        progressImage.getLayoutParams().width = ringSize;
        progressImage.getLayoutParams().height = ringSize;
        progressImage.setImageDrawable(progressDrawable);
        // A null text leaves whatever the label already shows.
        if (progressText != null) {
            progressLabel.setText(progressText);
        }
        progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
        progressLabel.setTextColor(progressTextColor);

        setBackgroundDrawable(background);
        setAlpha(alpha);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        progressDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The drawable field is assigned by a field initializer, which runs only after the
        // LinearLayout constructor returns, so these checks cover any such callback made during
        // it.
        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (progressDrawable != null) {
            // changedView may be this view or an ancestor; any other value, such as VISIBLE,
            // restarts the ring.
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                progressDrawable.stop();
            } else {
                progressDrawable.start();
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
        applyStyle();
    }

}
