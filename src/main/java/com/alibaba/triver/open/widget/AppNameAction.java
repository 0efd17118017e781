/*
 * Title-bar action that shows the app name as a single line of white text and, on tap, notifies
 * the app and scrolls the page to top. getView builds the TextView once and returns the same
 * instance afterwards; setName and setStyle act only once it exists, so calls made before getView
 * are dropped. attatchPage supplies the page that the click handler reads at tap time.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.IAppNameAction;

public class AppNameAction extends Action implements IAppNameAction {

    private TextView titleView;

    private Page page;

    @Override
    public View getView(Context context) {
        if (titleView == null) {
            titleView = new TextView(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(lp);
            titleView.setLines(1);
            titleView.setMaxLines(1);
            // setText runs through this filter too, so names longer than six characters are cut:
            // an eight-character name shows only its first six.
            titleView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            titleView.setTextColor(context.getResources().getColor(android.R.color.white));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two checks are separate so that a page without an app still scrolls to
                    // top.
                    if (page != null && page.getApp() != null) {
                        page.getApp().sendGlobalEvent("titleClick", null);
                    }

                    if (page != null) {
                        page.scrollToTop();
                    }
                }
            });
        }
        return titleView;
    }

    @Override
    public void attatchPage(Page page) {
        super.attatchPage(page);
        this.page = page;
    }

    @Override
    public void setStyle(String style) {
        if (titleView != null) {
            // Styles that isDark accepts get black text; every other style gets white.
            titleView.setTextColor(isDark(style) ? Color.BLACK : Color.WHITE);
        }
    }

    @Override
    public void resetWith(boolean isTransparentTitle) {

    }

    @Override
    public void setName(String appName) {
        if (titleView != null) {
            titleView.setText(appName);
        }
    }

    @Override
    public long getTitleColor() {
        return titleView.getCurrentTextColor();
    }

    @Override
    public void setAppNameVisible(int visibility) {

    }
}
