package com.alibaba.triver.basic.picker.library;

import android.view.View;

/**
 * Describes how one wheel row is inflated, filled and highlighted. The picker binds its padding
 * rows with a null item.
 */
public interface ItemViewBinder<T> {

    /**
     * One layout serves every row of the column, padding rows included.
     */
    int getLayoutId();

    void bindItem(View view, T itemData);

    void updateHighlight(View view, boolean isCurrent);
}
