/*
 * Shows an OptionItem's text in a picker row's tv_content view and stores the item as the row's
 * tag, so selection handlers can read it back; highlighting colours the current row's text dark
 * and every other row grey.
 */
package com.alibaba.triver.basic.picker.tb;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.library.ItemViewBinder;

public class OptionItemBinder implements ItemViewBinder<OptionItem> {
    @Override
    public int getLayoutId() {
        return R.layout.view_tb_option_select_item;
    }

    @Override
    public void bindItem(View view, OptionItem itemData) {
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        if (itemData != null) {
            textView.setText(itemData.text);
            view.setTag(itemData);
        } else {
            textView.setText("");
            view.setTag(null);
        }
    }

    @Override
    public void updateHighlight(View view, boolean isCurrent) {
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setTextColor(Color.parseColor(isCurrent ? "#FF111111" : "#FF999999"));
    }
}
