/*
 * Title-bar back button: a 27 dp square frame, 9 dp from the left, with a round border background
 * and a centered 20×17 dp return icon. getView creates frame and icon together on its first call
 * and reuses them; setStyle swaps both drawables between the dark and light sets, and the back
 * listener is attached to the icon. Calls made before getView do nothing.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.IBackableAction;

public class BackAction extends Action implements IBackableAction {

    private FrameLayout container;


    @Override
    public void setStyle(String style) {
        // Checking backIcon also covers container, since getView assigns both in the same block.
        if (backIcon != null) {
            container.setBackgroundResource(
                isDark(style) ? R.drawable.triver_round_border_back_dark : R.drawable.triver_round_border_back);
            backIcon.setImageResource(
                isDark(style) ? R.drawable.triver_miniapp_bar_return_dark : R.drawable.triver_miniapp_bar_return_light);
        }
    }

    private ImageView backIcon;

    @Override
    public View getView(Context context) {
        if (container == null) {
            container = new FrameLayout(context);

            int containerSize = CommonUtils.dip2px(context, 27);
            LinearLayout.LayoutParams containerLP = new LinearLayout.LayoutParams(containerSize, containerSize);
            containerLP.setMargins(CommonUtils.dip2px(context, 9), 0, 0, 0);
            container.setLayoutParams(containerLP);
            container.setBackgroundResource(R.drawable.triver_round_border_back);

            int backIconWidth = CommonUtils.dip2px(context, 20);
            int backIconHeight = CommonUtils.dip2px(context, 17);
            backIcon = new ImageView(context);
            backIcon.setContentDescription("");
            FrameLayout.LayoutParams backIconLP = new FrameLayout.LayoutParams(backIconWidth, backIconHeight);
            backIconLP.gravity = Gravity.CENTER;
            container.addView(backIcon, backIconLP);
            backIcon.setImageResource(R.drawable.triver_miniapp_bar_return_light);
        }
        return container;
    }

    @Override
    public void setOnBackClickListener(View.OnClickListener listener) {
        // The listener sits on the icon, not the frame, so only taps inside the 20×17 dp icon
        // reach it; a listener set before getView is lost.
        if (backIcon != null) {
            backIcon.setOnClickListener(listener);
        }
    }
}
