// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the tab bar model of an app.
package com.alibaba.ariver.app.api.ui.tabbar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabBarModel implements Serializable {
    private Integer textColor;
    private Integer selectedColor;
    private long backgroundColor;
    private List<TabBarItemModel> items = new ArrayList<>();

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public Integer getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Integer selectedColor) {
        this.selectedColor = selectedColor;
    }

    public long getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(long backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public List<TabBarItemModel> getItems() {
        return items;
    }

    public void setItems(List<TabBarItemModel> items) {
        this.items = items;
    }
}
