/*
 * Supplies a title-bar action whose view is a full-size loading layout. The layout is inflated on
 * the first getView call, and later calls return that same view.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.widget.Action;

public class TRiverLoadingAction extends Action {

    private View view;

    @Override
    public View getView(Context context) {
        if (view == null) {
            view = View.inflate(context, R.layout.triver_loading_view, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            // The empty listener makes the view clickable, so taps on it are consumed here and do
            // not fall through to views beneath the loading layout.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing here
                }
            });
        }
        return view;
    }
}
