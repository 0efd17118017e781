/*
 * Title-bar close button whose default tap finishes the hosting Activity. getView builds the
 * ImageView once, 42×20 dp with a 12 dp right margin, and reuses it. setOnCloseClickListener
 * replaces that default handler, but only once the view exists.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.ICloseableAction;

public class CloseAction extends Action implements ICloseableAction {

    private ImageView closeView;

    private Page page;

    @Override
    public View getView(final Context context) {
        if (closeView == null) {
            closeView = new ImageView(context);
            closeView.setContentDescription("");
            closeView.setImageResource(R.drawable.triver_loading_close);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    CommonUtils.dip2px(context, 42),
                    CommonUtils.dip2px(context, 20)
            );

            linearLayoutParams.setMargins(
                    0,
                    0,
                    CommonUtils.dip2px(context, 12),
                    0
            );

            // With 16 dp left and right padding and 5 dp top and bottom inside a 42×20 dp box, the
            // icon is drawn in a 10×10 dp area while the whole box stays tappable.
            closeView.setPadding(
                    CommonUtils.dip2px(context, 16),
                    CommonUtils.dip2px(context, 5),
                    CommonUtils.dip2px(context, 16),
                    CommonUtils.dip2px(context, 5)
            );

            closeView.setLayoutParams(linearLayoutParams);

            closeView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A Context that is not an Activity makes the default tap do nothing.
                            if (context instanceof Activity) {
                                ((Activity)context).finish();
                            }
                        }
                    });
        }
        return closeView;
    }

    @Override
    public void attatchPage(Page page) {
        this.page = page;
        super.attatchPage(page);
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener listener) {
        // Before getView this is a no-op; after it, the given listener fully replaces the
        // finishing handler, and passing null leaves taps with no action.
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }
}
